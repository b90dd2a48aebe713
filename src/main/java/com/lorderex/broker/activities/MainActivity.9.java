package com.lorderex.broker.activities;

import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.github.ybq.android.spinkit.SpinKitView;
import com.lorderex.broker.App;
import com.lorderex.broker.R;
import com.lorderex.broker.customViews.RoundImageView;
import com.ixvevio.charting.visuals.IxveVioSurface;
import com.ixvevio.charting.visuals.annotations.AnnotationCoordinateMode;
import com.ixvevio.charting.visuals.axes.AutoRange;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import unnamed.AccountPanel;
import unnamed.AnalyticsUtils;
import unnamed.AnnotationManager;
import unnamed.AppState;
import unnamed.Axis;
import unnamed.BaseActivity;
import unnamed.BidAnnotation;
import unnamed.CandleHistory;
import unnamed.CandleSeries;
import unnamed.ChartBuilder;
import unnamed.ChartEventListener;
import unnamed.ChartListener;
import unnamed.ChartState;
import unnamed.ChartUtils;
import unnamed.ColorResolver;
import unnamed.DoubleRange;
import unnamed.ExpirationTable;
import unnamed.Indicator;
import unnamed.LineAnnotation;
import unnamed.LineSeries;
import unnamed.Logger;
import unnamed.MarkerAnnotation;
import unnamed.MessageParser;
import unnamed.NetworkUtils;
import unnamed.NumericAxis;
import unnamed.OpenOrder;
import unnamed.PercentSetting;
import unnamed.PriceTick;
import unnamed.RenderableSeries;
import unnamed.ScaleGestureListener;
import unnamed.ScatterSeries;
import unnamed.SeriesBuffer;
import unnamed.SeriesManager;
import unnamed.ServerTimeSnapshot;
import unnamed.TextAnnotation;
import unnamed.TimeProvider;
import unnamed.TimerListener;
import unnamed.TradeRecord;

public class MainActivity extends BaseActivity implements TimerListener, ChartListener, ChartEventListener {
    public IxveVioSurface chartSurface;
    public FrameLayout chartContainer;
    public FrameLayout chartOverlay;
    public SeriesManager seriesManager;
    public AnnotationManager annotationManager;
    public LineAnnotation horizontalLine;
    public MarkerAnnotation blinkingPoint;
    public MarkerAnnotation closeAnnotation;
    public BidAnnotation bidAnnotation;
    public TextView balanceText;
    public TextAnnotation bottomLabel;
    public AccountPanel accountPanel;
    public MarkerAnnotation currentAnnotation;
    public TextView demoBalanceText;
    public TextView amountLabel;
    public EditText amountInput;
    /**
     * Candle length in seconds. 1 selects the tick-by-tick line chart instead of candles.
     */
    public int chartTimeframe;
    public AppCompatButton currencyButton;
    public int chartType;
    public TextView balanceText2;
    public ImageView menuIcon;
    public SpinKitView loadingSpinner;
    public FrameLayout chartFrame;
    public TextView drawerMenuProfile;
    public ChartBuilder chartBuilder;
    public ScrollView chartScroll;
    public TextView accountTypeText;
    public View colorBackground;
    public LineSeries<Date, Double> priceSeries;
    public RoundImageView avatarImage;
    public CandleSeries<Date, Double> candleSeries;
    public TextView priceLabel;
    public CandleHistory candleHistory;
    public TextView authText;
    public ConstraintLayout filledBox;
    public TextView statusText;
    public ConstraintLayout candlesBox;
    public FrameLayout chartLoadingLayer;
    public WebView webView;
    public FrameLayout accountContainer;
    public ImageView logoView;
    public String authToken;
    public PriceTick serverTime;
    public ValueCallback<Uri> filePathCallback;
    public ValueCallback<Uri[]> filePathCallback2;
    public ImageView menuArrow;
    public Drawable placeholderDrawable;
    public String pendingUrl;
    public String currentAssetName;
    public PercentSetting percentSetting;
    public ArrayList<Indicator> indicators;
    public int currentTab = 0;
    public ChartState chartState = new ChartState();
    public final SeriesBuffer seriesBuffer = new SeriesBuffer();
    public ArrayList<OpenOrder> openOrders = new ArrayList<>();
    public ArrayList<TradeRecord> annotationList = new ArrayList<>();
    public boolean historyPending = true;
    public boolean annotationsEnabled = false;
    public boolean autoScroll = true;
    public boolean historyLoaded = false;
    public boolean chartReady = false;
    public boolean hasTradeMarkers = false;
    public long lastViewportTime = 0L;
    public double lastPrice = 0.0;
    public long lastUpdateTime2 = 0L;
    public int historyRetryCount = 0;
    public boolean isCancelMode = false;

