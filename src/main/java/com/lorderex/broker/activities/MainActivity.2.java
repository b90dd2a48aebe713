package com.lorderex.broker.activities;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.ValueCallback;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import com.lorderex.broker.App;
import com.lorderex.broker.R;
import com.ixvevio.charting.visuals.IxveVioSurface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

import unnamed.a7;
import unnamed.AnalyticsUtils;
import unnamed.AnnotationInfo;
import unnamed.AppState;
import unnamed.AssetAdapter;
import unnamed.BaseActivity;
import unnamed.ChartHolder;
import unnamed.da;
import unnamed.dd;
import unnamed.di0;
import unnamed.ds;
import unnamed.hg;
import unnamed.hh0;
import unnamed.j1;
import unnamed.jf0;
import unnamed.Logger;
import unnamed.ne1;
import unnamed.NetworkUtils;
import unnamed.of;
import unnamed.og;
import unnamed.OpenOrder;
import unnamed.OrderCloseResult;
import unnamed.OrdersAdapter;
import unnamed.QuoteItem;
import unnamed.qu0;
import unnamed.r5;
import unnamed.r7;
import unnamed.rk0;
import unnamed.s10;
import unnamed.SeriesManager;
import unnamed.ServerTime;
import unnamed.StringParser;
import unnamed.sw;
import unnamed.ta;
import unnamed.tl;
import unnamed.tw;
import unnamed.ua;
import unnamed.ViewUtils;
import unnamed.vu;
import unnamed.w71;
import unnamed.wa1;
import unnamed.wl;
import unnamed.zi;
import unnamed.zv;

public class MainActivity extends BaseActivity implements sw, zv, tw {
    /**
     * These three flags are static, so every MainActivity instance shares them. They start true
     * and are rewritten on each visible-range change, then read by updateScrollButton.
     */
    public static boolean rangeEndsAfterNow = true;
    public static boolean rangeStartsBeforeNow = true;
    public static boolean showsLatestData = true;
    public IxveVioSurface chartSurface;
    public AssetAdapter assetAdapter;
    public ArrayList<QuoteItem> quoteList;
    public r7 expireAnnotation;
    public SeriesManager seriesManager;
    public OrdersAdapter annotationManager;
    public s10 horizontalLine;
    public of blinkingPoint;
    public of closeAnnotation;
    public TextView clockText;
    public FrameLayout gateOverlay;
    public TextView emptyListText;
    public wa1 bidAnnotation;
    public TextView tournamentFinishedTitle;
    public of profitAnnotation;
    public TextView profitValueText;
    public TextView forecastValue;
    public ImageView forecastArrow;
    public int chartTimeframe;
    public int chartType;
    public og dateAxis;
    public long lastUpdateTime;
    public TextView infoText;
    public qu0 chartBuilder;
    public ScrollView contentScroll;
    public ne1<Date, Double> priceSeries;
    public di0<Date, Double> candleSeries;
    public TextView subtitleText;
    public LinearLayout infoLayout;
    public ImageView rotateButton;
    public ImageView soundButton;
    public ImageView chartScrollIcon;
    public TextView assetNameText;
    public String pendingUrl;
    public ServerTime serverTime;
    public ValueCallback<Uri[]> filePathCallback2;
    public ImageView menuIcon;
    public Drawable placeholderDrawable;
    public String currentAssetName;
    public LinearLayout bottomMenuLayout;
    public ArrayList<OpenOrder> openOrders = new ArrayList<>();
    public ArrayList<AnnotationInfo> annotationList = new ArrayList<>();
    public boolean historyPending = false;
    /**
     * Stays -1 until the first visible-range change computes a real viewport end.
     */
    public long viewportEnd = -1L;
    public boolean autoScroll = true;
    public boolean historyLoaded = false;
    public boolean chartReady = false;
    public long lastViewportTime = 0L;
    public double lastPrice = 0.0;

