package com.lorderex.broker.activities;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.view.Gravity;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.github.ybq.android.spinkit.SpinKitView;
import com.lorderex.broker.App;
import com.lorderex.broker.R;
import com.lorderex.broker.customViews.ColorSeekBar;
import com.lorderex.broker.customViews.RoundImageView;
import com.lorderex.broker.objects.TokenIsDemoPair;
import com.ixvevio.charting.visuals.IxveVioSurface;
import com.ixvevio.charting.visuals.annotations.AnnotationCoordinateMode;
import com.ixvevio.charting.visuals.axes.AutoRange;
import java.net.URISyntaxException;
import java.util.Collections;
import java.util.Date;
import unnamed.HeightAnimation;
import unnamed.ServerInfo;
import unnamed.ContextResources;
import unnamed.SyncedTime;
import unnamed.IndicatorTimeAxis;
import unnamed.IndicatorValueAxis;
import unnamed.SocketFactory;
import unnamed.AnnotationBuilders;
import unnamed.PriceLabelProvider;
import unnamed.AppState;
import unnamed.Indicator;
import unnamed.ChartDataSeries;
import unnamed.NetworkUtils;
import unnamed.OrderFeed;
import unnamed.TimeLabelProvider;
import unnamed.SocketConnection;
import unnamed.AssetAdapter;
import unnamed.AssetRepository;
import unnamed.ChartRenderSeries;
import unnamed.ChartBuilder;
import unnamed.IndicatorChart;
import unnamed.BaseScaleListener;
import unnamed.BaseActivity;
import unnamed.Logger;
import unnamed.SurfaceGroup;
import unnamed.ChartCallback;
import unnamed.TimeSync;
import unnamed.PanelAnimator;
import unnamed.SocketCallback;
import unnamed.TimeUtils;
import unnamed.AnalyticsUtils;
import unnamed.IndicatorLine;
import unnamed.ServerTime;
import unnamed.LabelFontStyle;
import unnamed.TradeCallback;

public class MainActivity extends BaseActivity implements ChartCallback, TradeCallback, SocketCallback {
    public static String currentSymbol;
    public static int currentPeriod;
    public final TimeLabelProvider eventBus = new TimeLabelProvider();
    public int menuHeightSmall = 0;
    public int retryCount = 0;
    public boolean authInProgress = false;
    public ConstraintLayout rootLayout;
    public ServerTime serverTime;
    public long lastServerTime = 0L;
    public int chartTimeframe;
    public long shortDelayMs;
    public long lastUpdateTime;
    public final SurfaceGroup chartSurfaces = new SurfaceGroup();
    public ChartBuilder chartBuilder;
    public SocketConnection socketClient;
    public OrderFeed orderFeed;
    public String authToken;
    public Handler handler;
    public FrameLayout lowBalanceOverlay;
    public TextView lowBalanceText;
    public TextView lowBalanceDepositButton;
    public TextView balanceText;
    public RoundImageView avatarImage;
    public TextView balanceText3;
    public TextView clockText;
    public View colorPreviewBackground;
    public ColorSeekBar colorSeekBar;
    public FrameLayout colorPickerOverlay;
    public FrameLayout chartHeaderPanel;
    public SeekBar thicknessSeekBar;
    public TextView thicknessValue;
    public View colorBackground;
    public TextView cryptoTab;
    public FrameLayout assetPanel;
    public TextView currenciesTab;
    public TextView cryptoTab2;
    public TextView commoditiesTab;
    public TextView chartLabel;
    public TextView indexTab;
    public AssetAdapter assetAdapter;
    public FrameLayout chartStylePickerOverlay;
    public FrameLayout chartLoadingLayout;
    public TextView rateAppTitle;
    public ImageView rateAppIcon;
    public ImageView closeIcon;
    public ImageView logoView;
    public ImageView rateStar3;
    public ImageView flagView;
    public ImageView rateStar5;
    public TextView drawerMenuRateApp;
    public View rateAppDivider;
    public LinearLayout indicatorContainer;
    public FrameLayout chartOverlay;
    public LinearLayout drawerWithdrawalSubmenu;
    public ImageView menuArrow;
    public WebView webView;
    public SpinKitView loadingSpinner;
    public ValueCallback<Uri[]> filePathCallback2;
    public boolean hasRated = false;

