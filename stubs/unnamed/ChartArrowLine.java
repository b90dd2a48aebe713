package unnamed;

import android.content.Context;

/**
 * Stand-in for the charting library's arrow line annotation (a line with an arrow head at x2, y2).
 */
public class ChartArrowLine extends LineAnnotation {

    public ChartArrowLine(Context context) {
        super(context);
    }
}
