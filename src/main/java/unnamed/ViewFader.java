/*
 * Switches views between VISIBLE and GONE, optionally with a 200 ms alpha fade. Once each change
 * settles, alpha is left at 1.
 */
package unnamed;

import android.view.View;

/** Shows and hides views, fading them when asked. A null view is left alone. */
public final class ViewFader {
    private static final long DURATION = 200L;

    private ViewFader() {
    }

    public static void show(View view, boolean animate) {
        if (view == null) return;
        // Cancelling stops a pending hide from setting the view GONE after this show.
        view.animate().cancel();
        view.setVisibility(View.VISIBLE);
        if (animate) {
            view.setAlpha(0f);
            view.animate().alpha(1f).setDuration(DURATION);
        } else {
            view.setAlpha(1f);
        }
    }

    public static void hide(View view, boolean animate) {
        if (view == null) return;
        view.animate().cancel();
        // A view that is not visible has nothing to fade, so it is hidden at once.
        if (animate && view.getVisibility() == View.VISIBLE) {
            view.animate().alpha(0f).setDuration(DURATION).withEndAction(() -> {
                view.setVisibility(View.GONE);
                view.setAlpha(1f);
            });
        } else {
            view.setVisibility(View.GONE);
            view.setAlpha(1f);
        }
    }
}