    /**
     * The scaling flag is set before the base class starts the gesture and cleared only after it
     * ends, so the flag covers the whole pinch.
     */
    public class ScaleListener extends ScaleGestureListener {
        @Override
        public boolean onScaleBegin(ScaleGestureDetector scaleGestureDetector) {
            MainActivity.setScaling(MainActivity.this, true);
            return super.onScaleBegin(scaleGestureDetector);
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector scaleGestureDetector) {
            super.onScaleEnd(scaleGestureDetector);
            MainActivity.setScaling(MainActivity.this, false);
        }
    }

    /**
     * Types 0 and 1 draw the indicator as a scatter over the price line. Types 2 to 4 draw it over
     * the candles.
     */
    public final void showTradeMarker(Indicator indicator) {
        RenderableSeries marker = null;
        if (chartType == 0 || chartType == 1) {
            indicator.attachLine(priceSeries);
            marker = new ScatterSeries(160L);
            marker.setXAxisId(indicator.chart.xAxisId);
            marker.setYAxisId(indicator.chart.yAxisId);
            marker.setDataSeries(indicator.chart.dataSeries);
        } else if (chartType == 2 || chartType == 3 || chartType == 4) {
            indicator.attachCandles(candleSeries);
            marker = (RenderableSeries) chartBuilder.newIndicatorSeries()
                    .withXAxisId(indicator.chart.xAxisId)
                    .withYAxisId(indicator.chart.yAxisId)
                    .withDataSeries(indicator.chart.dataSeries)
                    .build();
        }
        marker.setStrokeStyle(chartBuilder.newPen()
                .withColor(indicator.settings.color)
                .withAntiAliasing(true)
                .withThickness(1.0f)
                .build());
        int overbought = indicator.settings.upperLevel;
        int oversold = indicator.settings.lowerLevel;
        Axis yAxis = (NumericAxis) indicator.chart.surface.getYAxes().g1(indicator.chart.yAxisId);
        // Showing either level fixes the indicator axis to 0..100 with auto-range off. Otherwise
        // the axis auto-ranges. A level of 0 or below is never drawn.
        if ((overbought > 0 && indicator.settings.showUpperLevel)
                || (oversold > 0 && indicator.settings.showLowerLevel)) {
            // Level lines are drawn on a fixed 0..100 scale
            yAxis.setAutoRange(AutoRange.Never);
            yAxis.setVisibleRange(new DoubleRange(0d, 100d));
            yAxis.setVisibleRangeLimit(new DoubleRange(0d, 100d));
            if (overbought > 0 && indicator.settings.showUpperLevel) {
                LineAnnotation marker1 = (LineAnnotation) chartBuilder.newLineAnnotation()
                        .withStroke(0.5f, -16727425)
                        .withEditable(false)
                        .withXAxisId(indicator.chart.xAxisId)
                        .withYAxisId(indicator.chart.yAxisId)
                        .withCoordinateMode(AnnotationCoordinateMode.RelativeX)
                        .withX1(0)
                        .withX2(1)
                        .withY1(overbought)
                        .withLabel(com.ixvevio.charting.visuals.annotations.d.Right, String.valueOf(overbought))
                        .build();
                indicator.chart.surface.getAnnotations().add(marker1);
            }
            if (oversold > 0 && indicator.settings.showLowerLevel) {
                LineAnnotation marker2 = (LineAnnotation) chartBuilder.newLineAnnotation()
                        .withStroke(0.5f, -792260)
                        .withEditable(false)
                        .withXAxisId(indicator.chart.xAxisId)
                        .withYAxisId(indicator.chart.yAxisId)
                        .withCoordinateMode(AnnotationCoordinateMode.RelativeX)
                        .withX1(0)
                        .withX2(1)
                        .withY1(oversold)
                        .withLabel(com.ixvevio.charting.visuals.annotations.d.Right, String.valueOf(oversold))
                        .build();
                indicator.chart.surface.getAnnotations().add(marker2);
            }
        } else {
            yAxis.setAutoRange(AutoRange.Always);
        }
        // A separate final copy is needed because the lambda may only capture effectively final
        // locals.
        RenderableSeries finalMarker = marker;
        runOnUiThread(() -> addMarkerSeries(indicator, finalMarker));
    }

