/*
 * Each builder creates its series in its constructor and sets fields on it directly, so build()
 * returns that same object on every call.
 */
package unnamed;

/**
 * Stand-in for the charting library's builders of renderable series (ChartBuilder.newLineSeries(),
 * newBandSeries(), newMountainSeries(), newCandlestickSeries(), newOhlcSeries()). Axis ids, data
 * series and the styles the series has setters for are kept; the other styles (y1 stroke, up/down
 * colours, zero line, opacity) only drawing would use, so they are accepted and dropped.
 */
public final class SeriesBuilder {

    private SeriesBuilder() {
    }

    @SuppressWarnings("unchecked")
    public abstract static class Builder<B extends Builder<B, S>, S extends BaseRenderableSeries> {

        final S series;

        Builder(S series) {
            this.series = series;
        }

        public B withXAxisId(String xAxisId) {
            series.setXAxisId(xAxisId);
            return (B) this;
        }

        public B withYAxisId(String yAxisId) {
            series.setYAxisId(yAxisId);
            return (B) this;
        }

        public B withDataSeries(ChartDataSeries<?, ?> dataSeries) {
            series.setDataSeries(dataSeries);
            return (B) this;
        }

        public B withStrokeStyle(PenStyle pen) {
            series.setStrokeStyle(pen);
            return (B) this;
        }

        public B withZeroLine(double zeroLine) {
            return (B) this;
        }

        public S build() {
            return series;
        }
    }

    public static class LineBuilder extends Builder<LineBuilder, LineRenderable> {
        LineBuilder() {
            super(new LineRenderable());
        }
    }

    public static class BandBuilder extends Builder<BandBuilder, BandRenderable> {
        BandBuilder() {
            super(new BandRenderable());
        }

        public BandBuilder withStrokeY1Style(PenStyle pen) {
            return this;
        }

        public BandBuilder withOpacity(double opacity) {
            return this;
        }
    }

    public static class MountainBuilder extends Builder<MountainBuilder, MountainSeries> {
        MountainBuilder() {
            super(new MountainSeries());
        }

        public MountainBuilder withAreaFillColor(int color) {
            series.setAreaStyle(new SolidBrush(color));
            return this;
        }

        /**
         * Wraps the colour in a new pen whose antiAliasing and thickness keep their Java defaults,
         * false and 0.
         */
        public MountainBuilder withStrokeColor(int color) {
            return withStrokeStyle(new PenStyle.Builder().withColor(color).build());
        }
    }

    public static class CandlestickSeriesBuilder extends Builder<CandlestickSeriesBuilder, CandlestickSeries> {
        CandlestickSeriesBuilder() {
            super(new CandlestickSeries());
        }

        public CandlestickSeriesBuilder withUpStroke(int color) {
            return this;
        }

        public CandlestickSeriesBuilder withUpFill(int color) {
            return this;
        }

        public CandlestickSeriesBuilder withDownStroke(int color) {
            return this;
        }

        public CandlestickSeriesBuilder withDownFill(int color) {
            return this;
        }
    }

    public static class OhlcSeriesBuilder extends Builder<OhlcSeriesBuilder, OhlcSeries> {
        OhlcSeriesBuilder() {
            super(new OhlcSeries());
        }

        public OhlcSeriesBuilder withUpStroke(int color) {
            return this;
        }

        public OhlcSeriesBuilder withDownStroke(int color) {
            return this;
        }
    }
}
