package unnamed;

import android.content.Context;

import com.ixvevio.charting.visuals.annotations.LabelPlacement;

/**
 * Stand-in for the charting library's horizontal line annotation (at y1, with an optional label).
 */
public class HorizontalLineAnnotation extends BaseAnnotation {

    LabelPlacement labelPlacement;

    String labelText;

    public HorizontalLineAnnotation(Context context) {
        super(context);
    }

    public String getLabelText() {
        return labelText;
    }
}