    public final void setupTradeAmountDollarUI(String str) {
        amountLabel.setText(getString(R.string.amount));
        currencyButton.setText("$");
        // If both parses fail, the amount falls back to the minimum trade limit.
        float floatValue = AppState.getInstance().amountLimits.min;
        try {
            floatValue = Float.parseFloat(str);
        } catch (Exception e) {
            Logger.log("setupTradeAmountDollarUI parseFloat error: " + str);
            // The second attempt swaps a comma for a dot, so "12,5" parses as 12.5.
            String replace = str.replace(",", ".");
            try {
                floatValue = Float.parseFloat(replace);
            } catch (Exception e2) {
                Logger.log("setupTradeAmountDollarUI parseFloat error: " + replace);
            }
        }
        setTradeAmount(floatValue, true);
    }

    /**
     * Dispatches on the parsed reason, ignoring case. Unknown reasons show the generic error. A
     * call with no arguments does nothing.
     */
    public final void handleTradeError(Object... args) {
        if (args.length > 0) {
            String error = MessageParser.parseErrorReason(args[0].toString());
            if (error.equalsIgnoreCase("IncorrectExpTime")) {
                runOnUiThread(() -> {
                    showIncorrectExpirationToast();
                });
            } else if (error.equalsIgnoreCase("NotEnoughFunds")) {
                runOnUiThread(() -> {
                    refreshChartSeries();
                });
            } else {
                runOnUiThread(() -> {
                    showErrorToast();
                });
            }
        }
    }

    /**
     * The spinner is shown on the calling thread, and the trade list loads on a new thread.
     */
    public final void reloadChart() {
        showLoading();
        new Thread(() -> loadTradeList()).start();
    }

    /**
     * Builds the same series as showTradeMarker, but leaves the indicator axis and level lines
     * untouched.
     */
    public final void showTradeResult(Indicator indicator) {
        RenderableSeries marker = null;
        if (chartType != 0 && chartType != 1) {
            if (chartType == 2 || chartType == 3 || chartType == 4) {
                indicator.attachCandles(candleSeries);
                marker = (RenderableSeries) chartBuilder.newIndicatorSeries()
                        .withXAxisId(indicator.chart.xAxisId)
                        .withYAxisId(indicator.chart.yAxisId)
                        .withDataSeries(indicator.chart.dataSeries)
                        .build();
            }
        } else {
            indicator.attachLine(priceSeries);
            marker = new ScatterSeries(160L);
            marker.setXAxisId(indicator.chart.xAxisId);
            marker.setYAxisId(indicator.chart.yAxisId);
            marker.setDataSeries(indicator.chart.dataSeries);
        }
        marker.setStrokeStyle(chartBuilder.newPen()
                .withColor(indicator.settings.color)
                .withAntiAliasing(true)
                .withThickness(1.0f)
                .build());
        RenderableSeries finalMarker = marker;
        runOnUiThread(() -> scheduleTradeSeriesChartSetup(indicator, finalMarker));
    }

    public final void setupTradeAmountOnCloseKeyboard() {
        Logger.log("setupTradeAmountOnCloseKeyboard");
        SharedPreferences sharedPrefs = App.getPreferences();
        // Type 0 is a fixed amount; any other value is treated as a percentage.
        if (sharedPrefs.getInt("trade_amount_type", 0) == 0) {
            String str = amountInput.getText().toString();
            // The currency sign is cut off only when it follows at least one character. A leading
            // sign leaves the text unchanged.
            int i = str.indexOf(AppState.getInstance().account.type == 2 ? "\u0554" : "$");
            if (i > 0) {
                str = str.substring(0, i);
            }
            setupTradeAmountDollarUI(str);
            return;
        }
        String str2 = amountInput.getText().toString();
        int i2 = str2.indexOf("%");
        if (i2 > 0) {
            str2 = str2.substring(0, i2);
        }
        // The percentage is stored only if one of the two parses succeeded. The amount is reset
        // either way.
        boolean parsed = true;
        float floatValue = 1.0f;
        try {
            floatValue = Float.parseFloat(str2);
        } catch (Exception e) {
            Logger.log("setupTradeAmountOnCloseKeyboard parseFloat error: " + str2);
            String replace = str2.replace(",", ".");
            try {
                floatValue = Float.parseFloat(replace);
            } catch (Exception e2) {
                parsed = false;
                Logger.log("setupTradeAmountOnCloseKeyboard parseFloat error: " + replace);
            }
        }
        if (parsed) {
            AnalyticsUtils.putFloat("percent_trade_amount", floatValue);
        }
        resetTradeAmount();
    }

