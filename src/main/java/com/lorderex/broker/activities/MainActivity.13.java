package com.lorderex.broker.activities;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.os.Handler;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.ixvevio.charting.visuals.IxveVioSurface;
import com.ixvevio.core.model.DoubleValues;
import java.util.ArrayList;
import java.util.Date;
import unnamed.AnalyticsUtils;
import unnamed.AppState;
import unnamed.AxisPadding;
import unnamed.BandDataSeries;
import unnamed.BaseActivity;
import unnamed.CandleDataSeries;
import unnamed.ChartBuilder;
import unnamed.ChartCallbacks;
import unnamed.ChartDataSeries;
import unnamed.DataSeriesSource;
import unnamed.DeviceUtils;
import unnamed.DrawContext;
import unnamed.DrawingAssets;
import unnamed.EventBus;
import unnamed.IndicatorConfig;
import unnamed.IndicatorEntry;
import unnamed.IndicatorPane;
import unnamed.LineDataSeries;
import unnamed.LineSeriesBase;
import unnamed.LineSeriesRenderData;
import unnamed.Logger;
import unnamed.MainCallbacks;
import unnamed.OrderController;
import unnamed.PointReducer;
import unnamed.SamplingOption;
import unnamed.ScaleGestureAdapter;
import unnamed.SeriesBuilders;
import unnamed.SeriesManager;
import unnamed.SeriesRenderData;
import unnamed.SocketClient;
import unnamed.ThreadUtils;
import unnamed.TradeCallbacks;
import unnamed.TradeManager;
import unnamed.ViewUtils;

public class MainActivity extends BaseActivity implements MainCallbacks, ChartCallbacks, TradeCallbacks {
    public IxveVioSurface chartSurface;
    public SocketClient socketClient;
    public Handler handler;
    public FrameLayout chartContainer;
    public FrameLayout depositDemoOverlay;
    public FrameLayout historyEmptyView;
    public FrameLayout bottomPanel;
    public TextView totalProfitValue;
    public TextView timeframe5sButton;
    public FrameLayout chartOverlay;
    public RecyclerView historyList;
    public TextView timeframe10sButton;
    public SeriesManager seriesManager;
    public TextView timeframe15sButton;
    public TextView timeframe30sButton;
    public TextView timeframe1mButton;
    public TextView timeframe2mButton;
    public TextView currentTabButton;
    public TextView timeframe3mButton;
    public TextView historyTabButton;
    public TextView timeframe5mButton;
    public TextView actionLabel;
    public TextView timeframe10mButton;
    public ConstraintLayout historyLayout;
    public TextView timeframe15mButton;
    public TradeManager tradeManager;
    public ConstraintLayout currentTableHeader;
    public TextView timeframe30mButton;
    public TextView emptyMessage;
    public TextView timeframe1hButton;
    public OrderController orderController;
    public TextView timeframe4hButton;
    public FrameLayout accountOverlay;
    public TextView timeframe1dButton;
    public LinearLayout indicatorLegend;
    public ConstraintLayout demoAccountBox;
    public FrameLayout chartToolsOverlay;
    public TextView demoBalanceText;
    public ConstraintLayout realAccountBox;
    public int chartType;
    public TextView realBalanceText;
    public ConstraintLayout accountPanel2;
    public ChartBuilder chartBuilder;
    public ScrollView chartScroll;
    public TextView priceLabel;
    public View colorBackground;
    public LineDataSeries<Date, Double> priceSeries;
    public CandleDataSeries<Date, Double> candleSeries;
    public TextView drawerUserName;
    public ImageView chartTypeIcon;
    public TextView drawerMenuProfile;
    public TextView authText;
    public ConstraintLayout candlesBox;
    public ConstraintLayout barsBox;
    public FrameLayout chartLoadingLayer;
    public ConstraintLayout quickTradingRealBox;
    public ConstraintLayout quickTradingDemoBox;
    public String authToken;
    public LinearLayout drawerWithdrawalSubmenu;
    public ImageView menuArrow;
    public String pendingUrl;
    public ArrayList<IndicatorEntry> indicators;
    public int historyRetryCount = 0;
    public int retryCount = 0;
    public final EventBus eventBus = new EventBus();
    public boolean autoScroll = true;
    public boolean historyLoaded = false;
    public long lastUpdateTime2 = 0L;
    public ArrayList<String> expandedAssets = new ArrayList<>();

