package unnamed;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;

/** Tells when the soft keyboard closes, seen from the height of the activity's visible frame. */
public final class KeyboardObserver {

    public interface Listener {
        void onKeyboardClosed(Activity activity);
    }

    private KeyboardObserver() {
    }

    public static void observe(Activity activity, Listener listener) {
        View root = activity.findViewById(android.R.id.content);
        boolean[] open = {false};
        root.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            Rect frame = new Rect();
            root.getWindowVisibleDisplayFrame(frame);
            int height = root.getRootView().getHeight();
            // a keyboard covers more than a sixth of the screen
            boolean nowOpen = height - frame.bottom > height / 6;
            if (open[0] && !nowOpen) {
                listener.onKeyboardClosed(activity);
            }
            open[0] = nowOpen;
        });
    }
}
