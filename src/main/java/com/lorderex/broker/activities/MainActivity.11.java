package com.lorderex.broker.activities;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.ScaleGestureDetector;
import android.view.animation.Animation;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.github.ybq.android.spinkit.SpinKitView;
import com.lorderex.broker.App;
import com.lorderex.broker.customViews.RoundImageView;
import com.ixvevio.charting.visuals.IxveVioSurface;
import com.squareup.picasso.j;
import com.squareup.picasso.k;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.ConcurrentModificationException;
import java.util.Date;
import java.util.Locale;
import java.util.Random;
import unnamed.DataBuffer;
import unnamed.ExpandAnimation;
import unnamed.SeriesFactory;
import unnamed.AnnotationManager;
import unnamed.PulseMarker;
import unnamed.AccountPanel;
import unnamed.ContextUtils;
import unnamed.DataSeries;
import unnamed.OpenOrder;
import unnamed.MarkerSet;
import unnamed.OrderItem;
import unnamed.AppState;
import unnamed.SeriesData;
import unnamed.IndicatorConfig;
import unnamed.OrderSelectedEvent;
import unnamed.PriceDataSeries;
import unnamed.NetworkUtils;
import unnamed.WebViewLoginFragment;
import unnamed.ChartMarkerView;
import unnamed.SocketClient;
import unnamed.OrderCache;
import unnamed.VolumeDataSeries;
import unnamed.ChartBuilder;
import unnamed.ResponseParser;
import unnamed.IndicatorSurface;
import unnamed.ScaleGestureListener;
import unnamed.BaseActivity;
import unnamed.SeriesInfo;
import unnamed.Logger;
import unnamed.OrderModel;
import unnamed.ChartHost;
import unnamed.IndicatorHolder;
import unnamed.ServerTimeUtils;
import unnamed.ViewUtils;
import unnamed.OnFocusListener;
import unnamed.ChartState;
import unnamed.SeriesManager;
import unnamed.AnalyticsUtils;
import unnamed.ChartUtils;
import unnamed.ServerTimeInfo;
import unnamed.ChartSeries;
import unnamed.DataListener;

public class MainActivity extends BaseActivity implements ChartHost, DataListener, OnFocusListener {
    public IxveVioSurface chartSurface;
    public SocketClient socketClient;
    public FrameLayout logoutOverlay;
    public FrameLayout ordersContainer;
    public SeriesManager seriesManager;
    public AnnotationManager annotationManager;
    public AccountPanel accountPanel;
    public ChartMarkerView priceMarker;
    public LinearLayout indicatorLegend;
    public TextView balanceText;
    public EditText amountInput;
    public int chartTimeframe;
    public int chartType;
    public ConstraintLayout tournamentPanel;
    public ConstraintLayout tournamentStatusView;
    public TextView tournamentStatusText;
    public SpinKitView tournamentSpinner;
    public FrameLayout accountContainer;
    public TextView infoText;
    public ChartBuilder chartBuilder;
    public ScrollView accountScroll;
    public PriceDataSeries<Date, Double> priceSeries;
    public RoundImageView avatarImage;
    public DataSeries<Date, Double> candleSeries;
    public TextView accountTypeText;
    public ConstraintLayout headerLayout;
    public TextView userNameText;
    public TextView authText;
    public ConstraintLayout contentLayout;
    public FrameLayout overlayFrame;
    public WebView webView;
    public ConstraintLayout footerLayout;
    public ImageView closeIcon;
    public FrameLayout chartFrame;
    public ImageView flagView;
    public ImageView logoView;
    public String currentUrl;
    public ServerTimeInfo serverTimeInfo;
    public ValueCallback<Uri[]> filePathCallback;
    public ImageView menuIcon;
    public Drawable avatarPlaceholder;
    public String currentTitle;
    public String currentTag;
    public LinearLayout bottomMenuLayout;
    public ImageView bottomArrowIcon;
    public ArrayList<IndicatorHolder> indicators;
    public LinearLayout indicatorContainer;
    public ChartState chartState = new ChartState();
    public int bottomMenuHeight = 0;
    public ArrayList<String> blackListedServers = new ArrayList<>();
    public ArrayList<OrderModel> openOrders = new ArrayList<>();
    public ArrayList<OpenOrder> annotationList = new ArrayList<>();
    public boolean assetListReceived = false;
    public long expirationDuration = 0L;
    public boolean chartReloading = false;