    public final void initTimeframePicker() {
        // Making the stub visible inflates the overlay. The lookups below find their views only
        // after this.
        findViewById(com.lorderex.broker.R.id.stub_timeframe_picker_overlay).setVisibility(View.VISIBLE);
        bottomPanel = findViewById(com.lorderex.broker.R.id.timeframe_picker_overlay);
        ConstraintLayout timeframeMiddleBox = findViewById(com.lorderex.broker.R.id.timeframe_picker_middle_box);
        timeframe5sButton = findViewById(com.lorderex.broker.R.id.tf_s5_box);
        timeframe10sButton = findViewById(com.lorderex.broker.R.id.tf_s10_box);
        timeframe15sButton = findViewById(com.lorderex.broker.R.id.tf_s15_box);
        timeframe30sButton = findViewById(com.lorderex.broker.R.id.tf_s30_box);
        timeframe1mButton = findViewById(com.lorderex.broker.R.id.tf_m1_box);
        timeframe2mButton = findViewById(com.lorderex.broker.R.id.tf_m2_box);
        timeframe3mButton = findViewById(com.lorderex.broker.R.id.tf_m3_box);
        timeframe5mButton = findViewById(com.lorderex.broker.R.id.tf_m5_box);
        timeframe10mButton = findViewById(com.lorderex.broker.R.id.tf_m10_box);
        timeframe15mButton = findViewById(com.lorderex.broker.R.id.tf_m15_box);
        timeframe30mButton = findViewById(com.lorderex.broker.R.id.tf_m30_box);
        timeframe1hButton = findViewById(com.lorderex.broker.R.id.tf_h1_box);
        timeframe4hButton = findViewById(com.lorderex.broker.R.id.tf_h4_box);
        timeframe1dButton = findViewById(com.lorderex.broker.R.id.tf_d1_box);
        // Each button's handler is named for its timeframe in seconds, from 5 up to 86400 for one
        // day.
        bottomPanel.setOnClickListener(view -> onShowPanelClickE(view));
        timeframe5sButton.setOnClickListener(view -> onAmountClick5(view));
        timeframe10sButton.setOnClickListener(view -> onAmountClick10(view));
        timeframe15sButton.setOnClickListener(view -> onAmountClick15(view));
        timeframe30sButton.setOnClickListener(view -> onAmountClick30(view));
        timeframe1mButton.setOnClickListener(view -> onAmountClick60(view));
        timeframe2mButton.setOnClickListener(view -> onTimeframe120Click(view));
        timeframe3mButton.setOnClickListener(view -> onTimeframe180Click(view));
        timeframe5mButton.setOnClickListener(view -> onTimeframe300Click(view));
        timeframe10mButton.setOnClickListener(view -> onTimeframe600Click(view));
        timeframe15mButton.setOnClickListener(view -> onTimeframe900Click(view));
        timeframe30mButton.setOnClickListener(view -> onTimeframe1800Click(view));
        timeframe1hButton.setOnClickListener(view -> onTimeframe3600Click(view));
        timeframe4hButton.setOnClickListener(view -> onTimeframe14400Click(view));
        timeframe1dButton.setOnClickListener(view -> onTimeframe86400Click(view));
    }

    public void resetChart() {
        // Subscriptions are stopped before anything is cleared, so late data for the old symbol
        // does not refill the series.
        prepareChartReset();
        stopSubscriptions();
        autoScroll = true;
        this.historyLoaded = false;

        // An existing series is emptied and reused. A new one is built only when none exists, and
        // only for the current chart type: 1 means line, anything else means candles.
        ChartDataSeries lineSeries = this.priceSeries;
        if (lineSeries != null) {
            lineSeries.clear();
        } else if (chartType == 1) {
            priceSeries = (LineDataSeries) ((SeriesBuilders.LineBuilder) chartBuilder.newLineSeries(Date.class, Double.class).prepare()).build();
        }
        ChartDataSeries ohlcSeries = this.candleSeries;
        if (ohlcSeries != null) {
            ohlcSeries.clear();
        } else if (chartType != 1) {
            candleSeries = (CandleDataSeries) ((SeriesBuilders.CandleBuilder) chartBuilder.newCandleSeries(Date.class, Double.class).prepare()).build();
        }
        // Renderable series and indicator series are dropped before changeSymbol, so the new
        // symbol's data is not drawn over the old one's.
        chartSurface.getRenderableSeries().clear();
        this.clearIndicatorSeries();

        // Falls back to the default asset when none is selected. The symbol is changed only if
        // some asset is available after that.
        if (AppState.getInstance().currentAsset == null)
            AppState.getInstance().currentAsset = AnalyticsUtils.getDefaultAsset();

        if (AppState.getInstance().currentAsset != null) changeSymbol(AppState.getInstance().currentAsset.symbol, chartType);
    }

