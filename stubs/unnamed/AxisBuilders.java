package unnamed;

import com.ixvevio.charting.visuals.axes.AutoRange;

/**
 * Stand-in for the charting library's axis builders (ChartBuilder.newTimeAxis(), newPriceAxis()).
 * Id, auto range, grow-by, label provider and format are kept; the grid, tick, band, label and
 * alignment switches only drawing would use, so they are accepted and dropped.
 */
public final class AxisBuilders {

    private AxisBuilders() {
    }

    @SuppressWarnings("unchecked")
    public abstract static class Builder<B extends Builder<B, A>, A extends Axis> {

        final A axis;

        Builder(A axis) {
            this.axis = axis;
        }

        public B withAxisId(String axisId) {
            axis.axisId = axisId;
            return (B) this;
        }

        public B withAutoRangeMode(AutoRange autoRange) {
            axis.setAutoRange(autoRange);
            return (B) this;
        }

        public B withLabelProvider(LabelProvider labelProvider) {
            axis.labelProvider = labelProvider;
            return (B) this;
        }

        public B withTextFormatting(String format) {
            axis.setTextFormatting(format);
            return (B) this;
        }

        public B withGrowBy(double min, double max) {
            axis.growByMin = min;
            axis.growByMax = max;
            return (B) this;
        }

        public B withDrawLabels(boolean draw) {
            return (B) this;
        }

        public B withDrawMajorGridLines(boolean draw) {
            return (B) this;
        }

        public B withDrawMinorGridLines(boolean draw) {
            return (B) this;
        }

        public B withDrawMajorBands(boolean draw) {
            return (B) this;
        }

        public B withDrawMajorTicks(boolean draw) {
            return (B) this;
        }

        public B withDrawMinorTicks(boolean draw) {
            return (B) this;
        }

        public B withAxisAlignment(int gravity) {
            return (B) this;
        }

        public A build() {
            return axis;
        }
    }

    public static class TimeAxisBuilder extends Builder<TimeAxisBuilder, TimeAxis> {
        TimeAxisBuilder() {
            super(new TimeAxis());
        }
    }

    public static class PriceAxisBuilder extends Builder<PriceAxisBuilder, PriceAxis> {
        PriceAxisBuilder() {
            super(new PriceAxis());
        }
    }
}
