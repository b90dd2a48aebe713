package com.lorderex.broker.activities;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.ValueCallback;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.github.ybq.android.spinkit.SpinKitView;
import com.lorderex.broker.App;
import com.lorderex.broker.R;
import com.lorderex.broker.customViews.RoundImageView;
import com.ixvevio.charting.visuals.IxveVioSurface;
import java.util.ArrayList;
import java.util.Date;
import unnamed.AccountPanel;
import unnamed.AnalyticsUtils;
import unnamed.AnimatedLineSeries;
import unnamed.AppState;
import unnamed.AssetSelectListener;
import unnamed.BandSeries;
import unnamed.BaseActivity;
import unnamed.CandleDataSeries;
import unnamed.CandleHistory;
import unnamed.ChartBuilder;
import unnamed.ColorUtil;
import unnamed.HeightAnimation;
import unnamed.HistoryParser;
import unnamed.Indicator;
import unnamed.LineDataSeries;
import unnamed.LineHistory;
import unnamed.LineSeries;
import unnamed.Logger;
import unnamed.MountainSeries;
import unnamed.NetworkUtils;
import unnamed.PercentSetting;
import unnamed.RefundInfo;
import unnamed.ResourceCompat;
import unnamed.SeriesBuilder;
import unnamed.ServerTimeListener;
import unnamed.SessionListener;
import unnamed.SocketParser;
import unnamed.SolidBrushStyle;
import unnamed.TradeAnnotation;
import unnamed.TradeController;
import unnamed.ViewUtils;

public class MainActivity extends BaseActivity implements AssetSelectListener, ServerTimeListener, SessionListener {

    public static int currentPeriod;
    public IxveVioSurface chartSurface;
    public TextView timeframe5sButton;
    public TextView timeframe10sButton;
    public TextView timeframe15sButton;
    public TextView timeframe30sButton;
    public TextView timeframe1mButton;
    public TextView timeframe2mButton;
    public TextView timeframe3mButton;
    public TextView timeframe5mButton;
    public TextView timeframe10mButton;
    public TextView timeframe15mButton;
    public TextView timeframe30mButton;
    public AccountPanel accountPanel;
    public TextView timeframe1hButton;
    public TradeController tradeController;
    public TextView timeframe4hButton;
    public TextView titleText;
    public TextView timeframe1dButton;
    public TextView balanceText;
    public TextView amountLabel;
    /**
     * Chart timeframe in seconds. A value of 1 means line (tick) history.
     */
    public int chartTimeframe;
    public AppCompatButton currencyButton;
    public int chartType;
    public TextView accountBalanceLabel;
    public SpinKitView loadingSpinner;
    public FrameLayout accountContainer;
    public TextView demoBalanceText;
    public ChartBuilder chartBuilder;
    public ScrollView chartScroll;
    public LineDataSeries<Date, Double> priceSeries;
    public RoundImageView avatarImage;
    public CandleDataSeries<Date, Double> candleSeries;
    public CandleHistory candleHistory;
    public TextView balanceView;
    public LinearLayout emptyState;
    public ConstraintLayout chartContainer2;
    public String authToken;
    public LinearLayout drawerWithdrawalSubmenu;
    public ValueCallback<Uri[]> filePathCallback;
    public ImageView menuArrow;
    public Drawable placeholderDrawable;
    public FrameLayout chartContainer;
    public String currentAssetName;
    public String pendingUrl;
    public PercentSetting percentSetting;
    public LinearLayout bottomMenuLayout;
    public ImageView bottomArrowIcon;
    public ArrayList<Indicator> indicators;
    /**
     * Counts failed history loads across both chart kinds. It is reset by a success or by the
     * logout step.
     */
    public int historyRetryCount = 0;
    public int menuHeightSmall = 0;
    public int menuHeightMedium = 0;
    public boolean historyLoaded = false;
    /**
     * Server time in milliseconds, set from seconds in onTimeReceived.
     */
    public long lastServerTime = 0L;

