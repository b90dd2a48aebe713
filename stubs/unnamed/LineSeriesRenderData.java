package unnamed;

import com.ixvevio.core.model.DoubleValues;
import com.ixvevio.core.model.FloatValues;

/**
 * Stand-in for the charting library's render data of a line series: the data values and pixel
 * coordinates of the points of one draw, and the axes' coordinate calculators. The stand-in draws
 * nothing, so it fills none.
 */
public class LineSeriesRenderData extends SeriesRenderData {

    public final DoubleValues xValues = new DoubleValues();

    public final DoubleValues yValues = new DoubleValues();

    public final FloatValues xCoords = new FloatValues();

    public final FloatValues yCoords = new FloatValues();

    CoordinateCalculator xCalculator;

    CoordinateCalculator yCalculator;

    @Override
    public int size() {
        return xValues.size();
    }

    public CoordinateCalculator getXCalculator() {
        return xCalculator;
    }

    public CoordinateCalculator getYCalculator() {
        return yCalculator;
    }
}
