package com.lorderex.broker.activities;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import com.lorderex.broker.App;
import com.lorderex.broker.R;
import com.lorderex.broker.customViews.ColorSeekBar;
import com.ixvevio.charting.visuals.IxveVioSurface;
import com.ixvevio.charting.visuals.annotations.AnnotationCoordinateMode;
import com.ixvevio.charting.visuals.annotations.HorizontalAnchorPoint;
import com.ixvevio.charting.visuals.annotations.LabelPlacement;
import com.ixvevio.charting.visuals.annotations.VerticalAnchorPoint;
import com.ixvevio.charting.visuals.axes.AutoRange;
import java.util.ArrayList;
import java.util.Date;
import unnamed.AnalyticsUtils;
import unnamed.AnnotationBuilders;
import unnamed.AppState;
import unnamed.AxisBuilders;
import unnamed.BaseActivity;
import unnamed.CandleData;
import unnamed.ChartArrowLine;
import unnamed.ChartBuilder;
import unnamed.ChartLine;
import unnamed.ChartMarker;
import unnamed.ChartTextLabel;
import unnamed.ChartVerticalLine;
import unnamed.FontStyle;
import unnamed.Indicator;
import unnamed.KeyboardObserver;
import unnamed.LocaleWrapper;
import unnamed.Logger;
import unnamed.MainEventListener;
import unnamed.OhlcSeries;
import unnamed.OrderEventListener;
import unnamed.PinchZoomListener;
import unnamed.PriceAxis;
import unnamed.PriceLabelProvider;
import unnamed.SeriesBuilders;
import unnamed.ServerTime;
import unnamed.SessionEventListener;
import unnamed.SocketClient;
import unnamed.TimeAxis;
import unnamed.TimeConverter;
import unnamed.TimeLabelProvider;
import unnamed.UpdateSuspension;
import unnamed.XySeries;

public class MainActivity extends BaseActivity implements MainEventListener, OrderEventListener, SessionEventListener {

    private static final String TAG = "MainActivity";
    private static final int ANNOTATION_BUY = 0;
    private static final int ANNOTATION_SELL = 1;

    public WebView webView;
    public boolean annotationsEnabled = true;
    public IxveVioSurface chartSurface;
    public int chartType;
    public TimeLabelProvider dateAxis;
    public CandleData candleHistory;
    public SocketClient socketClient;
    public boolean hasTradeMarkers = false;
    public String priceFormat = "#0.000000";
    public ServerTime serverTime;
    public boolean chartReloading = false;
    public String currentAssetName;
    public int chartTimeframe;
    public ChartLine horizontalLine;
    public ChartMarker blinkingPoint;
    public ChartTextLabel bottomLabel;
    public XySeries<Date, Double> priceSeries;
    public OhlcSeries<Date, Double> candleSeries;

    public FrameLayout chartHeaderPanel;
    public TextView firstHeaderTab;
    public TextView secondHeaderTab;
    public TextView thirdHeaderTab;
    public TextView arrowLineTool;
    public View colorPreviewBackground;
    public ColorSeekBar colorSeekBar;
    public TextView cryptoTab;
    public TextView thicknessValue;
    public SeekBar thicknessSeekBar;

    public View colorBackground;
    public FrameLayout colorPickerOverlay;

    public FrameLayout chartStylePickerOverlay;
    public ConstraintLayout lineBox;
    public ConstraintLayout filledBox;
    public ConstraintLayout candlesBox;
    public ConstraintLayout chartContainer2;
    public ConstraintLayout barsBox;

    public ChartBuilder chartBuilder;

    public FrameLayout chartContainer3;

    public TextView chartLabel;
    public ScrollView chartScroll;
    public ImageView chartScrollIcon;


    public LinearLayout indicatorContainer;


    public ArrayList<Indicator> indicators;

    public int historyRetryCount = 0;
    public int menuHeightSmall = 0;
    public final TimeLabelProvider eventBus = new TimeLabelProvider();
    public TextView accountTypeText;
    public TextView priceLabel;
    public TextView authText;
    public TextView clockText;
    public ChartMarker overlayAnnotation;
    public ImageView menuArrow;
    public Drawable selectedDrawable;
    public Drawable unselectedDrawable;
    public ValueCallback<Uri> filePathCallback;
    public ValueCallback<Uri[]> filePathCallback2;
    public boolean authInProgress = false;

