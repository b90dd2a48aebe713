/*
 * Resizes a view during an animation by setting its layout height each frame to from plus (to -
 * from) times the interpolated time; 0 to 200 at time 0.5 gives 100.
 */
package unnamed;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/** Animates a view's layout height from one value to another (in px). */
public class HeightAnimation extends Animation {
    private final View view;
    private final int from;
    private final int to;

    public HeightAnimation(View view, int from, int to) {
        this.view = view;
        this.from = from;
        this.to = to;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        view.getLayoutParams().height = (int) (from + (to - from) * interpolatedTime);
        // Without a new layout pass the changed height would not show.
        view.requestLayout();
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }
}