    public class ScaleListener extends ScaleGestureListener {
        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            // Scaling is flagged before the base listener handles the gesture start. On the
            // gesture end it is cleared only after the base listener has run.
            MainActivity.setScaling(MainActivity.this, true);
            return super.onScaleBegin(detector);
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            super.onScaleEnd(detector);
            MainActivity.setScaling(MainActivity.this, false);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pending delayed callbacks are cancelled first so none of them runs after the activity
        // has been paused.
        cancelDelayedCallbacks();
        EditText editText = amountInput;
        if (editText != null) {
            editText.clearFocus();
        }
        SocketClient socket = socketClient;
        if (socket != null) {
            socket.pause();
        }
        SeriesManager manager = seriesManager;
        if (manager != null) {
            manager.onPause();
        }
        // This flag makes the next onResume call restoreChart. The chart state is saved right
        // after it, before the socket is disconnected.
        chartReloading = true;
        saveChartState();
        disconnectSocket();
        stopAnimations();
    }

    @Override
    public void onResume() {
        super.onResume();
        WebViewLoginFragment.activityResumed = true;
        // The server blacklist is cleared on every resume, so servers excluded earlier are tried
        // again.
        blackListedServers = new ArrayList<>();
        // The chart is restored before connectSocket, so it is in place before the socket is
        // connected again.
        if (chartReloading) {
            restoreChart();
        }
        connectSocket();
        if (AppState.getInstance().needsReload) {
            // The flag is cleared before reloadChart runs, so a pending reload happens once.
            AppState.getInstance().needsReload = false;
            reloadChart();
        }
    }

    @Override
    public void setAxisFontSize(int size) {
        AppState.getInstance().axisFontSize = size;
        // The size is stored in state and persisted before the axis padding is recalculated, so
        // the padding uses the new size.
        AnalyticsUtils.putInt("chart_axis_font_size", size);
        updateAxesPadding();
    }

    public final void updateIndicators(DataSeries<Date, Double> series, int timeframe) {
        // The updating flag is held for the whole loop so other code can tell the indicator data
        // is in flux.
        chartState.updating = true;
        ArrayList<IndicatorHolder> list = this.indicators;
        if (list != null && !list.isEmpty()) {
            for (IndicatorHolder holder : this.indicators) {
                holder.updateCandles(series, timeframe);
            }
        }
        chartState.updating = false;
    }

    /**
     * Chart types 0 and 1 bind the indicator to the tick price series and draw it with a
     * PulseMarker line. Types 2–4 bind it to candles and draw an ordinary line. Any other chart
     * type adds nothing.
     */
    public final void initIndicatorType9(IndicatorHolder holder) {
        int type = chartType;
        if (type != 0 && type != 1) {
            if (type == 2 || type == 3 || type == 4) {
                holder.bindCandles(candleSeries);
                ChartSeries series = (ChartSeries) chartBuilder.newSeriesBuilder().xAxisId(holder.views.xAxisId)
                        .yAxisId(holder.views.yAxisId).dataSeries(holder.views.mainBuffer).build();
                series.setEnabled(true);
                series.setStrokeStyle(chartBuilder.newPenStyle().color(holder.config.color).antiAliasing(true)
                        .thickness(1.0F).build());
                // The built series is added to the chart on the UI thread, because this method may
                // be called from elsewhere.
                runOnUiThread(() -> addCandleIndicatorSeries(series));
            }
        } else {
            holder.bindPrices(priceSeries);
            ChartSeries series = new PulseMarker(160L);
            series.setXAxisId(holder.views.xAxisId);
            series.setYAxisId(holder.views.yAxisId);
            series.setDataSeries(holder.views.mainBuffer);
            series.setStrokeStyle(chartBuilder.newPenStyle().color(holder.config.color).antiAliasing(true)
                    .thickness(1.0F).build());
            runOnUiThread(() -> addLineIndicatorSeries(series));
        }
    }

