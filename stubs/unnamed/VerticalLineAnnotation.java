package unnamed;

import android.content.Context;

/**
 * Stand-in for the charting library's vertical line annotation (at x1).
 */
public class VerticalLineAnnotation extends BaseAnnotation {

    public VerticalLineAnnotation(Context context) {
        super(context);
    }
}
