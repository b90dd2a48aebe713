package unnamed;

import android.content.Context;

/**
 * Stand-in for the charting library's factory of series, axes, annotations, pens and modifiers.
 * init(Context) gives it the context its annotation views are made with.
 */
public class ChartBuilder {

    private static ChartBuilder instance;

    private final Context context;

    private ChartBuilder(Context context) {
        this.context = context;
    }

    public static void init(Context context) {
        instance = new ChartBuilder(context);
    }

    public static ChartBuilder getInstance() {
        return instance;
    }

    public SeriesBuilder.LineBuilder newLineSeries() {
        return new SeriesBuilder.LineBuilder();
    }

    public <X extends Comparable<X>, Y extends Comparable<Y>> SeriesBuilders.LineBuilder<X, Y> newLineSeries(Class<X> xType, Class<Y> yType) {
        return new SeriesBuilders.LineBuilder<>();
    }

    public <X extends Comparable<X>, Y extends Comparable<Y>> SeriesBuilders.CandleBuilder<X, Y> newCandleSeries(Class<X> xType, Class<Y> yType) {
        return new SeriesBuilders.CandleBuilder<>();
    }

    public SeriesBuilder.BandBuilder newBandSeries() {
        return new SeriesBuilder.BandBuilder();
    }

    public <X extends Comparable<X>, Y extends Comparable<Y>> SeriesBuilders.BandBuilder<X, Y> newBandSeries(Class<X> xType, Class<Y> yType) {
        return new SeriesBuilders.BandBuilder<>();
    }

    public SeriesBuilder.MountainBuilder newMountainSeries() {
        return new SeriesBuilder.MountainBuilder();
    }

    public SeriesBuilder.CandlestickSeriesBuilder newCandlestickSeries() {
        return new SeriesBuilder.CandlestickSeriesBuilder();
    }

    public SeriesBuilder.OhlcSeriesBuilder newOhlcSeries() {
        return new SeriesBuilder.OhlcSeriesBuilder();
    }

    public PenStyle.Builder newPen() {
        return new PenStyle.Builder();
    }

    public AxisBuilders.TimeAxisBuilder newTimeAxis() {
        return new AxisBuilders.TimeAxisBuilder();
    }

    public AxisBuilders.PriceAxisBuilder newPriceAxis() {
        return new AxisBuilders.PriceAxisBuilder();
    }

    public AnnotationBuilders.HorizontalLineBuilder newHorizontalLineAnnotation() {
        return new AnnotationBuilders.HorizontalLineBuilder(context);
    }

    public AnnotationBuilders.LineBuilder newLineAnnotation() {
        return new AnnotationBuilders.LineBuilder(context);
    }

    public AnnotationBuilders.VerticalLineBuilder newVerticalLineAnnotation() {
        return new AnnotationBuilders.VerticalLineBuilder(context);
    }

    public AnnotationBuilders.BoxBuilder newBoxAnnotation() {
        return new AnnotationBuilders.BoxBuilder(context);
    }

    public AnnotationBuilders.MarkerBuilder newCustomAnnotation() {
        return new AnnotationBuilders.MarkerBuilder(context);
    }

    public AnnotationBuilders.TextLabelBuilder newTextLabel() {
        return new AnnotationBuilders.TextLabelBuilder(context);
    }

    public AnnotationBuilders.TrendLineBuilder newTrendLine() {
        return new AnnotationBuilders.TrendLineBuilder(context);
    }

    public AnnotationBuilders.ArrowLineBuilder newArrowLine() {
        return new AnnotationBuilders.ArrowLineBuilder(context);
    }

    public ModifierBuilders.ModifierGroupBuilder newModifierGroup() {
        return new ModifierBuilders.ModifierGroupBuilder();
    }
}