    public void updateTradeValue(double value) {
        // Without trade settings the value is ignored and the order panel is not refreshed.
        if (AppState.getInstance().tradeSettings != null) {
            AppState.getInstance().tradeSettings.value = value;
            updateOrderPanel();
        }
    }

    public final void showNoTournaments() {
        tournamentStatusView.setVisibility(0);
        tournamentStatusText.setText(App.getInstance().getString(com.lorderex.broker.R.string.no_current_tournaments));
        tournamentSpinner.setVisibility(8);
        tournamentStatusView.setOnClickListener(null);
    }

    // Selects the saved asset from the received list, falling back to the first one.
    // Returns whether a fallback was used, or true on the first received list.
    public final boolean selectAssetFromList(Object... args) {
        boolean result = true;
        boolean usedFallback = false;
        // With no arguments the result is false and assetListReceived is left unchanged.
        if (args.length > 0) {
            ArrayList<OrderItem> list = ResponseParser.parseAssets(args[0].toString());
            if (!list.isEmpty()) {
                OrderCache.getInstance().setAssets(list);
                if (AppState.getInstance().selectedAsset != null) {
                    usedFallback = true;
                    for (OrderItem asset : list) {
                        if (asset.id == AppState.getInstance().selectedAsset.id) {
                            AnalyticsUtils.post(new OrderSelectedEvent(asset));
                            usedFallback = false;
                            break;
                        }
                    }
                    if (usedFallback) {
                        boolean found = false;
                        // If the saved asset's id is absent, a type 0 asset is looked up by its
                        // realId and any other type by its demoId. The saved selectedAsset itself
                        // is not replaced here; only a selection event is posted.
                        if (AppState.getInstance().selectedAsset.type == 0) {
                            // search by the real market id
                            for (OrderItem asset : list) {
                                if (asset.id == AppState.getInstance().selectedAsset.realId) {
                                    AnalyticsUtils.post(new OrderSelectedEvent(asset));
                                    found = true;
                                    break;
                                }
                            }
                        } else {
                            // search by the demo market id
                            for (OrderItem asset : list) {
                                if (asset.id == AppState.getInstance().selectedAsset.demoId) {
                                    AnalyticsUtils.post(new OrderSelectedEvent(asset));
                                    found = true;
                                    break;
                                }
                            }
                        }
                        if (!found) {
                            AnalyticsUtils.post(new OrderSelectedEvent(list.get(0)));
                        }
                    }
                } else {
                    AnalyticsUtils.post(new OrderSelectedEvent(list.get(0)));
                    usedFallback = true;
                }
                refreshAssetList();
                runOnUiThread(() -> updateBalanceText());
            }
            // The first response always returns true, even when its list was empty. Later
            // responses return whether a fallback selection was made, and false for an empty list.
            if (!assetListReceived) {
                assetListReceived = true;
            } else {
                result = usedFallback;
            }
        } else {
            result = false;
        }
        return result;
    }

    public final void updateIndicatorsWithSeries(PriceDataSeries<Date, Double> series, int timeframe) {
        chartState.updating = true;
        ArrayList<IndicatorHolder> list = this.indicators;
        if (list != null && !list.isEmpty()) {
            for (IndicatorHolder holder : this.indicators) {
                // Unlike updateIndicators, this path skips disabled indicators.
                if (!holder.config.disabled) {
                    holder.updatePrices(series, timeframe);
                }
            }
        }
        chartState.updating = false;
    }

