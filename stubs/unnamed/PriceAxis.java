package unnamed;

import com.ixvevio.charting.visuals.axes.AutoRange;

/**
 * Stand-in for the charting library's value axis; its visible range is a DoubleRange. With
 * AutoRange.Always the range is fitted, when read, to the y values of the surface's series on this
 * axis, widened by the grow-by fractions.
 */
public class PriceAxis extends Axis {

    public PriceAxis() {
        super(new DoubleRange(0d, 10d));
    }

    @Override
    @SuppressWarnings({"rawtypes", "unchecked"})
    public Range getVisibleRange() {
        Range range = super.getVisibleRange();
        if (autoRange != AutoRange.Always || surface == null) {
            return range;
        }
        double min = Double.NaN;
        double max = Double.NaN;
        for (BaseRenderableSeries series : surface.getRenderableSeries()) {
            if (series.getDataSeries() == null || !axisId.equals(series.getYAxisId())) {
                continue;
            }
            Range data = series.getDataSeries().getYRange();
            if (data == null) {
                continue;
            }
            double low = ((Number) data.getMin()).doubleValue();
            double high = ((Number) data.getMax()).doubleValue();
            min = Double.isNaN(min) ? low : Math.min(min, low);
            max = Double.isNaN(max) ? high : Math.max(max, high);
        }
        if (!Double.isNaN(min)) {
            double span = max - min;
            range.setMinMax(min - span * growByMin, max + span * growByMax);
        }
        return range;
    }
}