    /**
     * The tournament id is passed only for account type 2 with an active tournament. If the order
     * cannot be parsed, nothing is drawn or recorded.
     */
    public final void addTradeAnnotation(Object... args) {
        if (args.length > 0) {
            OpenOrder openOrder;
            Integer tournamentId = null;
            if ((AppState.getInstance().account.type == 2) && AppState.getInstance().tournament != null) {
                tournamentId = AppState.getInstance().tournament.id;
            }
            if ((openOrder = MessageParser.parseOpenOrder(args[0].toString(), tournamentId)) != null) {
                MarkerAnnotation createOrderAnnotation = createOrderAnnotation(openOrder.direction);
                // Snap the open time to the start of its candle
                long x1 = chartTimeframe == 1 ? openOrder.openTime : openOrder.openTime - (openOrder.openTime % (chartTimeframe * 1000));
                createOrderAnnotation.setX1(x1);
                createOrderAnnotation.setY1(openOrder.openPrice);
                String currency = (AppState.getInstance().account.type == 2) ? "\u0554" : "$";
                ((TextView) createOrderAnnotation.findViewById(R.id.bet_value)).setText(currency + " " + String.format(Locale.US, "%.2f", openOrder.amount));
                MarkerAnnotation createFlagAnnotation = createFlagAnnotation(openOrder.direction);
                createFlagAnnotation.setX1(openOrder.closeTime);
                createFlagAnnotation.setY1(openOrder.openPrice);
                // Direction 0 is drawn green and every other direction red.
                int color = openOrder.direction == 0 ? ColorResolver.getColor(this, R.color.color_chart_annotation_green) : ColorResolver.getColor(this, R.color.color_chart_annotation_red);
                LineAnnotation line = (LineAnnotation) chartBuilder.newLineAnnotation().withXAxisId("x_main").withYAxisId("y_main").withLineStyle(1).withStroke(1.0f, color).withEditable(false)
                        .withPosition(x1, openOrder.openPrice, openOrder.closeTime, openOrder.openPrice).build();
                // The record is kept in the list before the annotations are added to the surface.
                annotationList.add(new TradeRecord(openOrder.id, openOrder.requestId, openOrder.asset, openOrder.closeTime, openOrder.profitPercent, createOrderAnnotation, line, createFlagAnnotation));
                ChartUtils.runOnSurface(chartSurface, () -> {
                    addProfitAnnotations(createOrderAnnotation, line, createFlagAnnotation);
                });
            }
        }
    }

    @Override
    public void onTick() {
        updateCurrentTime(false);
    }

    /**
     * Mode 2 takes the synced snapshot. Other modes add the offset, given in seconds, to server
     * time, so an offset of 3 adds 3000 ms. Without a stored tick, nothing moves.
     */
    public final void updateCurrentTime(boolean force) {
        boolean changed;
        ServerTimeSnapshot syncedTime;
        if (serverTime == null) {
            return;
        }
        if (AppState.getInstance().timeSyncMode == 2) {
            syncedTime = getSyncedTime();
            lastViewportTime = syncedTime.time;
            changed = syncedTime.changed;
        } else {
            lastViewportTime = serverTime.time + ((long) AppState.getInstance().timeOffset * 1000L);
            changed = true;
        }
        // Skips the redraw unless the time changed, the update is forced, or a marker refresh is
        // pending. That pending flag is used up once.
        if (!changed && !force && !hasTradeMarkers) {
            return;
        }
        if (hasTradeMarkers) {
            hasTradeMarkers = false;
        }
        long time = lastViewportTime;
        closeAnnotation.setX1(time);
        bidAnnotation.setX1(time);
        if (indicators != null && !indicators.isEmpty()) {
            Iterator<Indicator> it = indicators.iterator();
            while (it.hasNext()) {
                Indicator next = it.next();
                if (next.settings.showMarker) {
                    // A selected marker is deselected before being moved to the current time.
                    if (next.chart.marker.isSelected()) {
                        next.chart.marker.deselect();
                    }
                    next.chart.marker.setX1(time);
                }
            }
        }
    }