    public final void refreshIndicators(boolean reset) {
        int count;
        // Timeframe 1 reads the tick price series; every other timeframe reads the candle series.
        // If the chosen series does not exist yet, the request is parked in chartState for a later
        // refresh.
        if (chartTimeframe == 1) {
            SeriesData series = this.priceSeries;
            if (series == null) {
                chartState.pendingReset = reset;
                chartState.refreshPending = true;
                return;
            }
            count = series.getCount();
        } else {
            SeriesData series = this.candleSeries;
            if (series == null) {
                chartState.pendingReset = reset;
                chartState.refreshPending = true;
                return;
            }
            count = series.getCount();
        }
        // not enough points yet: refresh later
        if (count <= 35) {
            chartState.pendingReset = reset;
            chartState.refreshPending = true;
            return;
        }
        chartState.updating = true;
        // If reset is false and indicators already exist, the existing holders are cleared and
        // reused. Otherwise holders and surfaces are rebuilt from the saved configs.
        if (!reset && this.indicators != null) {
            clearIndicators();
        } else {
            initIndicatorsWithSurfaces();
        }
        int panelCount = 0;
        ArrayList<IndicatorHolder> list = this.indicators;
        if (list != null && !list.isEmpty()) {
            for (IndicatorHolder holder : this.indicators) {
                // panelCount counts only the types that get their own panel (1, 3, 4, 5, 7, 8, 11,
                // 12). Types 2, 6, 9 and 10 never add to it.
                switch (holder.config.type) {
                    case 1:
                        // This type, like 7, 8, 11 and 12, is built only on candle timeframes. On
                        // the tick chart its buffers are emptied and its panel is taken out of the
                        // container.
                        if (chartTimeframe != 1) {
                            initIndicatorType1(holder);
                            panelCount++;
                        } else {
                            DataBuffer mainBuffer = holder.views.mainBuffer;
                            if (mainBuffer != null) {
                                mainBuffer.clear();
                            }
                            DataBuffer secondaryBuffer = holder.views.secondaryBuffer;
                            if (secondaryBuffer != null) {
                                secondaryBuffer.clear();
                            }
                            indicatorContainer.removeView(holder.views.panel);
                        }
                        break;
                    case 2:
                        initIndicatorType2(holder);
                        break;
                    case 3:
                        initIndicatorType3(holder);
                        panelCount++;
                        break;
                    case 4:
                        initIndicatorType4(holder);
                        panelCount++;
                        break;
                    case 5:
                        initIndicatorType5(holder);
                        panelCount++;
                        break;
                    case 6:
                        initIndicatorType6(holder);
                        break;
                    case 7:
                        if (chartTimeframe != 1) {
                            initIndicatorType7(holder);
                            panelCount++;
                        } else {
                            DataBuffer secondaryBuffer = holder.views.secondaryBuffer;
                            if (secondaryBuffer != null) {
                                secondaryBuffer.clear();
                            }
                            indicatorContainer.removeView(holder.views.panel);
                        }
                        break;
                    case 8:
                        if (chartTimeframe != 1) {
                            initIndicatorType8(holder);
                            panelCount++;
                        } else {
                            DataBuffer mainBuffer = holder.views.mainBuffer;
                            if (mainBuffer != null) {
                                mainBuffer.clear();
                            }
                            indicatorContainer.removeView(holder.views.panel);
                        }
                        break;
                    case 9:
                        initIndicatorType9(holder);
                        break;
                    case 10:
                        initIndicatorType10(holder);
                        break;
                    case 11:
                        if (chartTimeframe != 1) {
                            initIndicatorType11(holder);
                            panelCount++;
                        } else {
                            DataBuffer mainBuffer = holder.views.mainBuffer;
                            if (mainBuffer != null) {
                                mainBuffer.clear();
                            }
                            indicatorContainer.removeView(holder.views.panel);
                        }
                        break;
                    case 12:
                        if (chartTimeframe != 1) {
                            initIndicatorType12(holder);
                            panelCount++;
                        } else {
                            DataBuffer mainBuffer = holder.views.mainBuffer;
                            if (mainBuffer != null) {
                                mainBuffer.clear();
                            }
                            indicatorContainer.removeView(holder.views.panel);
                        }
                        break;
                    default:
                        break;
                }
            }
        }
        // The pending flag is cleared only after a full pass, so a deferred refresh stays pending
        // until enough data exists.
        this.chartState.refreshPending = false;
        // With no panels the panel area is hidden, so zero panels never leaves empty space.
        if (panelCount > 0) {
            showIndicatorPanels(panelCount);
        } else {
            hideIndicatorPanels();
        }
        this.chartState.updating = false;
        updateChartLayout(true);
    }