    public final void setChartToolsVisible(boolean visible) {
        // The stub is inflated and its listeners set only on the first call. The null check keeps
        // listeners from being set again.
        if (chartToolsOverlay == null) {
            findViewById(com.lorderex.broker.R.id.stub_indicator_and_drawing_menu_overlay).setVisibility(View.VISIBLE);
            chartToolsOverlay = findViewById(com.lorderex.broker.R.id.chart_tools_overlay);
            ConstraintLayout indicatorAndDrawingMenuMiddleBox = findViewById(com.lorderex.broker.R.id.chart_tools_middle_box);
            chartToolsOverlay.setOnClickListener(view -> onShowBothPanels(view));
            findViewById(com.lorderex.broker.R.id.indicators_menu_box).setOnClickListener(view -> onHideRcPanel(view));
            findViewById(com.lorderex.broker.R.id.drawings_menu_box).setOnClickListener(view -> onToggleVcOff(view));
        }
        ViewUtils.setVisible(chartToolsOverlay, visible);
    }

    public final void startAuthTimer(String token) {
        Logger.log("startConnectAuthTimer");
        // Scheduling happens on the UI thread whatever thread calls this.
        runOnUiThread(() -> scheduleDelayedServerAdd(token));
    }

    public final void initTradeModePicker() {
        findViewById(com.lorderex.broker.R.id.stub_trade_mode_picker_overlay).setVisibility(View.VISIBLE);
        chartLoadingLayer = findViewById(com.lorderex.broker.R.id.trade_mode_picker_overlay);
        quickTradingRealBox = findViewById(com.lorderex.broker.R.id.quick_trading_real_box);
        quickTradingDemoBox = findViewById(com.lorderex.broker.R.id.quick_trading_demo_box);
        chartLoadingLayer.setOnClickListener(view -> onLiveChartClick(view));
        quickTradingRealBox.setOnClickListener(view -> onAccountClick(view));
        quickTradingDemoBox.setOnClickListener(view -> onDemoClick(view));
    }

    /**
     * The main axes and every visible indicator pane get the same padding, taken from the legend
     * text size. Hidden indicators are skipped.
     */
    public final void updateAxesPadding() {
        float padding = getLegendTextSize();
        if (chartSurface != null) {
            if (chartSurface.getXAxes().g1("x_main") != null)
                chartSurface.getXAxes().g1("x_main").N(new AxisPadding(padding, -1));
            if (chartSurface.getYAxes().g1("y_main") != null)
                chartSurface.getYAxes().g1("y_main").N(new AxisPadding(padding, -1));
        }

        if (this.indicators != null && !this.indicators.isEmpty()) {
            for (final IndicatorEntry indicator : this.indicators) {
                if (!indicator.config.visible) continue;
                // An axis is padded only if its id is found on the pane's surface.
                if (indicator.pane.surface.getXAxes().g1(indicator.pane.xAxisId) != null)
                    indicator.pane.surface.getXAxes().g1(indicator.pane.xAxisId).N(new AxisPadding(padding, -1));
                if (indicator.pane.surface.getYAxes().g1(indicator.pane.yAxisId) != null)
                    indicator.pane.surface.getYAxes().g1(indicator.pane.yAxisId).N(new AxisPadding(padding, -1));
            }
        }
    }