    public final void showTradeOpen(Indicator indicator) {
        RenderableSeries marker = null;
        // Line charts hand the series to addVolumeSeries, and candle charts to
        // addCandleVolumeSeries. Only the candle series is set visible explicitly.
        if (chartType == 0 || chartType == 1) {
            indicator.attachLine(priceSeries);
            marker = new ScatterSeries(160L);
            marker.setXAxisId(indicator.chart.xAxisId);
            marker.setYAxisId(indicator.chart.yAxisId);
            marker.setDataSeries(indicator.chart.dataSeries);
            marker.setStrokeStyle(chartBuilder.newPen()
                    .withColor(indicator.settings.color)
                    .withAntiAliasing(true)
                    .withThickness(1.0f)
                    .build());

            RenderableSeries finalMarker = marker;
            runOnUiThread(() -> addVolumeSeries(finalMarker));
        } else if (chartType == 2 || chartType == 3 || chartType == 4) {
            indicator.attachCandles(candleSeries);
            marker = (RenderableSeries) chartBuilder.newIndicatorSeries()
                    .withXAxisId(indicator.chart.xAxisId)
                    .withYAxisId(indicator.chart.yAxisId)
                    .withDataSeries(indicator.chart.dataSeries)
                    .build();
            marker.setVisible(true);
            marker.setStrokeStyle(chartBuilder.newPen()
                    .withColor(indicator.settings.color)
                    .withAntiAliasing(true)
                    .withThickness(1.0f)
                    .build());
            RenderableSeries finalMarker2 = marker;
            runOnUiThread(() -> addCandleVolumeSeries(finalMarker2));
        }
    }

    public final void setTradeAmountPercent(double balance, double percent, String currency) {
        // This literal is 0.01f widened to double. It is the lowest percentage kept, and 100 is
        // the highest.
        double clampedPercent = 0.009999999776482582d;
        if (percent > 100.0d) {
            percent = 100.0d;
        } else if (percent < 0.009999999776482582d) {
            percent = 0.009999999776482582d;
        }
        double amount = (balance * percent) / 100.0d;
        // Clamping the amount to the trade limits recomputes the percentage. With a balance of 50
        // and 1 %, the amount is 0.5. A minimum of 1 raises it to 1 and the percentage to 2.
        if (amount < ((double) AppState.getInstance().amountLimits.min)) {
            amount = AppState.getInstance().amountLimits.min;
            percent = (amount / balance) * 100.0d;
        }
        if (amount > ((double) AppState.getInstance().amountLimits.max)) {
            amount = AppState.getInstance().amountLimits.max;
            percent = (amount / balance) * 100.0d;
        }
        // The recomputed percentage is clamped again for display and storage, but the amount is
        // not. With a balance of 0.5 and a minimum of 1, the percentage stays 100 while the amount
        // stays 1.
        if (!(percent < 0.009999999776482582d)) {
            clampedPercent = percent > 100.0d ? 100.0d : percent;
        }
        AnalyticsUtils.putFloat("percent_trade_amount", (float) clampedPercent);
        percentSetting = new PercentSetting(clampedPercent, amount);
        amountLabel.setText(getString(R.string.trade_noun) + " " + currency + String.format(Locale.US, "%.2f", amount));
        amountInput.setText(String.format(Locale.US, "%.2f %%", clampedPercent));
        currencyButton.setText("%");
        AppState.getInstance().tradeAmount = amount;
        float f = (float) amount;
        AnalyticsUtils.putFloat("trade_amount", f);
        if (AppState.getInstance().asset != null) {
            updateAssetTradeAmount(AppState.getInstance().asset.id, f);
        }
    }

