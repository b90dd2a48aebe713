package unnamed;

import android.content.Context;

/**
 * Stand-in for the charting library's trade annotation; refresh() asks for a redraw.
 */
public class TradeAnnotation extends BaseAnnotation {

    public TradeAnnotation(Context context) {
        super(context);
    }

    public void refresh() {
        invalidate();
    }
}
