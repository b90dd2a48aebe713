package unnamed;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/** A side drawer (open while shown) with a submenu that can be folded away. */
public class SideNavDrawer extends FrameLayout {
    public View subMenu;

    public SideNavDrawer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void hideSubMenu(boolean animate) {
        ViewFader.hide(subMenu, animate);
    }

    public boolean isOpen() {
        return NetworkUtils.isVisible(this);
    }
}
