package unnamed;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

/** The main screen's pop-up menu window, shown at the screen's top end corner; a tap outside closes it. */
public class MenuPopup extends PopupWindow {
    private final Activity activity;

    public MenuPopup(Context context, Activity activity) {
        super(new FrameLayout(context), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        this.activity = activity;
    }

    public void show(boolean animate) {
        setAnimationStyle(animate ? android.R.style.Animation_Dialog : 0);
        showAtLocation(activity.getWindow().getDecorView(), Gravity.TOP | Gravity.END, 0, 0);
    }
}