    public final void openDepositPage() {
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("toolbar", getString(com.lorderex.broker.R.string.top_up_your_account));
        intent.putExtra("money_webview", true);
        // The language path segment is added only when a language is set. The user's token and the
        // device go in the query string.
        intent.putExtra("url",
                "https://broker.example/" + (AppState.getInstance().language != null && !AppState.getInstance().language.isEmpty()
                        ? AppState.getInstance().language + "/" : "")
                + "cabinet/deposit-step-1?token=" + AppState.getInstance().user.token + "&device=android");
        startActivity(intent);
    }

    public final void hideTournamentPanel() {
        tournamentPanel.setVisibility(8);
    }

    public final void handleSettingsResponse(Object... args) {
        // Settings are replaced only when the response carries an argument. Otherwise the previous
        // settings stay in place.
        if (args.length > 0) {
            AppState.getInstance().settings = ResponseParser.parseSettings(args[0].toString());
        }
    }

    public final int getIndicatorsHeight() {
        int childCount = indicatorContainer.getChildCount();
        if (childCount <= 3) {
            // Both branches give 10 per child, e.g. 4 children give 40.
            return childCount * 10;
        }
        return childCount * 10;
    }

    public final void initIndicatorsWithSurfaces() {
        indicatorContainer.removeAllViews();
        indicatorLegend.removeAllViews();
        // Without saved configs the views are still emptied, but indicators keeps its previous
        // list.
        if (AppState.getInstance().indicatorConfigs == null) {
            return;
        }
        indicators = new ArrayList<>(AppState.getInstance().indicatorConfigs.size());
        for (IndicatorConfig config : AppState.getInstance().indicatorConfigs) {
            LinearLayout layout = null;
            IndicatorSurface surface;
            // Configs flagged onMainChart get fresh price and volume series and are tied to
            // indicatorContainer. All others are created with no layout.
            if (config.onMainChart) {
                layout = indicatorContainer;
                surface = createMainIndicatorSurface(config,
                        (PriceDataSeries) ((SeriesFactory.PriceSeriesBuilder) chartBuilder.newPriceSeries(Date.class, Double.class).defaults()).build(),
                        (VolumeDataSeries) ((SeriesFactory.VolumeSeriesBuilder) chartBuilder.newVolumeSeries(Date.class, Double.class).defaults()).build(), -1);
            } else {
                surface = createIndicatorSurface(config);
            }
            // A config whose surface cannot be created is skipped. The holder list can therefore
            // be shorter than the config list.
            if (surface == null) {
                Logger.e("initIndicatorsWithSurfaces surface == null");
                continue;
            }
            indicators.add(new IndicatorHolder(config, surface, layout));
        }
        LinearLayout layout = indicatorLegend;
        // The legend is hidden whenever no legend entries exist.
        layout.setVisibility(layout.getChildCount() == 0 ? 8 : 0);
    }

