package unnamed;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/** A trade panel (open while shown) with an info and an options layer over it. */
public class TradePanel extends FrameLayout {
    public View infoOverlay;
    public View optionsOverlay;

    public TradePanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isOpen() {
        return NetworkUtils.isVisible(this);
    }

    public void close(boolean animate) {
        ViewFader.hide(this, animate);
    }
}