    public final void updateAccountPanel(boolean showPanel) {
        // The first call builds the overlay. Later calls only make it visible again.
        if (accountOverlay == null) {
            initChangeAccountOverlay();
        } else {
            ViewUtils.setVisible(accountOverlay, true);
        }
        // String.format without a Locale uses the device locale, so the decimal separator can be a
        // comma.
        realBalanceText.setText("$ " + String.format("%.2f", Double.valueOf(AppState.getInstance().balance.real)));
        demoBalanceText.setText("$ " + String.format("%.2f", Double.valueOf(AppState.getInstance().balance.demo)));
        // Type 1 selects the real box. Type 2 with a tournament leaves both unselected. Every
        // other case selects demo, including type 2 without a tournament.
        if (AppState.getInstance().account.type == 1) {
            realAccountBox.setBackgroundResource(com.lorderex.broker.R.drawable.shape_account_selected);
            demoAccountBox.setBackgroundResource(com.lorderex.broker.R.drawable.shape_account_unselected);
        } else if (AppState.getInstance().account.type == 2 && AppState.getInstance().tournament != null) {
            realAccountBox.setBackgroundResource(com.lorderex.broker.R.drawable.shape_account_unselected);
            demoAccountBox.setBackgroundResource(com.lorderex.broker.R.drawable.shape_account_unselected);
        } else {
            demoAccountBox.setBackgroundResource(com.lorderex.broker.R.drawable.shape_account_selected);
            realAccountBox.setBackgroundResource(com.lorderex.broker.R.drawable.shape_account_unselected);
        }
        if (showPanel) {
            accountPanel2.setVisibility(View.VISIBLE);
            reloadChart();
        } else {
            hideTournamentPanel();
        }
    }

    public final void reconnectSocket(boolean resetServers) {
        // Any existing connection is closed first, so two sockets are never open at the same time.
        if (socketClient != null) {
            Logger.debug("MainActivity", "startSocket: SENDING EVENT DISCONNECT TO SOCKET");
            socketClient.disconnect();
        }
        // Clearing the config forces a fresh server list to be fetched before connecting.
        if (resetServers) AppState.getInstance().serverConfig = null;
        // Fetching servers runs on a new thread, off the UI thread. A cached non-empty server list
        // connects at once instead.
        if (AppState.getInstance().serverConfig == null || AppState.getInstance().serverConfig.servers == null || AppState.getInstance().serverConfig.servers.isEmpty()) {
            new Thread(() -> connectToServers(resetServers)).start();
        } else {
            connectSocket(AppState.getInstance().serverConfig, true);
        }
    }

    public final IndicatorPane createTradeMarker(IndicatorConfig config) {
        LinearLayout linearContainer = new LinearLayout(this);
        View colorLine = new View(this);
        linearContainer.addView(colorLine);
        boolean tablet = DeviceUtils.isTablet();
        // The cast works only because the view was already added to a LinearLayout, which gives it
        // LinearLayout.LayoutParams. Adding it later would leave the params null.
        LinearLayout.LayoutParams lineParams = (LinearLayout.LayoutParams) colorLine.getLayoutParams();
        // Converts dp to pixels, rounded to the nearest pixel. For example, 8 dp at density 2.75
        // gives 22.0 + 0.5, which becomes 22.
        lineParams.leftMargin = (int) ((tablet ? 12.0F : 8.0F) * AppState.getInstance().density + 0.5F);
        lineParams.width = (int) ((tablet ? 12.0F : 8.0F) * AppState.getInstance().density + 0.5F);
        lineParams.height = (int) ((tablet ? 3.0F : 2.0F) * AppState.getInstance().density + 0.5F);
        // 16 is Gravity.CENTER_VERTICAL, so the colour line and the label line up in the middle of
        // the row.
        lineParams.gravity = 16;
        colorLine.setLayoutParams(lineParams);
        colorLine.setBackgroundColor(config.color);
        TextView textView = new TextView(this);
        linearContainer.addView(textView);
        LinearLayout.LayoutParams textParams = (LinearLayout.LayoutParams) textView.getLayoutParams();
        textParams.width = -2;
        textParams.height = -2;
        textParams.topMargin = (int) ((tablet ? 6.0F : 4.0F) * AppState.getInstance().density + 0.5F);
        textParams.bottomMargin = (int) ((tablet ? 6.0F : 4.0F) * AppState.getInstance().density + 0.5F);
        textParams.rightMargin = (int) ((tablet ? 12.0F : 8.0F) * AppState.getInstance().density + 0.5F);
        textParams.leftMargin = (int) ((tablet ? 6.0F : 4.0F) * AppState.getInstance().density + 0.5F);
        textParams.gravity = 16;
        textView.setLayoutParams(textParams);
        // -1 is opaque white as an ARGB int.
        textView.setTextColor(-1);
        textView.setText(config.getName() + " " + config.getParamsText());
        textView.setTextSize(tablet ? 14.0F : 9.0F);
        // The legend row is added before the type check, so a config that returns null below still
        // gets a row and a click listener.
        indicatorLegend.addView(linearContainer);
        ViewGroup.MarginLayoutParams legendParams = (ConstraintLayout.LayoutParams) indicatorLegend.getLayoutParams();
        legendParams.width = -2;
        legendParams.height = -2;
        indicatorLegend.setLayoutParams(legendParams);
        linearContainer.setOnClickListener(view -> onPresetClickB(config, view));

        // Types 6, 9 and 10 draw a single line on the main chart. Type 2 adds a band series next
        // to its line. Any other type gets no pane.
        switch (config.type) {
            case 6:
            case 9:
            case 10:
                return new IndicatorPane(null, chartSurface, (LineDataSeries) ((SeriesBuilders.LineBuilder) chartBuilder.newLineSeries(Date.class, Double.class).prepare()).build(), null, null, "x_main", "y_main");
            case 2:
                return new IndicatorPane(null, chartSurface, (LineDataSeries) ((SeriesBuilders.LineBuilder) chartBuilder.newLineSeries(Date.class, Double.class).prepare()).build(), (BandDataSeries) ((SeriesBuilders.BandBuilder) chartBuilder.newBandSeries(Date.class, Double.class).prepare()).build(), null, "x_main", "y_main");

            default:
                return null;
        }
    }