    public final void showAccountMenu() {
        if (accountContainer == null) {
            // The account menu views are inflated lazily, only on first use.
            inflateAccountMenu();
        }
        int type = AppState.getInstance().user.type;
        String name = "";
        // Account type 0 is shown as the real account, 1 as demo and 2 as tournament. Any other
        // value clears the label.
        if (type != 0) {
            if (type != 1) {
                if (type != 2) {
                    accountTypeText.setText("");
                } else {
                    String title = AppState.getInstance().currentTournament != null ? AppState.getInstance().currentTournament.name
                            : App.getInstance().getString(com.lorderex.broker.R.string.tournament);
                    accountTypeText.setText(title);
                    accountTypeText.setTextColor(ContextUtils.getColor(this, com.lorderex.broker.R.color.tournament_acc_text_color));
                }
            } else {
                accountTypeText.setText(getString(com.lorderex.broker.R.string.demo_account));
                accountTypeText.setTextColor(ContextUtils.getColor(this, com.lorderex.broker.R.color.demo_acc_text_color));
            }
        } else {
            accountTypeText.setText(getString(com.lorderex.broker.R.string.real_account));
            accountTypeText.setTextColor(ContextUtils.getColor(this, com.lorderex.broker.R.color.real_acc_text_color));
        }
        if (AppState.getInstance().user.isLoginOnReal) {
            authText.setText(getString(com.lorderex.broker.R.string.logout));
        } else {
            authText.setText(getString(com.lorderex.broker.R.string.registration));
        }
        if (AppState.getInstance().profile != null) {
            name = AppState.getInstance().profile.firstName + " " + AppState.getInstance().profile.lastName;
        }
        // When the profile is missing or both name parts are empty, the name is "" or " ". Both
        // are at most one character long, so "unknown user" is shown.
        if (name.length() <= 1) {
            userNameText.setText(getString(com.lorderex.broker.R.string.unknown_user));
        } else {
            userNameText.setText(name);
        }
        updateAccountBalances(this);
        ViewUtils.setVisible(accountContainer, true);
        accountScroll.post(() -> scrollAccountMenuToTop());
        // The avatar is reloaded only after it has changed, and the flag is cleared first. Memory
        // and network caching are both bypassed so the new image replaces the old one at the same
        // path.
        if (AppState.getInstance().avatarChanged && AppState.getInstance().profile != null) {
            AppState.getInstance().avatarChanged = false;
            Drawable drawable = ContextUtils.getDrawable(this, com.lorderex.broker.R.drawable.user_default_avatar);
            com.squareup.picasso.m.g().j("https://broker.example".concat(String.valueOf(AppState.getInstance().profile.avatarPath))).i(drawable)
                    .c(drawable).h(k.NO_CACHE).g(j.NO_CACHE).e(avatarImage);
        }
    }

    public final void showTournamentsLoading() {
        tournamentStatusView.setVisibility(0);
        tournamentStatusText.setText(App.getInstance().getString(com.lorderex.broker.R.string.loading));
        tournamentSpinner.setVisibility(0);
        tournamentStatusView.setOnClickListener(null);
    }

