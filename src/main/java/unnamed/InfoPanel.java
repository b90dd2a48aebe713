package unnamed;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/** A panel whose content may be covered by an inner layer (its last child); Back closes that first. */
public class InfoPanel extends FrameLayout {
    public InfoPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Hides the inner layer if it is shown; false when there was none to hide. */
    public boolean closeInner(boolean animate) {
        View inner = getChildCount() > 1 ? getChildAt(getChildCount() - 1) : null;
        if (!NetworkUtils.isVisible(inner)) {
            return false;
        }
        ViewFader.hide(inner, animate);
        return true;
    }

    public void close(boolean animate) {
        ViewFader.hide(this, animate);
    }
}
