/*
 * Each builder makes an empty data series when it is constructed; withDefaults changes nothing,
 * and build() hands back that one series.
 */
package unnamed;

/**
 * Stand-in for the charting library's builders of data series (ChartBuilder.newLineSeries(Class,
 * Class), newCandleSeries(Class, Class), newBandSeries(Class, Class)).
 */
public final class SeriesBuilders {

    private SeriesBuilders() {
    }

    @SuppressWarnings("unchecked")
    public abstract static class Builder<B extends Builder<B, S>, S extends ChartDataSeries<?, ?>> {

        final S series;

        Builder(S series) {
            this.series = series;
        }

        public B withDefaults() {
            return (B) this;
        }

        public S build() {
            return series;
        }
    }

    public static class LineBuilder<X extends Comparable<X>, Y extends Comparable<Y>> extends Builder<LineBuilder<X, Y>, LineDataSeries<X, Y>> {
        LineBuilder() {
            super(new LineDataSeries<>());
        }
    }

    public static class CandleBuilder<X extends Comparable<X>, Y extends Comparable<Y>> extends Builder<CandleBuilder<X, Y>, CandleDataSeries<X, Y>> {
        CandleBuilder() {
            super(new CandleDataSeries<>());
        }
    }

    public static class BandBuilder<X extends Comparable<X>, Y extends Comparable<Y>> extends Builder<BandBuilder<X, Y>, BandDataSeries<X, Y>> {
        BandBuilder() {
            super(new BandDataSeries<>());
        }
    }
}