    public final void handleOpenOrders(Object... args) {
        if (args.length > 0) {
            if (AppState.getInstance().selectedAsset == null) {
                AppState.getInstance().selectedAsset = AnalyticsUtils.getSelectedAsset();
            }
            // Existing order annotations for the selected asset are removed before the response is
            // parsed. A null parse result returns after that removal and keeps the previous
            // openOrders.
            if (AppState.getInstance().selectedAsset != null) {
                chartSurface.getAnnotations().removeAll(getOrderAnnotations(AppState.getInstance().selectedAsset.symbol,
                        AppState.getInstance().user.type, AppState.getInstance().currentTournament));
            }
            // A tournament id is passed to the parser only for tournament accounts with a current
            // tournament. For every other account it is null.
            Integer tournamentId = AppState.getInstance().user.type == 2 && AppState.getInstance().currentTournament != null
                    ? Integer.valueOf(AppState.getInstance().currentTournament.id) : null;
            ArrayList<OrderModel> list = ResponseParser.parseOpenOrders(args[0].toString(), tournamentId);
            if (list == null) {
                return;
            }
            openOrders = list;
            // The orders list is redrawn only while its container is visible.
            if (annotationManager != null && NetworkUtils.isVisible(ordersContainer)) {
                runOnUiThread(() -> refreshOrdersList());
            }
            int size = list.size();
            ArrayList<OrderModel> newOrders = new ArrayList<>();
            for (int index = 0; index < size; index++) {
                OrderModel order = list.get(index);
                // While the user is on a tournament account, orders reported with account type 0
                // are also drawn. Otherwise the order's account type must equal the user's.
                boolean tournamentOrder = order.accountType == 0 && AppState.getInstance().user.type == 2;
                if ((order.accountType == AppState.getInstance().user.type || tournamentOrder)
                        && order.asset.equals(AppState.getInstance().selectedAsset.symbol)) {
                    // only orders that have no annotation yet
                    boolean isNew = true;
                    try {
                        for (OpenOrder openOrder : annotationList) {
                            if (order.id.equals(openOrder.id)) {
                                isNew = false;
                                break;
                            }
                        }
                    } catch (ConcurrentModificationException e) {
                        e.printStackTrace();
                    }
                    if (isNew) {
                        newOrders.add(order);
                    }
                }
            }
            for (OrderModel order : newOrders) {
                ChartMarkerView openMarker = createOpenMarker(order.direction);
                int timeframe = chartTimeframe;
                long openTime;
                // Timeframe 1 is the tick chart, where the exact open time is used.
                if (timeframe == 1) {
                    openTime = order.openTime;
                } else {
                    long time = order.openTime;
                    // On candle charts the open marker is snapped to the start of its candle. With
                    // a 60 s timeframe and an open time of 1000125500 ms, 1000125500 % 60000 =
                    // 45500, so the marker goes to 1000080000. The close marker below keeps the
                    // exact close time.
                    openTime = time - time % (timeframe * 1000);
                }
                openMarker.setX1(openTime);
                openMarker.setY1(order.openPrice);
                // Tournament accounts (type 2) show a separate currency sign. All other accounts
                // show "$".
                String currency = AppState.getInstance().user.type == 2 ? "\u0554" : "$";
                ((TextView) openMarker.findViewById(com.lorderex.broker.R.id.bet_value))
                        .setText(currency + " " + String.format(Locale.US, "%.2f", Double.valueOf(order.amount)));
                ChartMarkerView closeMarker = createCloseMarker(order.direction);
                closeMarker.setX1(order.closeTime);
                closeMarker.setY1(order.openPrice);
                int color = order.direction == 0 ? ContextUtils.getColor(this, com.lorderex.broker.R.color.color_chart_annotation_green)
                        : ContextUtils.getColor(this, com.lorderex.broker.R.color.color_chart_annotation_red);
                SeriesInfo line = (SeriesInfo) ((MarkerSet.LineBuilder) ((MarkerSet.LineBuilder) chartBuilder.newLineAnnotation()
                        .xAxisId("x_main").yAxisId("y_main").anchorMode(1).stroke(1.0F, color).editable(false))
                        .coordinates(openTime, order.openPrice, order.closeTime, order.openPrice)).build();
                // The order is recorded in annotationList immediately, before the chart draws it.
                // A following response will therefore find its id and skip it.
                annotationList.add(new OpenOrder(order.id, order.accountType, order.asset, order.closeTime, order.payout,
                        openMarker, line, closeMarker));
                // The annotations are attached through runWithSurface, not added directly to the
                // surface here.
                ChartUtils.runWithSurface(chartSurface, () -> addOrderAnnotations(openMarker, line, closeMarker));
            }
        }
    }

    public final void showBottomMenu() {
        // Returning early when the menu is already visible keeps the expand animation from
        // restarting.
        if (NetworkUtils.isVisible(bottomMenuLayout)) {
            return;
        }
        bottomArrowIcon.setImageDrawable(ContextUtils.getDrawable(this, com.lorderex.broker.R.drawable.arrow_up_menu_light_white));
        bottomMenuLayout.setVisibility(0);
        // The menu expands from 0 to bottomMenuHeight over 280 ms. That height starts at 0, so it
        // must be set beforehand for the menu to open.
        Animation animation = new ExpandAnimation(bottomMenuLayout, 0, bottomMenuHeight);
        animation.setDuration(280L);
        bottomMenuLayout.startAnimation(animation);
    }

