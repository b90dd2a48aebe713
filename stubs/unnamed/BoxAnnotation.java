package unnamed;

import android.content.Context;

/**
 * Stand-in for the charting library's box annotation (x1..x2, y1..y2).
 */
public class BoxAnnotation extends BaseAnnotation {

    public BoxAnnotation(Context context) {
        super(context);
    }
}