    /**
     * Every button is reset to the unselected colour first, so only one stays highlighted. Case
     * values are seconds, with 86400 being one day. Timeframe 1, or any value not listed, leaves
     * no button selected.
     */
    public final void updateTimeframeButtons() {
        int defaultBg = getResources().getColor(R.color.chart_style_unselected_bg);
        timeframe5sButton.setBackgroundColor(defaultBg);
        timeframe10sButton.setBackgroundColor(defaultBg);
        timeframe15sButton.setBackgroundColor(defaultBg);
        timeframe30sButton.setBackgroundColor(defaultBg);
        timeframe1mButton.setBackgroundColor(defaultBg);
        timeframe2mButton.setBackgroundColor(defaultBg);
        timeframe3mButton.setBackgroundColor(defaultBg);
        timeframe5mButton.setBackgroundColor(defaultBg);
        timeframe10mButton.setBackgroundColor(defaultBg);
        timeframe15mButton.setBackgroundColor(defaultBg);
        timeframe30mButton.setBackgroundColor(defaultBg);
        timeframe1hButton.setBackgroundColor(defaultBg);
        timeframe4hButton.setBackgroundColor(defaultBg);
        timeframe1dButton.setBackgroundColor(defaultBg);

        switch (chartTimeframe) {
            case 5:    timeframe5sButton.setBackgroundResource(R.drawable.shape_menu_picker_selected); break;
            case 10:   timeframe10sButton.setBackgroundResource(R.drawable.shape_menu_picker_selected); break;
            case 15:   timeframe15sButton.setBackgroundResource(R.drawable.shape_menu_picker_selected); break;
            case 30:   timeframe30sButton.setBackgroundResource(R.drawable.shape_menu_picker_selected); break;
            case 60:   timeframe1mButton.setBackgroundResource(R.drawable.shape_menu_picker_selected); break;
            case 120:  timeframe2mButton.setBackgroundResource(R.drawable.shape_menu_picker_selected); break;
            case 180:  timeframe3mButton.setBackgroundResource(R.drawable.shape_menu_picker_selected); break;
            case 300:  timeframe5mButton.setBackgroundResource(R.drawable.shape_menu_picker_selected); break;
            case 600:  timeframe10mButton.setBackgroundResource(R.drawable.shape_menu_picker_selected); break;
            case 900:  timeframe15mButton.setBackgroundResource(R.drawable.shape_menu_picker_selected); break;
            case 1800: timeframe30mButton.setBackgroundResource(R.drawable.shape_menu_picker_selected); break;
            case 3600: timeframe1hButton.setBackgroundResource(R.drawable.shape_menu_picker_selected); break;
            case 14400: timeframe4hButton.setBackgroundResource(R.drawable.shape_menu_picker_selected); break;
            case 86400: timeframe1dButton.setBackgroundResource(R.drawable.shape_menu_picker_selected); break;
        }
    }