    public final void showLogoutConfirm() {
        findViewById(com.lorderex.broker.R.id.stub_confirm_logout_overlay).setVisibility(0);
        (logoutOverlay = (FrameLayout) findViewById(com.lorderex.broker.R.id.logout_confirm_overlay))
                .setOnClickListener(view -> onLogoutOverlayClick(view));
        findViewById(com.lorderex.broker.R.id.logout_btn_ok).setOnClickListener(view -> onLogoutConfirmClick(view));
        findViewById(com.lorderex.broker.R.id.logout_btn_cancel).setOnClickListener(view -> onLogoutCancelClick(view));
    }

    public final void openOrder(int direction, Double amount) {
        if (AppState.getInstance().selectedAsset == null) {
            AppState.getInstance().selectedAsset = AnalyticsUtils.getSelectedAsset();
        }
        if (AppState.getInstance().selectedAsset != null && amount != null) {
            playSound("sound_open_order");
            // The request id is the current wall-clock time in milliseconds plus a random 0–999.
            // Two orders opened in the same millisecond are therefore unlikely to share an id.
            long requestId = Calendar.getInstance().getTimeInMillis() + new Random().nextInt(1000);
            // Locale.US forces two decimals with a dot whatever the device locale is, e.g. 12.5
            // becomes "12.50". That string is inserted into the JSON as a number.
            String formattedAmount = String.format(Locale.US, "%.2f", amount);
            if (AppState.getInstance().expirationMode == 2) {
                // In mode 2 the expiration is a duration in milliseconds, truncated to whole
                // seconds. For example, 90500 ms sends 90. Anything under 1000 ms gives 0, and
                // then no order is sent.
                long seconds = expirationDuration / 1000L;
                if (seconds > 0L) {
                    sendOpenOrder(direction, seconds, requestId, formattedAmount, AppState.getInstance().selectedAsset.symbol);
                }
            } else {
                // The other modes send an absolute expiration time together with the server clock
                // offset. Until the server time info has arrived, opening an order does nothing.
                if (serverTimeInfo == null) {
                    return;
                }
                sendTimedOrder(direction, AppState.getInstance().expirationTime, requestId, formattedAmount,
                        AppState.getInstance().selectedAsset.symbol, serverTimeInfo.offset);
            }
        }
    }

    public final void showTournamentsError() {
        tournamentStatusView.setVisibility(0);
        tournamentStatusText.setText(App.getInstance().getString(com.lorderex.broker.R.string.connection_error));
        tournamentSpinner.setVisibility(8);
        // Only the error state makes the status view clickable. The loading and empty states set
        // the listener to null, so an earlier handler does not stay active.
        tournamentStatusView.setOnClickListener(view -> onTournamentStatusClick(view));
    }

    public final void sendOpenOrder(int direction, long expiration, long requestId, String amount, String asset) {
        // The close time is converted to server time before the tournament check. The check itself
        // compares the unconverted expiration with the tournament's end time.
        long closeAt = ServerTimeUtils.getInstance().toServerTime(expiration);
        // the order must expire before the current tournament ends
        if (AppState.getInstance().user.type == 2 && AppState.getInstance().currentTournament != null
                && expiration > AppState.getInstance().currentTournament.endTime) {
            // The toast must be shown on the UI thread. No order is emitted in this case.
            runOnUiThread(() -> showIncorrectExpirationToast());
            return;
        }
        // The request is assembled as JSON text by concatenation. The amount goes in unquoted as a
        // number, so it must already use a dot as the decimal separator. The asset is placed
        // inside quotes as given.
        String request = "{\"command\":" + direction + ",\"optionType\":100,\"closeAt\":" + closeAt + ",\"requestId\":" + requestId
                + ",\"amount\":" + amount + ",\"asset\":\"" + asset + "\"}";
        socketClient.emit("openOrder", request);
    }
}