    // Pinch zoom that reports the scaling state to the activity while the gesture runs.
    public class ChartScaleModifier extends rk0 {
        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            // Scaling is flagged before the base handling runs and cleared only after onScaleEnd's
            // base handling, so the activity sees the whole gesture as scaling.
            MainActivity.setScaling(MainActivity.this, true);
            return super.onScaleBegin(detector);
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            super.onScaleEnd(detector);
            MainActivity.setScaling(MainActivity.this, false);
        }
    }

    private void onLayoutToggleClick(View view) {
        if (NetworkUtils.isVisible(bottomMenuLayout)) {
            hideBottomMenu(true);
        } else {
            expandMenu();
        }
    }

    private void onTimeframe120Click(View view) {
        // Expiration is given in seconds; 2 * 60 = 120.
        setExpirationTime(2 * 60);
    }

    private void onConnectionStatusEvent(Object[] args) {
        stopLoading();
        // A missing argument counts as disconnected rather than being ignored.
        if (args.length > 0) {
            updateConnectionStatus(StringParser.parseBoolean(args[0].toString()));
        } else {
            updateConnectionStatus(false);
        }
    }

    private void reapplyChartType() {
        applyChartType(chartType);
        redrawChart();
        updateAnnotations();
    }

    // Static accessors for the activity's state.
    public static ArrayList setQuoteList(MainActivity activity, ArrayList list) {
        activity.quoteList = list;
        return list;
    }

    private void onShowIndicatorsClick(View view) {
        showIndicators(true);
    }

    private void onAnalyticsClick(View view) {
        setSideMenuOpen(false);
        NetworkUtils.openApp(this, "com.lorderex.analyticsplatform");
    }

    private void onTimeframe180Click(View view) {
        setExpirationTime(3 * 60);
    }

    private void onReloadEvent(Object[] args) {
        reloadData();
    }

    private void showForecast(Double upPercent) {
        // The up percentage is shown as-is when above 50. Otherwise its complement is shown with
        // the down arrow, e.g. 30.0 shows "70%". Exactly 50 falls to the down branch. "%.0f"
        // rounds, so 66.6 shows "67%".
        if (upPercent > 50.0) {
            forecastValue.setText(String.format(Locale.US, "%.0f", upPercent) + "%");
            forecastArrow.setImageDrawable(dd.e(this, R.drawable.ic_forecast_arrow_up_green));
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.appears_from_bottom);
            forecastArrow.startAnimation(animation);
        } else {
            forecastValue.setText(String.format(Locale.US, "%.0f", Double.valueOf(100.0 - upPercent.doubleValue())) + "%");
            forecastArrow.setImageDrawable(dd.e(this, R.drawable.ic_forecast_arrow_down_red));
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.appears_from_top);
            forecastArrow.startAnimation(animation);
        }
    }

    public static TextView getInfoText(MainActivity activity) {
        return activity.infoText;
    }

    private void onCurrencyTabClick(View view) {
        highlightAssetCategory("currency");
    }

    private void onSignalsClick(View view) {
        setSideMenuOpen(false);
        NetworkUtils.openApp(this, "com.lorderex.signalsplatform");
    }

    private void onTimeframe300Click(View view) {
        setExpirationTime(5 * 60);
    }

    private void onPeriodHistoryEvent(Object[] args) {
        onPeriodHistoryLoaded(args);
    }

    private void showIncorrectExpirationToast() {
        Toast.makeText(this, getString(R.string.incorrect_expiration_time), Toast.LENGTH_LONG).show();
    }

    public static void applyProgressVisible(MainActivity activity, boolean visible) {
        activity.setProgressVisible(visible);
    }

    private void onCryptoTabClick(View view) {
        highlightAssetCategory("cryptocurrency");
    }

    private void onStrategiesClick(View view) {
        setSideMenuOpen(false);
        NetworkUtils.openApp(this, "com.lorderex.strategiesplatform");
    }

    private void onTimeframe600Click(View view) {
        setExpirationTime(10 * 60);
    }

    private void onAssetsUpdateEvent(Object[] args) {
        // Resubscribes only when handleAssetsUpdate returns true. If no asset is selected, the
        // stored one is loaded. The result is checked again rather than assumed non-null.
        if (handleAssetsUpdate(args)) {
            if (AppState.getInstance().currentAsset == null) {
                Logger.log("Socket on update assets - Asset is null");
                AppState.getInstance().currentAsset = AnalyticsUtils.loadAsset();
            }
            if (AppState.getInstance().currentAsset != null) {
                subscribeToAsset(AppState.getInstance().currentAsset.symbol, chartTimeframe);
            }
        }
    }

    private void runChartStateRefresh() {
        refreshChartState();
    }

    public static void applyHideBottomMenu(MainActivity activity, boolean animate) {
        activity.hideBottomMenu(animate);
    }

    private void onCommodityTabClick(View view) {
        highlightAssetCategory("commodity");
    }

    private void onWithdrawalClick(View view) {
        setSideMenuOpen(false);
        if (AppState.getInstance().user != null) {
            // Only a real-account login opens the withdrawal page; any other login opens the
            // account panel instead. For example, language "de" gives a "de/" path segment, while
            // blank or "en" gives none.
            if (AppState.getInstance().user.isLoginOnReal) {
                Intent intent = new Intent(this, WebViewActivity.class);
                intent.putExtra("toolbar", getString(R.string.withdrawal));
                intent.putExtra("money_webview", true);
                // Non-English languages get their own path prefix.
                intent.putExtra("url", "https://broker.example/" +
                        (AppState.getInstance().language != null && !AppState.getInstance().language.trim().isEmpty()
                        && !AppState.getInstance().language.equals("en") ? AppState.getInstance().language.trim() + "/" : "")
                        + "cabinet/withdrawal?token=" + AppState.getInstance().user.token + "&device=android");
                startActivity(intent);
            } else {
                updateAccountPanel(false);
            }
        }
    }

    private void onTimeframe900Click(View view) {
        setExpirationTime(15 * 60);
    }

    private void onClosedDealsEvent(Object[] args) {
        onClosedDealsUpdate(args);
    }

    private void showErrorToast() {
        Toast.makeText(this, getString(R.string.error), Toast.LENGTH_LONG).show();
    }

    public static ValueCallback getFilePathCallback(MainActivity activity) {
        return activity.filePathCallback2;
    }

    private void onStockTabClick(View view) {
        highlightAssetCategory("stock");
    }

    private void onTradingHistoryClick(View view) {
        showTradingHistory();
    }

    private void onTimeframe1800Click(View view) {
        setExpirationTime(30 * 60);
    }

    private void onBalanceEvent(Object[] args) {
        onBalanceUpdate(args);
    }

    private void addOrderAnnotations(of first, s10 line, of second) {
        Collections.addAll(chartSurface.getAnnotations(), new j1[]{first, line, second});
    }

    public static ValueCallback setFilePathCallback(MainActivity activity, ValueCallback callback) {
        activity.filePathCallback2 = callback;
        return callback;
    }

    private void onIndexTabClick(View view) {
        highlightAssetCategory("index");
    }

    private void onSettingsClick(View view) {
        openSettings();
    }

    private void onTimeframe3600Click(View view) {
        setExpirationTime(60 * 60);
    }

    private void onOpenedDealsEvent(Object[] args) {
        onOpenedDealsUpdate(args);
    }

    private void updateSeriesTime() {
        // Milliseconds become whole seconds by integer division, e.g. 90500 ms gives 90.
        seriesManager.updateServerTime(serverTime.millis / 1000L);
    }

    public static String getPendingUrl(MainActivity activity) {
        return activity.pendingUrl;
    }

    private void handleRangeAfterNow() {
        showFutureRangeState();
    }

    private void onSupportClick(View view) {
        setSideMenuOpen(false);
        if (AppState.getInstance().user != null) {
            Intent intent = new Intent(this, WebViewActivity.class);
            intent.putExtra("toolbar", getString(R.string.support));
            // Unlike the withdrawal URL, this path always has a language segment, with blank or
            // null falling back to "en".
            intent.putExtra("url", "https://broker.example/" +
                    (AppState.getInstance().language != null && !AppState.getInstance().language.trim().isEmpty()
                    ? AppState.getInstance().language.trim() : "en")
                    + "/cabinet/support/view/?mobile=1&token=" + AppState.getInstance().user.token + "&device=android");
            startActivity(intent);
        }
    }

    private void onTimeframe14400Click(View view) {
        setExpirationTime(4 * 60 * 60);
    }

    private void onOrderFailedEvent(Object[] args) {
        onOrderFailed(args);
    }

    private void onPriceUpdate(double first, double second) {
        updateChartState(false);
        updatePriceLines(first, second);
        // chartMode 2 selects the candle update; every other value uses the line chart.
        if (AppState.getInstance().chartMode == 2) {
            updateCandleChart();
        } else {
            updateLineChart();
        }
    }

    public static String setPendingUrl(MainActivity activity, String url) {
        activity.pendingUrl = url;
        return url;
    }

    private void handleRangeIncludesNow() {
        showCurrentRangeState();
    }

    private void onRefreshClick(View view) {
        setMenuPopupVisible(false);
        reloadData();
    }

    private void onTimeframe86400Click(View view) {
        setExpirationTime(24 * 60 * 60);
    }

    private void onOpenOrderEvent(Object[] args) {
        onOpenOrderSuccess(args);
    }

    private void setEmptyListVisibility(int visibility) {
        emptyListText.setVisibility(visibility);
        // The annotation manager is refreshed after every visibility change of the empty-list
        // text.
        annotationManager.refresh();
    }

    public static LinearLayout getBottomMenuLayout(MainActivity activity) {
        return activity.bottomMenuLayout;
    }

    private void updateScrollButton() {
        // && binds tighter than ||. The button shows when the range starts before now without
        // ending after it, or whenever showsLatestData is false.
        if (rangeStartsBeforeNow && !rangeEndsAfterNow || !showsLatestData) {
            showScrollToLatestButton();
        } else {
            hideScrollToLatestButton();
        }
    }

    private void onRotationToggleClick(View view) {
        // The stored preference defaults to true when absent, and the toggled value is written
        // back before use.
        boolean rotationEnabled = !App.getPreferences().getBoolean("rotation", true);
        AnalyticsUtils.putBoolean("rotation", rotationEnabled);
        rotateButton.setImageDrawable(dd.e(this,
                rotationEnabled ? R.drawable.ic_screen_rotate_enabled : R.drawable.ic_screen_rotate_disabled));
        // 2 and 14 are Android's SCREEN_ORIENTATION_USER and SCREEN_ORIENTATION_LOCKED, so
        // disabling rotation freezes the current orientation.
        setRequestedOrientation(rotationEnabled ? 2 : 14);
    }

    private void onLiveChartClick(View view) {
        setAccountPopupVisible(true);
    }

    private void onAuthEvent(Object[] args) {
        onAuthSuccess(args);
    }

    private void onAnnotationProfitClick(View view) {
        chartSurface.getAnnotations().remove(profitAnnotation);
    }

    // Loads older history when scrolled past the first point and tracks where the visible range sits.
    private void onVisibleRangeChanged(ds axis, vu oldRange, vu newRange, boolean isAnimating) {
        // The line series is used when it holds data; otherwise the candle series is used. If
        // neither has data, nothing is tracked.
        boolean usePriceSeries = priceSeries != null && priceSeries.V3() && priceSeries.v() != null;
        if (!usePriceSeries) {
            if (candleSeries == null || !candleSeries.V3() || candleSeries.v() == null) {
                return;
            }
        }
        // historyPending blocks further requests while one is outstanding. It is set here and
        // never cleared by this method. The method returns early, so the viewport is not
        // recomputed on the scroll that triggers loading.
        if (!historyPending && (usePriceSeries && newRange.w3().compareTo(priceSeries.v().w3()) < 0
                || !usePriceSeries && newRange.w3().compareTo(candleSeries.v().w3()) < 0)) {
            historyPending = true;
            loadMoreHistory();
            return;
        }
        Date rangeSize = (Date) newRange.c0();
        long time;
        if (usePriceSeries) {
            time = ((Date) priceSeries.v().b4()).getTime();
        } else {
            time = ((Date) candleSeries.v().b4()).getTime();
        }
        // The viewport end is based on the latest of: the series' last point, lastViewportTime,
        // and any annotation time.
        if (lastViewportTime > time) {
            time = lastViewportTime;
        }
        // A snapshot of annotationList is iterated, so changes to the list during the loop don't
        // disturb it. Null entries are logged and skipped.
        for (AnnotationInfo annotation : new ArrayList<>(annotationList)) {
            if (annotation == null) {
                Logger.log("initChart annotation is null for some reason");
                continue;
            }
            if (annotation.time > time) {
                time = annotation.time;
            }
        }
        // The window is one minute (60000 ms) before the latest time found above.
        showsLatestData = chartSurface.getXAxes().g1("x_main").s2().b4().compareTo(new Date(time - 60000L)) > 0;
        // Leaves 40% of the visible span as space past the latest time. A 10-minute span (600000
        // ms) puts viewportEnd 240000 ms after it.
        viewportEnd = time + (long) (rangeSize.getTime() * 0.4);
        dateAxis.A2(new Date(0L), new Date(viewportEnd));
        if (chartSurface.getXAxes().g1("x_main").s2().w3().compareTo(new Date(serverTime.millis)) > 0) {
            // UI work goes through runOnUiThread so it reaches the main thread whatever thread
            // delivers this callback.
            runOnUiThread(() -> handleRangeAfterNow());
        } else {
            runOnUiThread(() -> handleRangeIncludesNow());
        }
        rangeEndsAfterNow = chartSurface.getXAxes().g1("x_main").s2().b4().compareTo(new Date(serverTime.millis)) > 0;
        rangeStartsBeforeNow = chartSurface.getXAxes().g1("x_main").s2().w3().compareTo(new Date(serverTime.millis)) < 0;
        // Once set by the earlier check, showsLatestData stays true here; the range flags can only
        // turn it on.
        showsLatestData = showsLatestData || !rangeEndsAfterNow && rangeStartsBeforeNow;
        runOnUiThread(() -> updateScrollButton());
    }

    private void onSoundToggleClick(View view) {
        AppState.getInstance().soundEnabled = !AppState.getInstance().soundEnabled;
        AnalyticsUtils.putBoolean("sound_ringtones", AppState.getInstance().soundEnabled);
        soundButton.setImageDrawable(dd.e(this,
                AppState.getInstance().soundEnabled ? R.drawable.ic_sound_on : R.drawable.ic_sound_off));
    }

    private void onAccountClick(View view) {
        // A non-real login is sent to the login prompt before any account switch.
        if (!AppState.getInstance().user.isLoginOnReal) {
            setAccountPopupVisible(false);
            showLoginPrompt();
            return;
        }
        // Switching away from a non-zero type re-authenticates. sendAuth reads user.type after
        // clearTournamentToken, so that order must be kept. If type is already 0, only the popup
        // is shown.
        if (AppState.getInstance().user.type != 0) {
            AppState.getInstance().user.clearTournamentToken(0);
            resetTradingState();
            sendAuth(AppState.getInstance().user.type);
            AnalyticsUtils.saveUser(AppState.getInstance().user);
            refreshAccountData();
            setAccountPopupVisible(false);
        } else {
            setAccountPopupVisible(true);
        }
    }

    private void onSignalsEvent(Object[] args) {
        onSignalsUpdate(args);
    }

    private void showOrderProfit(String profitText, int color, OrderCloseResult result) {
        // The profit annotation is added once and then only moved.
        if (!chartSurface.getAnnotations().contains(profitAnnotation)) {
            Collections.addAll(chartSurface.getAnnotations(), new of[]{profitAnnotation});
        }
        if (profitValueText == null) {
            // The views are looked up lazily, and the click listener is attached only on the first
            // successful lookup. If profit_value is absent, the method returns before the order's
            // annotations are removed and before the sound plays.
            if ((profitValueText = (TextView) findViewById(R.id.profit_value)) == null) {
                return;
            }
            FrameLayout profitBox = (FrameLayout) findViewById(R.id.annotation_profit_box);
            if (profitBox != null) {
                profitBox.setOnClickListener(v -> onAnnotationProfitClick(v));
            }
        }
        profitValueText.setText(profitText);
        profitValueText.setTextColor(color);
        profitAnnotation.setX1(result.closeTime);
        profitAnnotation.setY1(result.closePrice);
        // Removes the closed order's own annotations, leaving the profit marker in their place.
        chartSurface.getAnnotations().removeAll(findAnnotationsByIds(result.annotationIds));
        playSound("sound_close_order");
    }

    private void onChartInitialized() {
        updateChartState(true);
        setChartControlsEnabled(true);
        chartReady = true;
    }

    private void onOpenOrdersClick(View view) {
        showOpenOrders();
    }

    private void onDemoClick(View view) {
        // Mirrors onAccountClick for type 1: switch and re-authenticate only when not already on
        // it.
        if (AppState.getInstance().user.type != 1) {
            AppState.getInstance().user.clearTournamentToken(1);
            resetTradingState();
            sendAuth(AppState.getInstance().user.type);
            AnalyticsUtils.saveUser(AppState.getInstance().user);
            refreshAccountData();
            setAccountPopupVisible(false);
        } else {
            setAccountPopupVisible(true);
        }
    }

    private void onHistoryEvent(Object[] args) {
        onHistoryUpdate(args);
    }

    private void onTournamentSwitchClick(View view) {
        AppState.getInstance().user.clearTournamentToken(0);
        resetTradingState();
        sendAuth(AppState.getInstance().user.type);
        AnalyticsUtils.saveUser(AppState.getInstance().user);
        ViewUtils.changeVisibility(gateOverlay, true);
        refreshAccountData();
    }

    private void initChartAxes(hg xAxis, hh0 yAxis) {
        Collections.addAll(chartSurface.getXAxes(), new hg[]{xAxis});
        Collections.addAll(chartSurface.getYAxes(), new hh0[]{yAxis});
        // The "x_main" id must match the axis looked up in onVisibleRangeChanged and
        // updateScrollButton.
        chartSurface.getXAxes().g1("x_main").r0(dateAxis);
        Collections.addAll(chartSurface.getAnnotations(),
                new j1[]{horizontalLine, blinkingPoint, expireAnnotation, bidAnnotation, closeAnnotation});
        rk0 scaleListener = new ChartScaleModifier();
        zi direction = zi.XDirection;
        scaleListener.h0(direction);
        scaleListener.i0(1.0F);
        // Panning and pinch scaling are both restricted to the X direction.
        Collections.addAll(chartSurface.getChartModifiers(),
                new da[]{((jf0.c) chartBuilder.m().d().c(true).g(direction).f(ua.VisibleRangeLimit).e(ta.ClipAtMax).a().c().c(true))
                .e(r5.a.Pan).a().a(), scaleListener});
        // The expire-time view is looked up once and reused.
        if (clockText == null) {
            clockText = (TextView) findViewById(R.id.annotation_expire_time_value);
        }
        updateExpireAnnotation();
        pulseAnimation((ImageView) findViewById(R.id.annotation_image_line), 0.6F);
        applyTimeframe(chartTimeframe);
        // Despite its name, this value is used as a span. The initial viewport end is last point +
        // 0.4 × span, as in onVisibleRangeChanged.
        Date latest = (Date) chartSurface.getXAxes().g1("x_main").s2().c0();
        if (priceSeries != null && priceSeries.V3()) {
            dateAxis.A2(new Date(0L), new Date(((Date) priceSeries.v().b4()).getTime() + (long) (latest.getTime() * 0.4)));
        } else if (candleSeries != null && candleSeries.V3()) {
            dateAxis.A2(new Date(0L), new Date(((Date) candleSeries.v().b4()).getTime() + (long) (latest.getTime() * 0.4)));
        }
        // Posting defers onChartInitialized until after this setup returns. chartReady therefore
        // becomes true only after axes, annotations and timeframe are in place.
        new Handler().post(() -> onChartInitialized());
    }

    private void onScrollToggleClick(View view) {
        AppState.getInstance().updateViewportEveryTick = !AppState.getInstance().updateViewportEveryTick;
        AnalyticsUtils.putBoolean("update_viewport_every_tick", AppState.getInstance().updateViewportEveryTick);
        chartScrollIcon.setImageDrawable(dd.e(this,
                AppState.getInstance().updateViewportEveryTick ? R.drawable.ic_chart_scroll_on_tick : R.drawable.ic_chart_scroll_rare));
    }

    private void onAccountsListClick(View view) {
        showAccountsList();
    }

    private void onStreamEvent(Object[] args) {
        onStreamUpdate(args);
    }

    private void showTournamentFinished() {
        // The stub is inflated and its views bound only on the first call. Later calls just update
        // the title with the current tournament name.
        if (gateOverlay == null) {
            findViewById(R.id.stub_tournament_finished).setVisibility(View.VISIBLE);
            gateOverlay = (FrameLayout) findViewById(R.id.tournaments_finished_popup_overlay);
            tournamentFinishedTitle = (TextView) findViewById(R.id.tournament_finished_title);
            findViewById(R.id.tournament_finished_switch_to_real).setOnClickListener(v -> onTournamentSwitchClick(v));
        }
        tournamentFinishedTitle.setText(App.getContext().getString(R.string.tournament_finished_param,
                AppState.getInstance().tournament.name));
    }

    private void onChartReloaded() {
        updateChartState(true);
        setChartControlsEnabled(true);
        chartReady = true;
    }

    private void addSeriesAction(ChartHolder holder, wl series) {
        holder.chart.surface.getXAxes().g1(holder.chart.xAxisId).r0(dateAxis);
        rk0 scaleListener = new ChartScaleModifier();
        zi direction = zi.XDirection;
        scaleListener.h0(direction);
        scaleListener.i0(1.0F);
        Collections.addAll(holder.chart.surface.getChartModifiers(),
                new da[]{((jf0.c) chartBuilder.m().d().c(true).g(direction).f(ua.VisibleRangeLimit).e(ta.ClipAtMax).a().c().c(true))
                .e(r5.a.Pan).a().a(), scaleListener});
        // Existing series are cleared so the surface ends up holding only the series passed in.
        if (holder.chart.surface.getRenderableSeries() != null) {
            holder.chart.surface.getRenderableSeries().clear();
        }
        Collections.addAll(holder.chart.surface.getRenderableSeries(), new wl[]{series});
    }

    private void onTournamentsClick(View view) {
        showTournaments();
    }

    private void onCloseOrderEvent(Object[] args) {
        onCloseOrderSuccess(args);
    }

    private void updateBalanceText() {
        // Shows the current asset's name, so AppState's currentAsset must be set before this runs.
        assetNameText.setText(AppState.getInstance().currentAsset.name);
    }

    private void reloadChartAnnotations() {
        updateExpireAnnotation();
        applyTimeframe(chartTimeframe);
        // Deferred like initChartAxes, so chartReady is set only after the reload steps have run.
        new Handler().post(() -> onChartReloaded());
    }

    private void attachSeries(ChartHolder holder, wl series) {
        w71.z4(holder.chart.surface, () -> addSeriesAction(holder, series));
    }

    private void onTimeClick(View view) {
        showTimePanel(true);
    }

    private void onChartsEvent(Object[] args) {
        onChartsUpdate(args);
    }

    private void refreshOrdersList() {
        annotationManager.setItems(openOrders);
    }

    private void onAmountClick(View view) {
        showAmountPanel(true);
    }

    private void addSeriesPairAction(ChartHolder holder, wl series, tl secondSeries) {
        holder.chart.surface.getXAxes().g1(holder.chart.xAxisId).r0(dateAxis);
        rk0 scaleListener = new ChartScaleModifier();
        zi direction = zi.XDirection;
        scaleListener.h0(direction);
        scaleListener.i0(1.0F);
        Collections.addAll(holder.chart.surface.getChartModifiers(),
                new da[]{((jf0.c) chartBuilder.m().d().c(true).g(direction).f(ua.VisibleRangeLimit).e(ta.ClipAtMax).a().c().c(true))
                .e(r5.a.Pan).a().a(), scaleListener});
        // Both series are added in one call after clearing, giving this surface exactly these two.
        if (holder.chart.surface.getRenderableSeries() != null) {
            holder.chart.surface.getRenderableSeries().clear();
        }
        Collections.addAll(holder.chart.surface.getRenderableSeries(), new a7[]{series, secondSeries});
    }

    private void onTimeLabelClick(View view) {
        showTimePanel(true);
    }

    private void onTournamentEvent(Object[] args) {
        onTournamentUpdate(args);
    }

    private void addDealAnnotations(of first, s10 line, of second) {
        Collections.addAll(chartSurface.getAnnotations(), new j1[]{first, line, second});
    }

    private void onAmountLabelClick(View view) {
        showAmountPanel(true);
    }

    private void attachSeriesPair(ChartHolder holder, wl series, tl secondSeries) {
        w71.z4(holder.chart.surface, () -> addSeriesPairAction(holder, series, secondSeries));
    }

    private void onTimeIconClick(View view) {
        showTimePanel(true);
    }

    private void reloadChartData() {
        reloadChart(true, false);
    }
}