    public final void initTradingHistory() {
        findViewById(com.lorderex.broker.R.id.stub_trading_history_overlay).setVisibility(View.VISIBLE);
        chartContainer = findViewById(com.lorderex.broker.R.id.trade_history_overlay);
        historyEmptyView = findViewById(com.lorderex.broker.R.id.history_loading);
        currentTabButton = findViewById(com.lorderex.broker.R.id.trading_history_current_tab_btn);
        historyTabButton = findViewById(com.lorderex.broker.R.id.trading_history_history_tab_btn);
        actionLabel = findViewById(com.lorderex.broker.R.id.trading_history_close_orders_btn);
        totalProfitValue = findViewById(com.lorderex.broker.R.id.trading_history_total_profit_value);
        currentTableHeader = findViewById(com.lorderex.broker.R.id.tab_current_trades_table_header);
        historyLayout = findViewById(com.lorderex.broker.R.id.tab_history_trades_table_header);
        emptyMessage = findViewById(com.lorderex.broker.R.id.trading_history_error);
        historyList = findViewById(com.lorderex.broker.R.id.trading_history_list);
        LinearLayoutManager historyTAble;

        // Landscape or tablet lists vertically, otherwise horizontally
        if (getResources().getConfiguration().orientation == 2 || DeviceUtils.isTablet()) {
            historyTAble = new LinearLayoutManager(this);
        } else {
            historyTAble = new LinearLayoutManager(this, 0, false);
        }
        historyList.setLayoutManager(historyTAble);
        // Fixed size lets the list skip re-measuring itself when its items change.
        historyList.setHasFixedSize(true);
        currentTabButton.setOnClickListener(view -> onFullscreenClick(view));
        historyTabButton.setOnClickListener(view -> onExpireClick(view));
        chartContainer.setOnClickListener(view -> onDownClick(view));

        findViewById(com.lorderex.broker.R.id.trading_history_btn_ok).setOnClickListener(view -> onSellClick(view));
        findViewById(com.lorderex.broker.R.id.ic_trading_history_picker_close).setOnClickListener(view -> onToggleOrderButtonClick(view));
        actionLabel.setOnClickListener(view -> onShowSettingsClick(view));

    }

    public void startDataLoad() {
        // Panel work runs on the UI thread, while withdrawal history loads on a background thread.
        runOnUiThread(() -> showU1Panel());
        new Thread(() -> reloadWithdrawalHistory()).start();

    }

    public final void setOverlayVisible(boolean visible) {
        if (depositDemoOverlay == null) {
            initDepositDemoOverlay();
        }
        ViewUtils.setVisible(depositDemoOverlay, visible);
    }

    /**
     * Removes every pending callback and message, then drops the handler. Later posting needs a
     * new handler.
     */
    public final void cancelDelayedCallbacks() {
        Handler currentHandler = this.handler;
        if (currentHandler != null) {
            currentHandler.removeCallbacksAndMessages(null);
            this.handler = null;
        }

    }

    /**
     * Line series that animates its newest point from the previous one to its real position.
     */
    public class LineAnimator extends LineSeriesBase implements Animator.AnimatorListener, ValueAnimator.AnimatorUpdateListener {

        public double previousX;

        public double previousY;

        public double currentX;

        public double currentY;

        /**
         * Volatile because the animator callbacks write these values and drawing reads them,
         * possibly on a different thread.
         */
        public volatile float progress;

        public volatile boolean animating;

