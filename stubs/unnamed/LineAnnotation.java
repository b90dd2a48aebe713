package unnamed;

import android.content.Context;

/**
 * Stand-in for the charting library's line annotation (from x1, y1 to x2, y2).
 */
public class LineAnnotation extends BaseAnnotation {

    public LineAnnotation(Context context) {
        super(context);
    }
}
