package unnamed;

import android.content.Context;

/**
 * Stand-in for the charting library's annotation that shows a layout (inflated into it by withLayout).
 */
public class CustomAnnotation extends BaseAnnotation {

    public CustomAnnotation(Context context) {
        super(context);
    }
}