        public final ValueAnimator animator = ValueAnimator.ofFloat(0.0f, 1.0f);

        public LineAnimator() {
            animator.setInterpolator(new DecelerateInterpolator());
            // A short 160 ms decelerating slide that settles on the real value.
            animator.setDuration(160L);
            animator.addUpdateListener(this);
            animator.addListener(this);
        }

        private void startAnim() {
            // A new point restarts the animation from the beginning instead of letting an older
            // one finish.
            if (animator.isRunning()) {
                animator.cancel();
            }
            animator.start();

        }

        @Override
        public void drawSeries(DrawContext drawContext, DrawingAssets assets) {
            super.drawSeries(drawContext, assets);
            if (animating) {
                if (!MainActivity.isFeatureEnabled()) return;
                final LineSeriesRenderData series = (LineSeriesRenderData) getRenderData();

                // x moves straight from previousX to currentX as progress goes from 0 to 1, and y
                // is read off the line between the two points. With (10, 1.0) to (20, 2.0) at
                // progress 0.5, x is 15 and y is 1.5.
                Double xValue = previousX + ((currentX - previousX) * progress);
                double yValue = interpolate(xValue, this.previousX, this.previousY, this.currentX, this.currentY);

                int index = series.size() - 1;

                // Both the data values and the pixel coordinates of the last point are
                // overwritten. Otherwise the point would be drawn at the spot where
                // updateRenderData left it.
                series.xValues.set(index, xValue);
                series.yValues.set(index, yValue);

                float pixelX = series.getXCalculator().getCoordinate(xValue);

                float pixelY = series.getYCalculator().getCoordinate(yValue);

                series.xCoords.set(index, pixelX);
                series.yCoords.set(index, pixelY);

                // The rate and order markers take the same animated values, so they follow the
                // line's moving end instead of jumping to the final price.
                getRateController(MainActivity.this).setY1(yValue);
                getOrderController(MainActivity.this).setX1(xValue);
                getOrderController(MainActivity.this).setY1(yValue);

            }
        }

        @Override
        public void updateRenderData(SeriesRenderData renderData, DataSeriesSource<?, ?> source, SamplingOption sampling, PointReducer reducer) throws Exception {
            super.updateRenderData(renderData, source, sampling, reducer);

            if (renderData.size() < 2) return;
            if (!MainActivity.isFeatureEnabled()) return;

            final LineSeriesRenderData series = (LineSeriesRenderData) renderData;

            final DoubleValues xValues = series.xValues;
            final DoubleValues yValues = series.yValues;

            int pointCount = series.size();

            // Remember the last two points so drawing can slide the newest point from the one
            // before it to its real place. Fewer than two points return early above, because there
            // is no earlier point to start from.
            previousX = xValues.get(pointCount - 2);
            previousY = yValues.get(pointCount - 2);

            currentX = xValues.get(pointCount - 1);
            currentY = yValues.get(pointCount - 1);

            // FIRST HIDE LAST POINT, WITH ANIM SHOW IT AGAIN
            xValues.set(pointCount - 1, previousX);
            yValues.set(pointCount - 1, previousY);
            // Cleared before the animation starts so drawing does not use the old progress.
            // onAnimationStart sets it back to true with progress at 0.
            animating = false;
            // ValueAnimator has to be started on a thread with a Looper, and this method may not
            // run on one, so the start is posted to the main thread.
            ThreadUtils.runOnMain(this::startAnim);
        }

        // Linear interpolation of y at x on the line through (x0, y1) and (x1, y2)
        public final double interpolate(double x, double x0, double y1, double x1, double y2) {
            return y1 + ((y2 - y1) * (x - x0)) / (x1 - x0);
        }

        @Override
        public void onAnimationStart(Animator animation) {
            animating = true;
            progress = 0.0f;
            invalidate();
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // animating stays true after the animation ends. Later draws keep the last point at
            // progress 1, which is its real position.
            progress = 1.0f;
            invalidate();
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            progress = 0.0f;
            invalidate();
        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            progress = animation.getAnimatedFraction();

            invalidate();
        }
    }

    public class ScaleListener extends ScaleGestureAdapter {
        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            // The scaling flag is set before the base gesture handling starts and cleared only
            // after it ends, so it covers the whole pinch.
            setScaling(MainActivity.this, true);
            return super.onScaleBegin(detector);
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            super.onScaleEnd(detector);
            setScaling(MainActivity.this, false);
        }
    }
}