    /**
     * Parsing happens on the calling thread and only the toast is posted to the UI thread. Nothing
     * is shown when the parser returns null.
     */
    public final void onSocketText(Object... args) {
        final String errorMessage = SocketParser.parseMessage(args[0].toString());
        if (errorMessage != null)
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showToast(errorMessage);
                }
            });
    }

    public final void clearIndicatorSeries() {
        if (indicators != null && !indicators.isEmpty()) {
            for (Indicator indicator : indicators) {
                if (indicator.panel.surface.getRenderableSeries() != null)
                    indicator.panel.surface.getRenderableSeries().clear();
            }
        }
    }

    /**
     * Chart types 0 and 1 follow priceSeries, and types 2 to 4 follow candleSeries. Any other type
     * is logged and nothing is added. Series are built on the calling thread and only added to the
     * chart on the UI thread.
     */
    public final void initIndicatorBBands(final Indicator indicator) {
        LineSeries mainLine;
        switch (chartType) {
            case 0:
            case 1:
                indicator.attachLine(priceSeries);
                // Line charts get a 160 ms animated series.
                mainLine = new AnimatedLineSeries(160L);
                mainLine.setXAxisId(indicator.panel.xAxisId);
                mainLine.setYAxisId(indicator.panel.yAxisId);
                mainLine.setDataSeries(indicator.panel.dataSeries);
                break;
            case 2:
            case 3:
            case 4:
                indicator.attachCandles(candleSeries);
                mainLine = (LineSeries) chartBuilder.newLineSeries()
                        .withXAxisId(indicator.panel.xAxisId)
                        .withYAxisId(indicator.panel.yAxisId)
                        .withDataSeries(indicator.panel.dataSeries)
                        .build();
                break;
            default:
                Logger.exception(new IllegalStateException("initIndicatorBBands Unexpected value: " + chartType));
                return;
        }

        mainLine.setStrokeStyle(chartBuilder.newPen().withColor(indicator.style.secondaryColor).withAntiAliasing(true).withThickness(1.0f).build());

        final BandSeries bandFill = (BandSeries) ((SeriesBuilder.BandBuilder) ((SeriesBuilder.BandBuilder) chartBuilder.newBandSeries()
                .withXAxisId(indicator.panel.xAxisId)
                .withYAxisId(indicator.panel.yAxisId)
                .withDataSeries(indicator.panel.bandDataSeries)
                .withStrokeStyle(chartBuilder.newPen().withColor(indicator.style.mainColor).withAntiAliasing(true).withThickness(1.0f).build()))
                .withStrokeY1Style(chartBuilder.newPen().withColor(indicator.style.mainColor).withAntiAliasing(true).withThickness(1.0f).build())
                .withZeroLine(0.0))
                .build();

        // Both band fills share one colour derived from secondaryColor.
        int fillColor = ColorUtil.withAlpha(indicator.style.secondaryColor, 30);
        bandFill.setFillBrushStyle(new SolidBrushStyle(fillColor));
        bandFill.setFillY1BrushStyle(new SolidBrushStyle(fillColor));

        final LineSeries finalMainLine = mainLine;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                addPairedSeries(finalMainLine, bandFill);
            }
        });
    }

    /**
     * Non-forced refresh: redraws from current state without recomputing the amount from a
     * percent.
     */
    public final void resetTradeAmount() {
        setupTradeAmount(false);
    }

    /**
     * The currency symbol is chosen before posting. Account type 2 gets its own prefix and every
     * other type gets "$".
     */
    public final void onSocketCurrency(Object... args) {
        final RefundInfo refundInfo = SocketParser.parseRefund(args[0].toString());
        if (refundInfo != null) {
            final String messageLabel = refundInfo.getLabel();
            final String currencySymbol = AppState.getInstance().account.type == 2 ? "\u0554" : "$";
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onRefundSuccess(currencySymbol, refundInfo, messageLabel);
                }
            });
        }
    }

    /**
     * Slides the scroll view left by its own width. fillAfter keeps it there after the animation
     * ends. With duration 0 the listener still runs, so the flags are reset either way.
     * accountContainer is hidden at once, not at the end of the animation.
     */
    public final void hideSideMenu(boolean animated) {
        Animation translateAnim = new TranslateAnimation(0.0f, -chartScroll.getWidth(), 0.0f, 0.0f);
        if (animated) translateAnim.setDuration(200L);
        else translateAnim.setDuration(0L);
        translateAnim.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {}
            public void onAnimationEnd(Animation animation) {
                MainActivity.applyAnimationFlag(MainActivity.this, false);
                MainActivity.applyDisplayFlag(MainActivity.this, false);
            }
            public void onAnimationRepeat(Animation animation) {}
        });
        translateAnim.setFillAfter(true);
        chartScroll.startAnimation(translateAnim);
        ViewUtils.hide(accountContainer, true);
    }

    /**
     * Attaches to candleSeries whatever chartType is.
     */
    public final void initIndicatorLine(final Indicator indicator) {
        indicator.attachCandles(candleSeries);
        final LineSeries mainLine = (LineSeries) chartBuilder.newLineSeries()
                .withXAxisId(indicator.panel.xAxisId)
                .withYAxisId(indicator.panel.yAxisId)
                .withDataSeries(indicator.panel.dataSeries)
                .build();
        mainLine.setStrokeStyle(chartBuilder.newPen().withColor(indicator.style.mainColor).withAntiAliasing(true).withThickness(1.0f).build());
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                addLineIndicatorSeries(indicator, mainLine);
            }
        });
    }

    /**
     * Preference trade_amount_type 0 is fixed-amount mode and any other value is percent mode.
     * Without force, amount mode only redraws the stored tradeAmount. An unknown account type
     * returns before anything is shown.
     */
    public final void setupTradeAmount(boolean force) {
        Logger.debug("setupTradeAmount " + (AppState.getInstance().balances != null));

        if (App.getPreferences().getInt("trade_amount_type", 0) == 0) {
            if (force && AppState.getInstance().balances != null) {
                double tradeValue;
                switch (AppState.getInstance().account.type) {
                    case 0: tradeValue = AppState.getInstance().balances.real; break;
                    case 1: tradeValue = AppState.getInstance().balances.demo; break;
                    case 2: tradeValue = AppState.getInstance().balances.tournament; break;
                    default: return;
                }
                // Amount is balance times percent over 100, clamped. For example, 1000 at 5% gives
                // 50, and if max is 30 the result is 30. Max is applied before min, so min wins if
                // the limits cross. A null or non-positive percent keeps the old tradeAmount.
                if (percentSetting != null && percentSetting.percent != null && percentSetting.percent > 0.0) {
                    double amount = tradeValue * percentSetting.percent / 100.0;
                    if (amount > AppState.getInstance().amountLimits.max) amount = AppState.getInstance().amountLimits.max;
                    if (amount < AppState.getInstance().amountLimits.min) amount = AppState.getInstance().amountLimits.min;
                    AppState.getInstance().tradeAmount = amount;
                    AnalyticsUtils.putFloat("trade_amount", (float) amount);
                }
            }
            updateTradeAmountView(AppState.getInstance().tradeAmount);
        } else if (AppState.getInstance().balances != null) {
            double tradeValue;
            String prefix = "$";
            switch (AppState.getInstance().account.type) {
                case 0: tradeValue = AppState.getInstance().balances.real; break;
                case 1: tradeValue = AppState.getInstance().balances.demo; break;
                case 2: tradeValue = AppState.getInstance().balances.tournament; prefix = "\u0554"; break;
                default: return;
            }
            double percentValue;
            // Converts the current amount back into a percent, for example 25 of 500 gives 5. The
            // tradeValue > 0 check avoids dividing by zero. Otherwise the saved percent is used,
            // defaulting to 1.
            if (force && tradeValue > 0.0)
                percentValue = (AppState.getInstance().tradeAmount / tradeValue) * 100.0;
            else
                percentValue = App.getPreferences().getFloat("percent_trade_amount", 1.0f);
            setTradeAmountPercent(tradeValue, percentValue, prefix);
        }
    }

    public final void onSocketSetting(Object... args) {
        AppState.getInstance().tradeSettings = SocketParser.parseSettings(args[0].toString());
    }

    /**
     * Returns early when the menu is not visible, so the end listener cannot run twice for one
     * close. Shrinks from menuHeightMedium to 0 and marks the layout GONE only when the animation
     * ends.
     */
    public final void hideBottomMenu(boolean animated) {
        if (!NetworkUtils.isVisible(bottomMenuLayout)) return;

        bottomArrowIcon.setImageDrawable(ResourceCompat.getDrawable(this, R.drawable.arrow_down_menu_light_white));
        Animation heightAnim = new HeightAnimation(bottomMenuLayout, menuHeightMedium, 0);
        if (animated) heightAnim.setDuration(280L);
        else heightAnim.setDuration(0L);

        heightAnim.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {}
            public void onAnimationEnd(Animation animation) {
                MainActivity.getTournamentLayout(MainActivity.this).setVisibility(View.GONE);
            }
            public void onAnimationRepeat(Animation animation) {}
        });
        bottomMenuLayout.startAnimation(heightAnim);
    }

    /**
     * Candle types draw the series as a digital (stepped) line, while line types use the animated
     * series. Any other chartType attaches and adds nothing, without logging.
     */
    public final void initIndicatorHistogram(Indicator indicator) {
        switch (chartType) {
            case 0:
            case 1: {
                indicator.attachLine(priceSeries);
                final LineSeries histogramSeries = new AnimatedLineSeries(160L);
                histogramSeries.setXAxisId(indicator.panel.xAxisId);
                histogramSeries.setYAxisId(indicator.panel.yAxisId);
                histogramSeries.setDataSeries(indicator.panel.dataSeries);
                histogramSeries.setStrokeStyle(chartBuilder.newPen().withColor(indicator.style.mainColor).withAntiAliasing(true).withThickness(1.0f).build());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        addPriceSeries(histogramSeries);
                    }
                });
                break;
            }
            case 2:
            case 3:
            case 4: {
                indicator.attachCandles(candleSeries);
                final LineSeries histogramSeries = (LineSeries) chartBuilder.newLineSeries()
                        .withXAxisId(indicator.panel.xAxisId)
                        .withYAxisId(indicator.panel.yAxisId)
                        .withDataSeries(indicator.panel.dataSeries)
                        .build();
                histogramSeries.setDigitalLine(true);
                histogramSeries.setStrokeStyle(chartBuilder.newPen().withColor(indicator.style.mainColor).withAntiAliasing(true).withThickness(1.0f).build());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        addIndicatorSeries(histogramSeries);
                    }
                });
                break;
            }
        }
    }

    /**
     * Always shows "$". The percent path passes its own prefix through setTradeAmountPercent.
     */
    public final void updateTradeAmountView(double amount) {
        setAmountText((float) amount);
        amountLabel.setText(getString(R.string.amount));
        currencyButton.setText("$");
    }

    public final void onHistoryLoadSuccess(Object... args) {
        // On the first load no asset may be chosen yet, so the saved one is used.
        if (AppState.getInstance().currentAsset == null) {
            AppState.getInstance().currentAsset = AnalyticsUtils.getSavedAsset();
        }
        // Drops the annotations returned for this symbol, account type and tournament before the
        // stored trade annotations are refreshed and added back.
        if (AppState.getInstance().currentAsset != null)
            chartSurface.getAnnotations().removeAll(getTradeAnnotations(AppState.getInstance().currentAsset.symbol, AppState.getInstance().account.type, AppState.getInstance().activeTournament));

        if (!AppState.getInstance().tradeAnnotations.isEmpty()) {
            for (TradeAnnotation annotation : AppState.getInstance().tradeAnnotations) {
                annotation.refresh();
                chartSurface.getAnnotations().add(annotation);
            }
        }
        // historyLoaded is cleared before parsing, so any failed parse below leaves it false. One
        // historyRetryCount serves both branches, and a success in either branch resets it to 0.
        // Each fallback switches to the other chart kind with the count at 2, so a failure there
        // takes the final else. That gives at most three requests (first, retry, fallback) before
        // logout().
        if (args.length > 0) {
            historyLoaded = false;
            // A timeframe of 1 selects line history. Every other value is parsed as candles.
            if (chartTimeframe == 1) {
                LineHistory lineHistory = HistoryParser.parseLineHistory(args[0].toString(), AppState.getInstance().currentAsset.symbol, chartTimeframe);
                if (lineHistory != null && lineHistory.values.size() > 0) {
                    priceSeries.clear();
                    priceSeries.append(lineHistory.dates, lineHistory.values);
                    historyLoaded = true;
                    historyRetryCount = 0;
                } else {
                    Logger.error("socketOnHistoryOnConnect, line history: sockedHistoryLoadFails: " + historyRetryCount + ", symbol: "
                            + AppState.getInstance().currentAsset.symbol + " tf: " + chartTimeframe + ", data: " + args[0].toString());
                    Logger.log("MainActivity", "socketOnHistoryOnConnect, line history: sockedHistoryLoadFails: " + historyRetryCount + ", symbol: "
                            + AppState.getInstance().currentAsset.symbol + " tf: " + chartTimeframe + ", data: " + args[0].toString());
                    // Retry once, then fall back to 5s candles, then give up
                    if (historyRetryCount < 1) {
                        historyRetryCount++;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                requestHistory();
                            }
                        });
                    } else if (historyRetryCount < 2) {
                        historyRetryCount++;
                        AnalyticsUtils.putInt("ch_tf", 5);
                        AnalyticsUtils.putInt("ch_st", 2);
                        chartTimeframe = 5;
                        chartType = 2;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                refreshAll();
                            }
                        });
                    } else {
                        historyRetryCount = 0;
                        logout();
                    }
                }
            } else {
                // chartType 4 is the only type that passes true as the last parser argument. An
                // empty list counts as a failure just like a null result.
                candleHistory = HistoryParser.parseCandleHistory(args[0].toString(), AppState.getInstance().currentAsset.symbol, chartTimeframe, chartType == 4);
                if (candleHistory != null && candleHistory.candles.size() > 0) {
                    historyLoaded = true;
                    historyRetryCount = 0;
                } else {
                    Logger.error("socketOnHistoryOnConnect, candle history: sockedHistoryLoadFails: " + historyRetryCount + ", symbol: "
                            + AppState.getInstance().currentAsset.symbol + " tf: " + chartTimeframe + ", data: " + args[0].toString());
                    // Retry once, then fall back to the line chart, then give up
                    if (historyRetryCount < 1) {
                        historyRetryCount++;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                requestHistory();
                            }
                        });
                    } else if (historyRetryCount < 2) {
                        historyRetryCount++;
                        AnalyticsUtils.putInt("ch_tf", 1);
                        AnalyticsUtils.putInt("ch_st", 1);
                        chartTimeframe = 1;
                        chartType = 1;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                restoreChartState();
                            }
                        });
                    } else {
                        historyRetryCount = 0;
                        logout();
                    }
                }
            }
        }
    }

    /**
     * Same pattern as hideBottomMenu, using menuHeightSmall as the starting height.
     */
    public final void hideTopMenu(boolean animated) {
        if (!NetworkUtils.isVisible(drawerWithdrawalSubmenu)) return;

        menuArrow.setImageDrawable(ResourceCompat.getDrawable(this, R.drawable.arrow_down_menu_light_white));
        Animation heightAnim = new HeightAnimation(drawerWithdrawalSubmenu, menuHeightSmall, 0);
        if (animated) heightAnim.setDuration(280L);
        else heightAnim.setDuration(0L);

        heightAnim.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {}
            public void onAnimationEnd(Animation animation) {
                MainActivity.getPanelLayout(MainActivity.this).setVisibility(View.GONE);
            }
            public void onAnimationRepeat(Animation animation) {}
        });
        drawerWithdrawalSubmenu.startAnimation(heightAnim);
    }

    /**
     * Unlike the other indicator setups, an unknown chartType still builds and adds both series,
     * only without attaching a source.
     */
    public final void initIndicatorEnvelope(final Indicator indicator) {
        switch (chartType) {
            case 0:
            case 1:
                indicator.attachLine(priceSeries);
                break;
            case 2:
            case 3:
            case 4:
                indicator.attachCandles(candleSeries);
                break;
        }

        final MountainSeries envelopeLine = (MountainSeries) ((SeriesBuilder.MountainBuilder) ((SeriesBuilder.MountainBuilder) chartBuilder.newMountainSeries()
                .withXAxisId(indicator.panel.xAxisId)
                .withYAxisId(indicator.panel.yAxisId)
                .withDataSeries(indicator.panel.dataSeries)
                .withAreaFillColor(indicator.style.fillColor)
                .withStrokeColor(indicator.style.fillColor))
                .withZeroLine(0.0))
                .build();

        final BandSeries bandFill = (BandSeries) ((SeriesBuilder.BandBuilder) ((SeriesBuilder.BandBuilder) chartBuilder.newBandSeries()
                .withXAxisId(indicator.panel.xAxisId)
                .withYAxisId(indicator.panel.yAxisId)
                .withDataSeries(indicator.panel.bandDataSeries)
                .withStrokeStyle(chartBuilder.newPen().withColor(indicator.style.mainColor).withAntiAliasing(true).withThickness(1.0f).build()))
                .withStrokeY1Style(chartBuilder.newPen().withColor(indicator.style.secondaryColor).withAntiAliasing(true).withThickness(1.0f).build())
                .withZeroLine(0.0))
                .build();
        // Band fills are transparent, so only the two band strokes show. The area fill comes from
        // the mountain series.
        int transparentColor = ResourceCompat.getColor(this, R.color.transparent);
        bandFill.setFillBrushStyle(new SolidBrushStyle(transparentColor));
        bandFill.setFillY1BrushStyle(new SolidBrushStyle(transparentColor));

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                addEnvelopeSeries(indicator, envelopeLine, bandFill);
            }
        });
    }

    /**
     * Rounds to two decimals, for example 7.456 becomes 745.6, then 746, then 7.46. An in-range
     * value is stored only when forceUpdate is set. A clamp to min or max always stores it.
     */
    public final void setTradeAmount(double amount, boolean forceUpdate) {
        double roundedAmount = (double) Math.round(amount * 100.0) / 100.0;
        if (roundedAmount < (double) AppState.getInstance().amountLimits.min) {
            roundedAmount = (double) AppState.getInstance().amountLimits.min;
            forceUpdate = true;
        } else if (roundedAmount > (double) AppState.getInstance().amountLimits.max) {
            roundedAmount = (double) AppState.getInstance().amountLimits.max;
            forceUpdate = true;
        }
        if (forceUpdate) {
            AppState.getInstance().tradeAmount = roundedAmount;
            AnalyticsUtils.putFloat("trade_amount", (float) roundedAmount);
        }
        // The view and the per-asset amount get the rounded value even when tradeAmount is not
        // changed.
        updateTradeAmountView(roundedAmount);
        if (AppState.getInstance().currentAsset != null)
            updateAssetAmount(AppState.getInstance().currentAsset.id, (float) roundedAmount);
    }

    public final void onSocketProfit(Object... args) {
        final Double profitValue = SocketParser.parseProfit(args[0].toString());
        if (profitValue != null)
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateForecast(profitValue);
                }
            });
    }

    /**
     * In trade time mode 1 the value is kept as a duration in seconds for quick trades. Otherwise
     * it is server time and is converted to milliseconds for lastServerTime.
     */
    @Override
    public void onTimeReceived(long secondsSinceStart) {
        if (AppState.getInstance().tradeTimeMode == 1) {
            AnalyticsUtils.putLong("qt_time_seconds", secondsSinceStart);
            AppState.getInstance().quickTradeTime = secondsSinceStart;
            refreshTradeTimer();
        } else {
            lastServerTime = secondsSinceStart * 1000L;
            resetChartPanels();
            updateCurrentTime(true);
        }
    }

    /**
     * Account types map as in setupTradeAmount: 0 uses the real balance, 1 the demo and 2 the
     * tournament. Type 2 applies the fixed amount only while a tournament is active. A null
     * account does nothing after panels close.
     */
    public void applyTradeSettings() {
        closePanels(false);
        if (AppState.getInstance().account != null) {
            switch (AppState.getInstance().account.type) {
                case 0:
                    openDepositPage();
                    break;
                case 1:
                    setOverlayVisible(false);
                    break;
                case 2:
                    if (AppState.getInstance().activeTournament != null)
                        setTournamentAmount(AppState.getInstance().activeTournament.fixedAmount);
                    break;
            }
        }
    }
}