    public class ScaleListener extends PinchZoomListener {

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            // The scaling flag is set before the base class handles the start of the gesture.
            MainActivity.setScaling(MainActivity.this, true);
            return super.onScaleBegin(detector);
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            super.onScaleEnd(detector);
            // The flag is cleared only after the base class has finished the gesture, so it stays
            // set for the whole pinch.
            MainActivity.setScaling(MainActivity.this, false);
        }
    }

    public final void updateChart() {
        // firstRender must be read before the null check below creates horizontalLine; after that
        // block horizontalLine is never null, so every later call goes to the else branch at the
        // axis step.
        boolean firstRender = horizontalLine == null;
        if (horizontalLine == null) {
            horizontalLine = (ChartLine) ((AnnotationBuilders.HorizontalLineBuilder)
                    ((AnnotationBuilders.HorizontalLineBuilder)
                            ((AnnotationBuilders.HorizontalLineBuilder)
                                    ((AnnotationBuilders.HorizontalLineBuilder)
                                            ((AnnotationBuilders.HorizontalLineBuilder)
                                                    chartBuilder.newHorizontalLine()
                                                            .withXAxisId("x_main")
                                                            .withYAxisId("y_main")
                                                            .withYValue(0)
                                                            .withCoordinateMode(AnnotationCoordinateMode.RelativeX)
                                                            .withX1(0))
                                                    .withX2(1))
                                            .withStroke(1f, getResources().getColor(R.color.chart_horizontal_line)))
                                    .withHorizontalGravity(5)
                                    .withIsEditable(false))
                            .withLabelPlacement(LabelPlacement.Axis))
                    .build();
        }
        // The blinking point and bottom label are built once and reused on every later update.
        // Only whether they are attached to the chart changes.
        if (blinkingPoint == null) {
            blinkingPoint = (ChartMarker) ((AnnotationBuilders.MarkerBuilder)
                    chartBuilder.newMarker()
                            .withXAxisId("x_main")
                            .withYAxisId("y_main")
                            .withLayout(R.layout.annotation_chart_point_blinking)
                            .withHorizontalAnchorPoint(HorizontalAnchorPoint.Center)
                            .withVerticalAnchorPoint(VerticalAnchorPoint.Center))
                    .build();
        }
        if (bottomLabel == null) {
            bottomLabel = (ChartTextLabel) ((AnnotationBuilders.TextLabelBuilder)
                    chartBuilder.newTextLabel()
                            .withXAxisId("x_main")
                            .withYAxisId("y_main")
                            .withHorizontalAnchorPoint(HorizontalAnchorPoint.Left)
                            .withVerticalAnchorPoint(VerticalAnchorPoint.Bottom))
                    .withPadding(6, 0, 0, 1)
                    .build();
        }
        // candleSeries is built by loadChartSettings only when chartTimeframe is not 1, and
        // priceSeries only when it is 1. So candle history may be appended only here, on the
        // candle path, where candleSeries is known to be non-null.
        if (chartTimeframe != 1) {
            candleSeries.append(candleHistory.dates, candleHistory.opens, candleHistory.highs, candleHistory.lows, candleHistory.closes);
        }
        if (firstRender) {
            // The time axis is set to AutoRange.Never, so its range moves only through code and
            // gestures, seen by the listener added below. The price axis uses AutoRange.Always and
            // refits to the data.
            TimeAxis xAxis = (TimeAxis) ((AxisBuilders.TimeAxisBuilder)
                    ((AxisBuilders.TimeAxisBuilder)
                            ((AxisBuilders.TimeAxisBuilder)
                                    ((AxisBuilders.TimeAxisBuilder)
                                            ((AxisBuilders.TimeAxisBuilder)
                                                    ((AxisBuilders.TimeAxisBuilder)
                                                            chartBuilder.newTimeAxis()
                                                                    .withAxisId("x_main")
                                                                    .withAutoRangeMode(AutoRange.Never)
                                                                    .withLabelProvider(eventBus)
                                                                    .withDrawLabels(true))
                                                            .withDrawMajorGridLines(false))
                                                    .withDrawMinorGridLines(false))
                                            .withDrawMajorBands(false))
                                    .withTextFormatting("HH:mm:ss"))
                            .withDrawMinorTicks(false))
                    .build();
            xAxis.setTickLabelStyle(new FontStyle(getLegendTextSize(), -1));
            dateAxis = new TimeLabelProvider();
            // The zoom limits scale with the timeframe as 25 and 300 times chartTimeframe, times
            // 1000. For chartTimeframe 60 they are 1,500,000 and 18,000,000; for 5 they are
            // 125,000 and 1,500,000.
            xAxis.setMinZoomRange(chartTimeframe * 25000L);
            xAxis.setMaxZoomRange(chartTimeframe * 300000L);
            xAxis.addVisibleRangeChangeListener((axis, oldRange, newRange, force) -> updateViewport(axis, oldRange, newRange, force));
            PriceAxis yAxis = (PriceAxis) ((AxisBuilders.PriceAxisBuilder)
                    ((AxisBuilders.PriceAxisBuilder)
                            ((AxisBuilders.PriceAxisBuilder)
                                    ((AxisBuilders.PriceAxisBuilder)
                                            ((AxisBuilders.PriceAxisBuilder)
                                                    ((AxisBuilders.PriceAxisBuilder)
                                                            chartBuilder.newPriceAxis()
                                                                    .withAxisId("y_main")
                                                                    .withAutoRangeMode(AutoRange.Always)
                                                                    .withLabelProvider(new PriceLabelProvider())
                                                                    .withGrowBy(0.05, 0.18))
                                                            .withTextFormatting(priceFormat))
                                                    .withDrawMajorBands(false))
                                            .withDrawMajorGridLines(false))
                                    .withDrawMinorGridLines(false))
                            .withDrawMinorTicks(false))
                    .build();
            yAxis.setMinZoomRange(0.0);
            yAxis.setTickLabelStyle(new FontStyle(getLegendTextSize(), -1));
            UpdateSuspension.using(chartSurface, () -> initChartAxes(xAxis, yAxis));
        } else {
            // Later renders use the same 25000 and 300000 multipliers as the first render, so a
            // timeframe change gives the same limits a fresh chart would get.
            chartSurface.getXAxes().g1("x_main").y2(chartTimeframe * 25000L);
            chartSurface.getXAxes().g1("x_main").n1(chartTimeframe * 300000L);
            // 8 is View.GONE and 0 is View.VISIBLE. The main time axis is hidden whenever any
            // indicator pane is present, because the bottom pane then draws the time labels.
            chartSurface.getXAxes().g1("x_main").setVisibility(indicatorContainer.getChildCount() != 0 ? 8 : 0);
            UpdateSuspension.using(chartSurface, () -> refreshViewport());
        }
        // The bottom label is kept off line charts (timeframe 1) and off the chart while
        // annotations are disabled. The contains check keeps repeated calls from adding it twice.
        if (chartTimeframe == 1 || !annotationsEnabled) {
            chartSurface.getAnnotations().remove(bottomLabel);
        } else if (!chartSurface.getAnnotations().contains(bottomLabel)) {
            chartSurface.getAnnotations().add(bottomLabel);
        }

        // hasTradeMarkers is only ever set to true here, never cleared, so an empty trade list
        // leaves an earlier true in place.
        if (AppState.getInstance().openedTrades != null && !AppState.getInstance().openedTrades.isEmpty()) {
            hasTradeMarkers = true;
        }

        refreshIndicators2(true);
    }

    public final void updateXAxesVisibility(int childCount) {
        // This runs only when the count passed in still matches the container. A call made with a
        // count taken before panes were added or removed does nothing.
        if (childCount == indicatorContainer.getChildCount() && indicators != null) {
            // only the bottom indicator pane shows its time axis
            for (Indicator indicator : indicators) {
                if (indicator.settings.hasOwnChart && indicator.chart.surface.getXAxes().g1(indicator.chart.xAxisId) != null) {
                    // Only indicators with their own chart and a resolvable x axis take part. The
                    // pane at the last index, childCount-1, is treated as the bottom one.
                    if (indicatorContainer.indexOfChild(indicator.chart.layout) == childCount-1) {
                        indicator.chart.surface.getXAxes().g1(indicator.chart.xAxisId).setVisibility(0);
                    } else {
                        indicator.chart.surface.getXAxes().g1(indicator.chart.xAxisId).setVisibility(8);
                    }
                }
            }
        }
    }

    public void cancelOrder(String ticket) {
        // Without a socket client the cancel request is dropped silently; no error reaches the
        // caller.
        if (socketClient == null) {
            return;
        }
        String json = "{\"ticket\":\"" + ticket + "\"}";
        socketClient.send("cancelOrder", json);
    }

    public final void addDrawing() {
        // The tool type is read from the "chdr_lt" preference, with 6 (horizontal line) as the
        // default. Any value other than 1, 2, 6 or 7 adds no drawing.
        int type = App.getPreferences().getInt("chdr_lt", 6);

        // new drawings are placed relative to the visible range of the chart
        switch (type) {
            case 1:
                // Both ends come from the same expression with factors 0.25 and 0.75, so x1 and x2
                // differ only in that factor. The y ends below follow the same pattern.
                Double x1 =
                        chartSurface.getXAxes().g1("x_main").s2().t()
                                + ((Date) chartSurface.getXAxes().g1("x_main").s2().c0()).getTime()
                                * 0.25;
                Double x2 =
                        chartSurface.getXAxes().g1("x_main").s2().t()
                                + ((Date) chartSurface.getXAxes().g1("x_main").s2().c0()).getTime()
                                * 0.75;
                Double o1 =
                        (Double) chartSurface.getYAxes().g1("y_main").s2().w3()
                                + (Double) chartSurface.getYAxes().g1("y_main").s2().c0() * 0.25;
                Double o2 =
                        (Double) chartSurface.getYAxes().g1("y_main").s2().w3()
                                + (Double) chartSurface.getYAxes().g1("y_main").s2().c0() * 0.75;
                // Stroke width comes from "chdr_thc2", default 3.0, and colour from "chdr_clr",
                // read fresh for each new drawing. That is why a change in the picker affects only
                // later drawings.
                ChartLine trendLineAnnotation =
                        (ChartLine)
                                ((AnnotationBuilders.TrendLineBuilder)
                                        ((AnnotationBuilders.TrendLineBuilder)
                                                ((AnnotationBuilders.TrendLineBuilder)
                                                        ((AnnotationBuilders.TrendLineBuilder)
                                                                ((AnnotationBuilders.TrendLineBuilder)
                                                                        chartBuilder.newTrendLine()
                                                                                .withStroke(
                                                                                        App.getPreferences()
                                                                                                .getFloat("chdr_thc2", 3.0f),
                                                                                        App.getPreferences().getInt("chdr_clr", -6541317))
                                                                                .withIsEditable(true)
                                                                                .withXAxisId("x_main")
                                                                                .withYAxisId("y_main"))
                                                                .withX1(x1))
                                                        .withX2(x2))
                                                .withY1(o1))
                                        .withY2(o2))
                                .build();
                // Each drawing goes both onto the chart and into AppState's drawings list; code
                // that removes drawings has to keep the two in step.
                chartSurface.getAnnotations().add(trendLineAnnotation);
                AppState.getInstance().drawings.add(trendLineAnnotation);
                break;
            case 2:
                Double x12 =
                        chartSurface.getXAxes().g1("x_main").s2().t()
                                + ((Date) chartSurface.getXAxes().g1("x_main").s2().c0()).getTime()
                                * 0.25;
                Double x22 =
                        chartSurface.getXAxes().g1("x_main").s2().t()
                                + ((Date) chartSurface.getXAxes().g1("x_main").s2().c0()).getTime()
                                * 0.75;
                Double o12 =
                        (Double) chartSurface.getYAxes().g1("y_main").s2().w3()
                                + (Double) chartSurface.getYAxes().g1("y_main").s2().c0() * 0.25;
                Double o22 =
                        (Double) chartSurface.getYAxes().g1("y_main").s2().w3()
                                + (Double) chartSurface.getYAxes().g1("y_main").s2().c0() * 0.75;
                ChartArrowLine arrowLineAnnotation =
                        (ChartArrowLine)
                                ((AnnotationBuilders.ArrowLineBuilder)
                                        ((AnnotationBuilders.ArrowLineBuilder)
                                                ((AnnotationBuilders.ArrowLineBuilder)
                                                        ((AnnotationBuilders.ArrowLineBuilder)
                                                                ((AnnotationBuilders.ArrowLineBuilder)
                                                                        chartBuilder.newArrowLine()
                                                                                .withStroke(
                                                                                        App.getPreferences()
                                                                                                .getFloat("chdr_thc2", 3.0f),
                                                                                        App.getPreferences().getInt("chdr_clr", -6541317))
                                                                                .withIsEditable(true)
                                                                                .withXAxisId("x_main")
                                                                                .withYAxisId("y_main"))
                                                                .withX1(x12))
                                                        .withX2(x22))
                                                .withY1(o12))
                                        .withY2(o22))
                                .build();
                chartSurface.getAnnotations().add(arrowLineAnnotation);
                AppState.getInstance().drawings.add(arrowLineAnnotation);
                break;
            case 6:
                // A single horizontal line uses the factor 0.5 where the two-point tools use 0.25
                // and 0.75.
                Double value =
                        (Double) chartSurface.getYAxes().g1("y_main").s2().w3()
                                + (Double) chartSurface.getYAxes().g1("y_main").s2().c0() * 0.5;
                ChartLine horizontalLineAnnotation =
                        (ChartLine) ((AnnotationBuilders.HorizontalLineBuilder)
                                chartBuilder.newHorizontalLine()
                                        .withStroke(
                                                App.getPreferences().getFloat("chdr_thc2", 3.0f),
                                                App.getPreferences().getInt("chdr_clr", -6541317))
                                        .withIsEditable(true)
                                        .withXAxisId("x_main")
                                        .withYAxisId("y_main"))
                                .withYValue(value)
                                .build();
                chartSurface.getAnnotations().add(horizontalLineAnnotation);
                AppState.getInstance().drawings.add(horizontalLineAnnotation);
                break;
            case 7:
                Double x13 =
                        chartSurface.getXAxes().g1("x_main").s2().t()
                                + ((Date) chartSurface.getXAxes().g1("x_main").s2().c0()).getTime()
                                * 0.5;
                ChartVerticalLine verticalLineAnnotation =
                        (ChartVerticalLine) ((AnnotationBuilders.VerticalLineBuilder)
                                chartBuilder.newVerticalLine()
                                        .withStroke(
                                                App.getPreferences().getFloat("chdr_thc2", 3.0f),
                                                App.getPreferences().getInt("chdr_clr", -6541317))
                                        .withIsEditable(true)
                                        .withXAxisId("x_main")
                                        .withYAxisId("y_main"))
                                .withXValue(x13)
                                .build();
                chartSurface.getAnnotations().add(verticalLineAnnotation);
                AppState.getInstance().drawings.add(verticalLineAnnotation);
                break;
        }
    }
    public final void setupDrawingsPicker() {
        // Making the stub visible must come first. Until then the picker views are not in the
        // hierarchy, and every findViewById below would return null.
        findViewById(R.id.stub_drawings_picker_overlay).setVisibility(View.VISIBLE);
        chartHeaderPanel =
                (FrameLayout) findViewById(R.id.chart_drawings_picker_overlay);
        chartHeaderPanel.setOnClickListener(v -> onUpClick(v));
        findViewById(R.id.ic_chart_drawings_picker_close)
                .setOnClickListener(v -> onBuyClick(v));
        findViewById(R.id.drawing_btn_cancel).setOnClickListener(v -> onHideOverlayClick(v));
        firstHeaderTab =
                (TextView) findViewById(R.id.drawing_tool_horizontal_line);
        secondHeaderTab =
                (TextView) findViewById(R.id.drawing_tool_vertical_line);
        thirdHeaderTab =
                (TextView) findViewById(R.id.drawing_tool_trend_line);
        arrowLineTool = (TextView) findViewById(R.id.drawing_tool_arrow_line);
        firstHeaderTab.setOnClickListener(v -> onTimeframe6Click(v));
        secondHeaderTab.setOnClickListener(v -> onTimeframe7Click(v));
        thirdHeaderTab.setOnClickListener(v -> onTimeframe1Click(v));
        arrowLineTool.setOnClickListener(v -> onTimeframe2Click(v));
        colorPreviewBackground =
                findViewById(R.id.drawings_picker_selected_color);
        colorSeekBar =
                (ColorSeekBar) findViewById(R.id.drawings_color_seek_bar);
        findViewById(R.id.drawing_btn_default_settings)
                .setOnClickListener(v -> onResetIndicatorDefaults(v));
        findViewById(R.id.drawing_btn_add)
                .setOnClickListener(v -> onClearIndicatorsClick(v));
        cryptoTab =
                (TextView) findViewById(R.id.drawings_delete_all_btn);
        cryptoTab.setOnClickListener(v -> onRemoveAnnotationsClick(v));

        thicknessValue =
                (TextView) findViewById(R.id.drawing_thickness_param_val);
        thicknessSeekBar =
                (SeekBar) findViewById(R.id.drawing_thickness_seekbar);

        int color = ResourceCompat.getColor(this, R.color.indicator_picker_seekbar_color);
        // SRC_IN tints the thumb and the progress bar with the same picker colour while keeping
        // their shapes.
        thicknessSeekBar.getThumb().setColorFilter(color, PorterDuff.Mode.SRC_IN);
        thicknessSeekBar.getProgressDrawable().setColorFilter(color, PorterDuff.Mode.SRC_IN);

        // thickness runs from 1 to 5
        thicknessSeekBar.setMax(4);
        thicknessSeekBar.setOnSeekBarChangeListener(
                new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(
                            SeekBar seekBar, int progress, boolean fromUser) {
                        // The label shows progress + 1 so it matches the 1 to 5 value that is
                        // stored.
                        MainActivity.getOverlayTextView(MainActivity.this).setText(String.valueOf(progress + 1));
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        // The thickness is saved only when the drag ends, so intermediate
                        // positions are shown but never written to preferences.
                        AnalyticsUtils.put(
                                "chdr_thc2", seekBar.getProgress() + 1);
                    }
                });
        colorBackground = findViewById(R.id.drawing_color_bg);
        findViewById(R.id.drawing_color_box)
                .setOnClickListener(v -> onRefreshClick2(v));
        colorPickerOverlay =
                (FrameLayout) findViewById(R.id.drawings_color_picker_overlay);
        colorPickerOverlay.setOnClickListener(v -> onCloseTradeClick(v));
        colorSeekBar.setOnColorChangeListener(color1 -> applyIndicatorColor(color1));
        findViewById(R.id.drawings_color_picker_btn_default)
                .setOnClickListener(v -> resetIndicatorColor(v));
    }

    public final void observeKeyboard() {
        KeyboardObserver.observe(this, result -> onAmountFocusChanged(result));
    }

    public final void depositDemo() {
        socketClient.send("depositDemo");
    }

    public final void pulseAnimation(ImageView imageView, float f) {
        ObjectAnimator animator =
                ObjectAnimator.ofPropertyValuesHolder(
                        imageView,
                        PropertyValuesHolder.ofFloat(View.SCALE_X, f),
                        PropertyValuesHolder.ofFloat(View.SCALE_Y, f));
        // -1 is ValueAnimator.INFINITE and 2 is ValueAnimator.REVERSE. The image scales to f and
        // back without end, each leg taking 1000 ms, so a full pulse lasts 2 s.
        animator.setRepeatCount(-1);
        animator.setRepeatMode(2);
        animator.setDuration(1000L);
        animator.start();
    }

    public final void loadChartSettings() {
        chartType = App.getPreferences().getInt("ch_st", 2);
        // Chart types 0 and 1 always use timeframe 1, which selects the line series. For other
        // types, a stored "ch_tf" of 1 is raised to 5, so timeframe 1 stays reserved for those two
        // types.
        if (chartType == 1 || chartType == 0) {
            chartTimeframe = 1;
        } else {
            chartTimeframe = App.getPreferences().getInt("ch_tf", 60);
            if (chartTimeframe == 1) {
                chartTimeframe = 5;
            }
        }
        // Only one of the two series is rebuilt per call. The other keeps whatever it held before,
        // so code must choose the series by chartTimeframe, not by a null check.
        if (chartTimeframe == 1) {
            priceSeries = (XySeries<Date, Double>) ((SeriesBuilders.XySeriesBuilder) chartBuilder.newXySeries(Date.class, Double.class).withDefaults()).build();
        } else {
            candleSeries = (OhlcSeries<Date, Double>) ((SeriesBuilders.OhlcSeriesBuilder) chartBuilder.newOhlcSeries(Date.class, Double.class).withDefaults()).build();
        }
        chartReloading = false;
    }

    public final void updateClockText() {
        if (serverTime == null) {
            return;
        }
        // serverTime.timestamp is divided by 1000 before conversion, and the offset is added in
        // the same unit as the result. The hour is taken modulo 24, so totals past a day wrap
        // around.
        long totalSeconds = TimeConverter.getInstance().toLocalTime(serverTime.timestamp / 1000) + AppState.getInstance().timeOffset;
        long hours = totalSeconds / 3600 % 24;
        long minutes = totalSeconds % 3600 / 60;
        long seconds = totalSeconds % 60;
        // Each part under 10 gets a leading zero. For example, a totalSeconds of 45296 gives 12,
        // 34 and 56, shown as "12:34:56"; 3605 shows as "01:00:05".
        clockText.setText((hours > 9 ? String.valueOf(hours) : "0" + hours) + ":" + (minutes > 9 ? minutes : "0" + minutes) + ":" + (seconds > 9 ? seconds : "0" + seconds));
    }

    public final void sendAuth(int i) {
        // A mode of 2 with a non-empty tournament session id goes to tournament auth, and this
        // method does nothing more. With any other mode, or no session id, the tournament is
        // cleared and isDemo is sent as given.
        if (i == 2 && AppState.getInstance().tournament != null && AppState.getInstance().tournament.sessionId != null
                && !AppState.getInstance().tournament.sessionId.isEmpty()) {
            authTournament(AppState.getInstance().tournament.sessionId);
            return;
        }
        authInProgress = false;
        AppState.getInstance().tournament = null;
        String json = "{\"sessionId\":\"" + AppState.getInstance().user.token + "\",\"isDemo\":" + i + "}";
        Logger.d(TAG, "socketDoAuth: isDemo=" + i);
        // The auth timer starts before the message is sent, and only when a timer value is
        // present.
        if (AppState.getInstance().authTimerInfo != null && AppState.getInstance().authTimerInfo.value != null) {
            startAuthTimer(AppState.getInstance().authTimerInfo.value);
        }
        socketClient.send("auth", json);
    }

    /**
     * Buy and sell flags share one layout and differ only in the drawable. Any type other than
     * ANNOTATION_BUY or ANNOTATION_SELL returns null, so callers must check.
     */
    public final ChartMarker createFlagAnnotation(int annotationType) {
        if (annotationType == ANNOTATION_BUY) {
            ChartMarker buyAnnotation =
                    (ChartMarker) ((AnnotationBuilders.MarkerBuilder)
                    chartBuilder.newMarker()
                            .withXAxisId("x_main")
                            .withYAxisId("y_main")
                            .withLayout(R.layout.annotation_order_flag)
                            .withHorizontalAnchorPoint(HorizontalAnchorPoint.Left)
                            .withVerticalAnchorPoint(VerticalAnchorPoint.Bottom))
                    .build();
            ((ImageView) buyAnnotation.findViewById(R.id.annotation_image_flag))
                    .setImageDrawable(ResourceCompat.getDrawable(this, R.drawable.ic_order_flag_green));
            return buyAnnotation;
        } else if (annotationType != ANNOTATION_SELL) {
            return null;
        } else {
            ChartMarker sellAnnotation =
                    (ChartMarker) ((AnnotationBuilders.MarkerBuilder)
                    chartBuilder.newMarker()
                            .withXAxisId("x_main")
                            .withYAxisId("y_main")
                            .withLayout(R.layout.annotation_order_flag)
                            .withHorizontalAnchorPoint(HorizontalAnchorPoint.Left)
                            .withVerticalAnchorPoint(VerticalAnchorPoint.Bottom))
                    .build();
            ((ImageView) sellAnnotation.findViewById(R.id.annotation_image_flag))
                    .setImageDrawable(ResourceCompat.getDrawable(this, R.drawable.ic_order_flag_red));
            return sellAnnotation;
        }
    }
    public final void setupChartStylePicker() {
        // As with the drawings picker, the stub must be made visible before its child views can be
        // looked up.
        findViewById(R.id.stub_chart_style_picker_overlay).setVisibility(View.VISIBLE);
        chartStylePickerOverlay =
                (FrameLayout) findViewById(R.id.chart_style_picker_overlay);
        ConstraintLayout constraintLayout = findViewById(R.id.picker_chart_style);
        lineBox = (ConstraintLayout) findViewById(R.id.chart_style_line_box);
        filledBox = (ConstraintLayout) findViewById(R.id.chart_style_filled_box);
        candlesBox = (ConstraintLayout) findViewById(R.id.chart_style_candles_box);
        chartContainer2 = (ConstraintLayout) findViewById(R.id.chart_style_heiken_ashi_box);
        barsBox = (ConstraintLayout) findViewById(R.id.chart_style_bars_box);
        chartStylePickerOverlay.setOnClickListener(view -> onF5Click(view));
        filledBox.setOnClickListener(view -> onSwitchChannelZero(view));
        lineBox.setOnClickListener(view -> onSwitchChannelOne(view));
        candlesBox.setOnClickListener(view -> onSwitchChannelTwo(view));
        chartContainer2.setOnClickListener(view -> onSwitchChannelFour(view));
        barsBox.setOnClickListener(view -> onSwitchChannelThree(view));
    }

    public final void resetChartPanels() {
        updateClock(false);
    }


    public final void authTournament(String string) {
        authInProgress = false;
        // Tournament auth always sends isDemo 0. The token is stored and the auth state refreshed
        // before the message goes out.
        String json = "{\"sessionId\":\"" + string + "\",\"isDemo\":" + 0 + "}";
        Logger.d(TAG, "socketDoAuthTournament");
        AppState.getInstance().user.setTournamentToken(string);
        refreshAuthState();
        socketClient.send("auth", json);
    }

    @Override
    public void attachBaseContext(Context context) {
        // The context is wrapped before it reaches the base class, so every resource lookup in
        // this activity goes through LocaleWrapper.
        super.attachBaseContext(LocaleWrapper.wrap(context));
    }

    /**
     * Buy markers are anchored at their bottom edge and sell markers at their top, so a buy sits
     * above its point and a sell below it. Unknown types return null.
     */
    public final ChartMarker createOrderAnnotation(int annotationType) {
        ChartMarker buyAnnotation = null;

        if (annotationType == ANNOTATION_BUY) {
            buyAnnotation =
                    (ChartMarker)
                            ((AnnotationBuilders.MarkerBuilder)
                            chartBuilder.newMarker()
                                    .withXAxisId("x_main")
                                    .withYAxisId("y_main")
                                    .withLayout(R.layout.annotation_order_buy)
                                    .withHorizontalAnchorPoint(HorizontalAnchorPoint.Center)
                                    .withVerticalAnchorPoint(VerticalAnchorPoint.Bottom))
                            .build();
        } else if (annotationType == ANNOTATION_SELL) {
            buyAnnotation =
                    (ChartMarker)
                            ((AnnotationBuilders.MarkerBuilder)
                                    chartBuilder.newMarker()
                                            .withXAxisId("x_main")
                                            .withYAxisId("y_main")
                                            .withLayout(R.layout.annotation_order_sell)
                                            .withHorizontalAnchorPoint(HorizontalAnchorPoint.Center)
                                            .withVerticalAnchorPoint(VerticalAnchorPoint.Top))
                                    .build();
        }

        return buyAnnotation;
    }
}