    public class ScaleListener extends BaseScaleListener {
        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            // The flag is set before the base handler runs and cleared after it ends, so it covers
            // the whole gesture.
            setScaling(MainActivity.this, true);
            return super.onScaleBegin(detector);
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            super.onScaleEnd(detector);
            setScaling(MainActivity.this, false);
        }
    }

    /**
     * Returns early if the submenu is already visible, so the animation never restarts. It expands
     * from 0 to menuHeightSmall, which stays 0 until updateLayoutSizes has run.
     */
    public final void showBottomPanel() {
        if (NetworkUtils.isVisible(drawerWithdrawalSubmenu)) {
            return;
        }
        menuArrow.setImageDrawable(ContextResources.getDrawable(this, R.drawable.arrow_up_menu_light_white));
        drawerWithdrawalSubmenu.setVisibility(View.VISIBLE);
        HeightAnimation anim = new HeightAnimation(drawerWithdrawalSubmenu, 0, menuHeightSmall);
        anim.setDuration(280);
        drawerWithdrawalSubmenu.startAnimation(anim);
    }

    /**
     * Making the stub visible inflates its layout, so the lookups below only succeed after this
     * line.
     */
    public final void setupLowBalanceOverlay() {
        findViewById(R.id.stub_low_balance).setVisibility(View.VISIBLE);
        lowBalanceOverlay = findViewById(R.id.low_balance_overlay);
        lowBalanceText = findViewById(R.id.low_balance_text);
        lowBalanceDepositButton = findViewById(R.id.low_balance_deposit_btn);
        lowBalanceDepositButton.setOnClickListener(this::onLowBalanceDepositClick);
        findViewById(R.id.low_balance_btn_cancel).setOnClickListener(this::onLowBalanceCancelClick);
        lowBalanceOverlay.setOnClickListener(this::onLowBalanceOverlayClick);
    }

    /**
     * The sound is named as a raw resource. If no such resource exists, the exception that follows
     * is caught and only logged.
     */
    public final void playSound(String argh) {
        if (AppState.getInstance().soundEnabled) {
            try {
                MediaPlayer mp = null;
                mp = MediaPlayer.create(MainActivity.this, getResources().getIdentifier(argh, "raw", getPackageName()));
                mp.start();
            } catch (Exception e) {
                Logger.error(e.getMessage());
            }

        }
    }

    /**
     * The category is loaded lazily, and the panel is built on first use. The method returns early
     * when there is no category or the panel is already showing.
     */
    public final void updateAssetPanel(boolean animate) {
        if (AppState.getInstance().assetCategory == null)
            AppState.getInstance().assetCategory = AnalyticsUtils.loadCategory();

        if (AppState.getInstance().assetCategory == null)
            return;

        if (assetPanel == null)
            setupAssetPicker();

        if (NetworkUtils.isVisible(assetPanel))
            return;

        String s = AppState.getInstance().assetCategory.name;
        // Tournament type-2 accounts cannot pick cryptocurrency or stock. A current choice in
        // either is swapped for currency.
        if (AppState.getInstance().tournament != null && AppState.getInstance().account.type == 2) {
            cryptoTab2.setVisibility(View.GONE);
            chartLabel.setVisibility(View.GONE);
            if ("cryptocurrency".equals(s) || "stock".equals(s))
                AppState.getInstance().assetCategory = AssetRepository.getInstance().findCategory("currency");
        } else {
            cryptoTab2.setVisibility(View.VISIBLE);
            chartLabel.setVisibility(View.VISIBLE);
        }

        // findCategory may yield null, so this is checked again before highlighting.
        if (AppState.getInstance().assetCategory != null)
            highlightAssetCategory(AppState.getInstance().assetCategory.name);

        PanelAnimator.show(assetPanel, animate);
    }

    public final void sendOpenOrder(int command, long time, long requestId, String amount, String asset, long expirationTime) {
        // expirationTime is divided by 1000 before time is added. For example, 30,000 with time 60
        // gives 90, and that sum is compared against the tournament end.
        final long et = expirationTime / 1000 + time;
        // Only tournament accounts (type 2 with a tournament set) are checked. Past the end, the
        // error is shown on the UI thread and nothing is sent.
        if (AppState.getInstance().account.type == 2 && AppState.getInstance().tournament != null) {
            if (et > AppState.getInstance().tournament.endTime) {
                runOnUiThread(this::showExpirationTimeError);
                return;
            }
        }
        // amount goes in unquoted, so it must already be numeric text. asset is quoted. optionType
        // is always 100.
        final String s = "{\"command\":" + command + ",\"optionType\":100,\"time\":" + time + ",\"requestId\":" + requestId
                + ",\"amount\":" + amount + ",\"asset\":\"" + asset + "\"}";
        this.socketClient.emit("openOrder", s);
    }


    /**
     * Every tab is reset to white and then at most one is made yellow. An unknown name leaves all
     * of them white.
     */
    public final void highlightAssetCategory(String card) {
        if (AppState.getInstance().assetCategory == null)
            AppState.getInstance().assetCategory = AnalyticsUtils.loadCategory();

        if (AppState.getInstance().assetCategory == null)
            return;

        assetAdapter.setItems(AssetRepository.getInstance().getAssets(card), AppState.getInstance().assetCategory);
        int white = ContextResources.getColor(this, R.color.white);
        int yellow = ContextResources.getColor(this, R.color.asset_picker_yellow);
        currenciesTab.setTextColor(white);
        cryptoTab2.setTextColor(white);
        commoditiesTab.setTextColor(white);
        chartLabel.setTextColor(white);
        indexTab.setTextColor(white);
        switch (card) {
            case "currency":
                currenciesTab.setTextColor(yellow);
                break;
            case "cryptocurrency":
                cryptoTab2.setTextColor(yellow);
                break;
            case "commodity":
                commoditiesTab.setTextColor(yellow);
                break;
            case "stock":
                chartLabel.setTextColor(yellow);
                break;
            case "index":
                indexTab.setTextColor(yellow);
                break;
        }
    }

    /**
     * Does nothing when the server info or its url is missing or empty.
     */
    public final void connectSocket(ServerInfo info, boolean demo) {
        if (info != null && info.url != null && !info.url.isEmpty()) {
            try {
                SocketFactory.Options options = new SocketFactory.Options();
                // Only the websocket transport is allowed. Reconnects are retried every 5 s.
                options.transports = new String[]{"websocket"};
                final SocketConnection socket = SocketFactory.create(info.url, options);
                socket.manager().setReconnectionDelay(5000L);
                socket.manager().setReconnection(true);
                // The connect handler is registered before connect() so the first connect event is
                // not missed.
                socket.on("connect", (Object... os) -> onPingSocketConnected(info, demo, socket, os));
                info.startPing();
                socket.connect();
            } catch (URISyntaxException e) {
                Logger.logException(e);
            }
        }
    }

    /**
     * Clears the tournament token, drawings, profile and session state, and saves an empty
     * non-demo token before returning to login.
     */
    public void logout() {
        AppState.getInstance().account.clearTournamentToken();
        if (AppState.getInstance().drawings != null)
            AppState.getInstance().drawings.clear();
        AnalyticsUtils.putBoolean("server_auto", true);
        AppState.getInstance().profile = null;
        // The withdrawal token is cleared on a separate thread, so it may finish after this
        // activity is gone.
        new Thread(MainActivity::clearWithdrawalToken).start();
        AnalyticsUtils.saveToken(new TokenIsDemoPair("", 0, false));
        AppState.getInstance().session = null;
        AppState.getInstance().accountState = null;
        Intent intent = new Intent(MainActivity.this, LoginActivity.class);
        // CLEAR_TOP with finish() leaves the login screen without this activity beneath it.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * The stored color (or its default) tints the preview immediately. The seek bar update is
     * posted so it runs after the overlay just made visible has been laid out.
     */
    public final void showColorPicker() {
        colorPickerOverlay.setVisibility(View.VISIBLE);
        final int clr = App.getPreferences().getInt("chdr_clr", -6541317);
        PorterDuffColorFilter f = new PorterDuffColorFilter(clr, PorterDuff.Mode.SRC_IN);
        colorPreviewBackground.getBackground().setColorFilter(f);
        colorSeekBar.post(() -> setOverlayColor(clr));
    }

    /**
     * The caller's time is converted to server time before sending. index is always 0.
     */
    public final void requestHistory(String symbol, long time, long offset, int period) {
        final String code = "loadHistoryPeriod";
        long t = TimeSync.getInstance().toServerTime(time);
        final String payload = "{\"asset\":\"" + symbol + "\",\"index\":0,\"time\":" + t + ",\"offset\":" + offset
                + ",\"period\":" + period + "}";
        this.socketClient.emit(code, payload);
    }

    /**
     * Updates the statics shared by all instances before telling the server, then runs the UI step
     * on the UI thread.
     */
    public void changeSymbol(String symbol, int period) {
        this.currentPeriod = period;
        this.currentSymbol = symbol;
        this.chartTimeframe = period;
        String code = "changeSymbol";
        String payload = "{\"asset\":\"" + symbol + "\",\"period\":" + period + "}";
        this.socketClient.emit(code, payload);

        runOnUiThread(this::onDisconnectToggleOff);
    }

    /**
     * screenSize 0 gives 22, 2 gives 32, and any other value gives 27.
     */
    public final float getLegendTextSize() {
        switch (AppState.getInstance().screenSize) {
            case 0:
                return 22;
            case 2:
                return 32;
        }
        return 27;
    }

    public final IndicatorChart addIndicatorLegend(Indicator indicator, ChartDataSeries<Date, Double> x, ChartRenderSeries<Date, Double> y, int position) {
        // -1 means "no position" and inserts at the top.
        if (position == -1)
            position = 0;

        // Computed before the wrapper is inserted, so it is true only when the new indicator goes
        // at the end of the container.
        boolean last = indicatorContainer.getChildCount() == position;

        FrameLayout wrapper = new FrameLayout(this);
        indicatorContainer.addView(wrapper, position);

        boolean w = NetworkUtils.isTablet();

        // The cast works only after addView, since the parent then supplies LinearLayout params.
        LinearLayout.LayoutParams lp2 = (LinearLayout.LayoutParams) wrapper.getLayoutParams();
        // Zero height with a weight lets the container split its height by weight. The last
        // indicator gets 1.5 shares, the others 1.
        lp2.height = 0;
        lp2.weight = last ? 1.5f : 1.0f;
        lp2.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp2.gravity = Gravity.BOTTOM;
        wrapper.setLayoutParams(lp2);

        LinearLayout legend = new LinearLayout(this);
        wrapper.addView(legend);
        legend.setOnClickListener(view -> onPresetClick(indicator, view));

        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) legend.getLayoutParams();
        // dp to px with rounding: 18 dp at density 2.0 is 36.5, truncated to 36.
        lp.height = (int) ((w ? 30 : 18) * AppState.getInstance().density + 0.5f);
        lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.leftMargin = (int) ((w ? 12 : 2) * AppState.getInstance().density + 0.5f);
        lp.gravity = Gravity.BOTTOM;
        // Only the last indicator gets a bottom margin for its legend.
        if (last)
            lp.bottomMargin = (int) ((w ? 24 : 16) * AppState.getInstance().density + 0.5f);
        legend.setLayoutParams(lp);
        legend.setBackground(ContextResources.getDrawable(this, R.drawable.shape_indicator_legend));

        TextView text = new TextView(this);
        legend.addView(text);

        LinearLayout.LayoutParams lp3 = (LinearLayout.LayoutParams) text.getLayoutParams();
        lp3.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp3.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp3.rightMargin = (int) ((w ? 12 : 4) * AppState.getInstance().density + 0.5f);
        lp3.leftMargin = (int) ((w ? 12 : 4) * AppState.getInstance().density + 0.5f);
        lp3.gravity = Gravity.CENTER_VERTICAL;
        text.setLayoutParams(lp3);

        text.setTextColor(Color.WHITE);
        text.setText(indicator.getName() + " " + indicator.getParameters());
        text.setTextSize(w ? 14 : 9);

        IxveVioSurface surface = new IxveVioSurface(this);
        // Index 0 puts the chart under the legend, so the legend stays clickable on top.
        wrapper.addView(surface, 0);

        FrameLayout.LayoutParams lp1 = (FrameLayout.LayoutParams) surface.getLayoutParams();
        lp1.height = ViewGroup.LayoutParams.MATCH_PARENT;
        lp1.width = ViewGroup.LayoutParams.MATCH_PARENT;
        surface.setLayoutParams(lp1);

        // The indicator box height is recomputed after every insertion, so it follows the current
        // indicator count.
        final ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone((ConstraintLayout) rootLayout);
        constraintSet.constrainHeight(R.id.indicators_box, getIndicatorHeight());
        constraintSet.applyTo((ConstraintLayout) rootLayout);

        surface.setBackgroundColor(ContextResources.getColor(this, R.color.chart_indicator_bg));
        chartSurfaces.addSurface(surface);

        // Axis ids carry indicator.id so the annotation and axes bind only to this indicator's
        // surface.
        final String xAxisId = "ind_x_axis_id_" + indicator.id;
        final String yAxisId = "ind_y_axis_id_" + indicator.id;

        final AnnotationBuilders.LineBuilder annotationBuilder = chartBuilder.newLineAnnotation();
        // RelativeY from 0 to 1 makes the line span the full chart height at X1.
        IndicatorLine timeAnnotation = annotationBuilder.withCoordinateMode(AnnotationCoordinateMode.RelativeY)
                .withXAxisId(xAxisId)
                .withYAxisId(yAxisId)
                .withY1(0.0d)
                .withY2(1.0d)
                .withX1(0)
                .withStroke(1.0f, getResources().getColor(R.color.quick_trading_trade_line))
                .build();

        // The time axis never auto-ranges, so its visible range has to be set from elsewhere.
        IndicatorTimeAxis timeAxisDef = chartBuilder.newTimeAxis()
                .withAxisId(xAxisId)
                .withLabelProvider(eventBus)
                .withAutoRangeMode(AutoRange.Never)
                .withDrawLabels(true)
                .withDrawMinorTicks(false)
                .withDrawMajorTicks(false)
                .withDrawMajorGridLines(false)
                .withDrawMinorGridLines(false)
                .withTextFormatting("HH:mm:ss")
                .build();
        timeAxisDef.setTickLabelStyle(new LabelFontStyle(getLegendTextSize(), Color.WHITE));

        // The value axis always auto-ranges, with 5% padding above and below the data.
        IndicatorValueAxis axisDef = chartBuilder.newValueAxis()
                .withAxisId(yAxisId)
                .withAutoRangeMode(AutoRange.Always)
                .withLabelProvider(new PriceLabelProvider())
                .withGrowBy(0.05d, 0.05d)
                .withDrawMajorGridLines(false)
                .withDrawMinorTicks(false)
                .withAxisAlignment(Gravity.LEFT)
                .withDrawMajorTicks(false)
                .withDrawMajorBands(true)
                .withDrawMinorGridLines(false)
                .build();
        axisDef.setMinimalZoom(0.0d);
        axisDef.setTickLabelStyle(new LabelFontStyle(getLegendTextSize(), Color.WHITE));

        IndicatorChart series = new IndicatorChart(wrapper, surface, x, y, timeAnnotation, xAxisId, yAxisId);
        Collections.addAll(series.surface.getXAxes(), timeAxisDef);
        Collections.addAll(series.surface.getYAxes(), axisDef);
        Collections.addAll(series.surface.getAnnotations(), timeAnnotation);

        return series;
    }

    /**
     * Same pattern: inflate the stub first, then look up its views.
     */
    public final void setupRegisterOverlay() {
        findViewById(R.id.stub_profile_only_for_reg_overlay).setVisibility(View.VISIBLE);
        chartOverlay = findViewById(R.id.profile_for_registered_overlay);
        chartOverlay.setOnClickListener(this::onRegisterOverlayClick);
        findViewById(R.id.section_reg_go_register).setOnClickListener(this::onHideWebPanel);
        findViewById(R.id.section_reg_btn_cancel).setOnClickListener(this::onRegisterCancelClick);
    }

    /**
     * Tries the store app's scheme first and falls back to the web page when no app can handle it.
     */
    public final void openPlayStore() {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.lorderex.broker")));
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.lorderex.broker")));
        }
    }

    /**
     * Other panels are hidden first, and the picker is built on first use.
     */
    public final void showChartHeader(boolean animate) {
        hidePanels(false);
        if (this.chartHeaderPanel == null)
            setupDrawingsPicker();

        // The cryptoTab shows only when there are saved drawings.
        if (AppState.getInstance().drawings != null && !AppState.getInstance().drawings.isEmpty()) {
            cryptoTab.setVisibility(View.VISIBLE);
        } else {
            cryptoTab.setVisibility(View.GONE);
        }

        int lineType = App.getPreferences().getInt("chdr_lt", 6);
        selectChartHeaderTab(lineType);
        colorBackground.setBackgroundColor(App.getPreferences().getInt("chdr_clr", -6541317));
        updateDrawingControls(false, false);

        PanelAnimator.show(this.chartHeaderPanel, animate);

        // Thickness is stored as a float and clamped to at least 1. The seek bar is zero-based, so
        // 3 maps to progress 2.
        int thickness = (int) App.getPreferences().getFloat("chdr_thc2", 3);
        if (thickness < 1)
            thickness = 1;

        thicknessSeekBar.setProgress(thickness - 1);
        thicknessValue.setText(String.valueOf(thickness));
    }

    public final void pingServer() {
        this.socketClient.emit("pingServer");
    }

    /**
     * Returns the cached server-side time, pushing it forward by the fixed offset (preference
     * seconds, default 120) when needed. The flag is true only when the returned value differs
     * from the one held before the call. With neither a cached value nor a serverTime, it returns
     * 0 flagged as a resync.
     */
    public final SyncedTime getSyncedTime() {
        long startTime = lastServerTime;
        boolean isResync = false;
        if (lastServerTime != 0) {
            // Once the server time has caught up with the cached time, move the cached time forward by the fixed offset
            if (App.getPreferences().getBoolean("fixed_tm_offset_enable", true) && this.serverTime != null) {
                // Example: cached 1,000,000 ms with a 60 s offset gives 940,000; once serverTime
                // reaches that, the cache becomes 1,120,000 with the default 120 s.
                long localTimestampMs = lastServerTime - TimeUtils.getOffsetSeconds() * 1000L;
                if (localTimestampMs <= this.serverTime.timeMs) {
                    lastServerTime = lastServerTime + App.getPreferences().getLong("fixed_tm_offset", 120) * 1000L;
                }
            }

            isResync = startTime != lastServerTime;
            return new SyncedTime(lastServerTime, isResync);
        }
        if (this.serverTime != null) {
            // First call with a known server time seeds the cache at server time plus the offset,
            // e.g. 500,000 ms becomes 620,000.
            lastServerTime = this.serverTime.timeMs + App.getPreferences().getLong("fixed_tm_offset", 120) * 1000L;
            isResync = startTime != lastServerTime;
            return new SyncedTime(lastServerTime, isResync);
        }

        return new SyncedTime(0, true);
    }

    /**
     * Landscape gets the longer pair of values (40000/60000 versus 30000/50000).
     */
    public final void updateLayoutSizes() {
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            this.shortDelayMs = 40000;
            this.lastUpdateTime = 60000;
        } else {
            this.shortDelayMs = 30000;
            this.lastUpdateTime = 50000;
        }
        float h = this.getResources().getDimension(R.dimen.drawer_cell_height);
        // Example: a cell height of 100 px at density 2.0 gives 200 + 1.5 = 201 for
        // menuHeightSmall, and 300 + 2.5 = 302 for retryCount.
        this.menuHeightSmall = (int) (h * 2 + (AppState.getInstance().density * 0.5f + 0.5f));
        this.retryCount = (int) (h * 3 + (AppState.getInstance().density * 1.0f + 0.5f));
    }

    /**
     * rate runs 0 to 5. Each image below is filled when rate reaches its position (1, 2, 3, 4, 5
     * in order).
     */
    public final void updateRatingStars(int rate) {
        // Captured before hasRated is set below, so the thanks text appears only on the first
        // rating.
        boolean isFirstRating = !hasRated;

        rateAppDivider.setVisibility(View.GONE);
        rateAppIcon.setVisibility(View.GONE);
        drawerMenuRateApp.setVisibility(View.GONE);
        drawerMenuRateApp.setOnClickListener(null);

        if (rate >= 1) {
            closeIcon.setImageDrawable(ContextResources.getDrawable(this, R.drawable.ic_star_filled));
            hasRated = true;
        } else {
            closeIcon.setImageDrawable(ContextResources.getDrawable(this, R.drawable.ic_star_empty));
            rateAppTitle.setText(getString(R.string.rate_app_in_google_play));
        }

        if (rate >= 2) {
            logoView.setImageDrawable(ContextResources.getDrawable(this, R.drawable.ic_star_filled));
        } else {
            logoView.setImageDrawable(ContextResources.getDrawable(this, R.drawable.ic_star_empty));
        }

        if (rate >= 3) {
            rateStar3.setImageDrawable(ContextResources.getDrawable(this, R.drawable.ic_star_filled));
        } else {
            rateStar3.setImageDrawable(ContextResources.getDrawable(this, R.drawable.ic_star_empty));
        }

        if (rate >= 4) {
            flagView.setImageDrawable(ContextResources.getDrawable(this, R.drawable.ic_star_filled));
            balanceText3.setVisibility(View.VISIBLE);
        } else {
            flagView.setImageDrawable(ContextResources.getDrawable(this, R.drawable.ic_star_empty));
            // Reached only for ratings 1 to 3 that are the first rating.
            if (rate != 0 && isFirstRating) rateAppTitle.setText(getString(R.string.thanks_for_feedback));
        }

        if (rate >= 5) {
            rateStar5.setImageDrawable(ContextResources.getDrawable(this, R.drawable.ic_star_filled));
        } else {
            rateStar5.setImageDrawable(ContextResources.getDrawable(this, R.drawable.ic_star_empty));
        }
    }

    /**
     * Builds the chart-style picker on first use. Returns early if the layout is already visible.
     */
    public final void showInfoOverlay(boolean animate) {
        if (this.chartLoadingLayout == null)
            setupChartStylePicker();

        if (NetworkUtils.isVisible(chartLoadingLayout))
            return;

        updateChartStyleSelection();

        PanelAnimator.show(this.chartLoadingLayout, animate);
    }

}
