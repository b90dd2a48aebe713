package unnamed;

import android.view.ScaleGestureDetector;

/**
 * Stand-in for the charting library's pinch-zoom modifier: keeps its direction and scale factor;
 * the begin/end hooks are what subclasses extend.
 */
public class BaseScaleListener extends ChartModifier {

    Direction2D direction;

    float scaleFactor;

    public boolean onScaleBegin(ScaleGestureDetector detector) {
        return true;
    }

    public void onScaleEnd(ScaleGestureDetector detector) {
    }

    public void setDirection(Direction2D direction) {
        this.direction = direction;
    }

    public void setScaleFactor(float scaleFactor) {
        this.scaleFactor = scaleFactor;
    }
}