    public final void handlePriceTick(Object... args) {
        if (args.length > 0) {
            if (AppState.getInstance().asset == null) {
                AppState.getInstance().asset = AnalyticsUtils.loadAsset();
                if (AppState.getInstance().asset == null) {
                    return;
                }
            }
            PriceTick tick = MessageParser.parsePriceTick(args[0].toString(), AppState.getInstance().asset.symbol);
            if (tick.time != 0) {
                // Pings once at each whole minute of server time. lastUpdateTime2 stops several
                // ticks in the same :00 second from pinging twice. For example, 120300 ms gives
                // 120 s, and 120 % 60 == 0.
                long seconds = tick.time / 1000;
                if (seconds % 60 == 0 && lastUpdateTime2 != seconds) {
                    lastUpdateTime2 = seconds;
                    pingServer();
                }
            }
            // endTime is in seconds and tick time in ms. Once the tournament has ended, the tick
            // is stored, the tournament token is dropped and auth is resent. No chart update
            // happens for this tick.
            if (AppState.getInstance().account.type == 2 && AppState.getInstance().tournament != null && AppState.getInstance().tournament.endTime * 1000 < tick.time) {
                serverTime = tick;
                AppState.getInstance().account.clearTournamentToken();
                sendAuth(AppState.getInstance().account.type);
                return;
            }

            // Ticks not newer than the last stored one are dropped, so a duplicate or late tick
            // never moves the chart backwards.
            if (serverTime != null && serverTime.time >= tick.time) {
                return;
            }

            serverTime = tick;
            if (seriesManager != null) {
                runOnUiThread(() -> syncServerTime());
            }

            // The first tick after history loads triggers one full chart update instead of an
            // append. Clearing autoScroll makes this happen only once.
            if (autoScroll && historyLoaded) {
                autoScroll = false;
                runOnUiThread(() -> updateChart());
                return;
            }
            if (historyLoaded) {
                if (chartSurface.getXAxes().g1("x_main") == null) {
                    return;
                }
                // The old and new prices are copied into locals so the UI-thread callback sees
                // this tick's values even if lastPrice changes before it runs.
                double prevLastPrice = lastPrice;
                double newPrice = serverTime.price;
                runOnUiThread(() -> onPriceUpdate(prevLastPrice, newPrice));
                // lastPrice moves only on a change larger than 1e-7, so float noise does not count
                // as a price change.
                if (Math.abs(serverTime.price - lastPrice) > 1e-07d) {
                    lastPrice = serverTime.price;
                }
                if (chartTimeframe == 1) {
                    if (!priceSeries.isReady()) {
                        return;
                    }
                    priceSeries.append(new Date(serverTime.time), serverTime.price);
                    if (!annotationsEnabled) {
                        // Unless annotations are enabled, the oldest point is dropped for each one
                        // appended, so the series length stays the same.
                        priceSeries.removeAt(0);
                    }
                    refreshSeries();

                    if (chartReady) {
                        if (isFeatureEnabled()) {
                            updateChartForTimeframe(1);
                        } else {
                            blinkingPoint.setX1(new Date(serverTime.time));
                            blinkingPoint.setY1(serverTime.price);
                            horizontalLine.setY1(serverTime.price);
                        }
                    }
                } else {
                    if (!candleSeries.isReady()) {
                        return;
                    }
                    // addTick takes the candle length in ms and returns true when this tick opened
                    // a new candle.
                    boolean newCandle = candleHistory.addTick(new Date(serverTime.time), serverTime.price, ((long) chartTimeframe) * 1000L, chartType == 4);
                    int size = candleHistory.times.size() - 1;
                    // A size of -1 means the candle history is empty, so there is no last candle
                    // to label.
                    if (size == -1) {
                        return;
                    }
                    horizontalLine.setY1(serverTime.price);
                    if (historyPending) {
                        // Time left until the current candle closes, as [h:]mm:ss
                        int secondsLeft = (int) (chartTimeframe - (serverTime.time / 1000 - TimeProvider.getInstance().getTimeShift()) % chartTimeframe);
                        int hours = secondsLeft / 3600;
                        int minutes = secondsLeft % 3600 / 60;
                        int seconds = secondsLeft % 60;
                        String countdown = new StringBuilder()
                                .append(hours > 0 ? hours + ":" : "")
                                .append(minutes > 9 ? String.valueOf(minutes) : "0" + minutes)
                                .append(':')
                                .append(seconds > 9 ? String.valueOf(seconds) : "0" + seconds)
                                .toString();
                        bottomLabel.setText(String.valueOf(countdown));
                        bottomLabel.setX1(candleHistory.times.getDate(size));
                        bottomLabel.setY1(serverTime.price);
                    }
                    blinkingPoint.setX1(candleHistory.times.getDate(size));
                    blinkingPoint.setY1(serverTime.price);
                    // An empty candle series has no last bar to append to or update.
                    if (candleSeries.getCount() == 0) {
                        return;
                    }
                    if (newCandle) {
                        int size2 = candleHistory.times.size() - 1;
                        candleSeries.append(candleHistory.times.getDate(size2), candleHistory.opens.get(size2), candleHistory.highs.get(size2), candleHistory.lows.get(size2), candleHistory.closes.get(size2));
                        if (!annotationsEnabled) {
                            candleSeries.removeAt(0);
                        }

                        if (chartReady) {
                            updateChartForTimeframe(chartTimeframe);
                        }
                    } else {
                        int size3 = candleHistory.times.size() - 1;
                        // The tick belongs to the open candle, so the last bar is overwritten in
                        // place and no bar is added.
                        candleSeries.update(candleSeries.getCount() - 1, candleHistory.opens.get(size3), candleHistory.highs.get(size3), candleHistory.lows.get(size3), candleHistory.closes.get(size3));
                    }
                    // Indicators are refreshed only once the series holds more than 35 candles.
                    if (candleSeries.getCount() > 35) {
                        refreshIndicators(newCandle);
                    }
                }
                // The expiry check runs only while the chart container is shown and no history
                // retry is in progress.
                if (NetworkUtils.isShown(chartContainer) && historyRetryCount == 0) {
                    if (annotationManager != null && openOrders != null && !openOrders.isEmpty() && serverTime != null) {
                        long nowSeconds = serverTime.time / 1000;

                        // Visible while at least one open order can still be doubled
                        int visibility = View.INVISIBLE;

                        for (OpenOrder order : openOrders) {
                            long openSeconds = order.openTime / 1000;
                            long closeSeconds = order.closeTime / 1000;
                            // Only orders with more than the minimum number of seconds left are
                            // considered. An asset with a count of 0, or a duration with no step
                            // entry, never counts.
                            if (closeSeconds - nowSeconds > AppState.getInstance().expirationSettings.getMinSecondsLeft()) {
                                int count = ExpirationTable.getInstance().getCount(order.asset);
                                if (count != 0) {
                                    // Rounds the order length, less 30 s, up to whole minutes. A
                                    // 90 s order gives ceil(60 / 60) * 60 = 60. A 95 s order gives
                                    // ceil(65 / 60) * 60 = 120. The int cast binds before the
                                    // multiplication by 60.
                                    int duration = (int) Math.ceil(((closeSeconds - openSeconds) - 30) / 60.0) * 60;
                                    Double step = (Double) AppState.getInstance().expirationSettings.getStepDurations().get(duration);
                                    if (step != null) {
                                        // Steps still available are count, minus the reserved
                                        // count, minus the steps already used. With count 5,
                                        // reserved 1, 100 s elapsed and a 30 s step: 5 - 1 -
                                        // ceil(3.33) = 0, so this order does not make the control
                                        // visible.
                                        if (count - AppState.getInstance().expirationSettings.getReservedCount() - (int) Math.ceil(((double) (nowSeconds - openSeconds)) / step) > 0) {
                                            visibility = View.VISIBLE;
                                            break;
                                        }
                                    }
                                }
                            }
                        }

                        // When no order qualifies, cancel mode is switched off together with
                        // hiding the control.
                        if (visibility == View.INVISIBLE) {
                            isCancelMode = false;
                        }

                        int finalVisibility = visibility;
                        runOnUiThread(() -> setExpireVisibility(finalVisibility));
                    }
                }
                // The refresh flag is cleared before acting on it, so each request is handled
                // once.
                if (AppState.getInstance().refreshPending) {
                    AppState.getInstance().refreshPending = false;
                    refreshAfterStateChange();
                }
            }
        }
    }

    /**
     * Nothing runs while the chart is updating or the price series is not ready. A pending reset
     * takes precedence over indicator updates, and frozen indicators are left as they are.
     */
    public final void refreshSeries() {
        if (!chartState.updating && priceSeries != null && priceSeries.isReady()) {
            if (chartState.resetPending) {
                runOnUiThread(() -> onResetAmount());
            } else if (indicators != null && !indicators.isEmpty()) {
                for (Indicator indicator : indicators) {
                    if (!indicator.settings.frozen) {
                        indicator.update(priceSeries, annotationsEnabled);
                    }
                }
            }
        }
    }

}
