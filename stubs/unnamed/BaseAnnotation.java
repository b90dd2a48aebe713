package unnamed;

import android.content.Context;
import android.widget.FrameLayout;

import com.ixvevio.charting.visuals.annotations.AnnotationCoordinateMode;
import com.ixvevio.charting.visuals.annotations.HorizontalAnchorPoint;
import com.ixvevio.charting.visuals.annotations.VerticalAnchorPoint;

/**
 * Stand-in for the charting library's base of annotations. An annotation is a view (the surface
 * holds the views of its annotations as children, so their views can be found) that keeps its
 * axes, coordinates, anchors and stroke; the stand-in does not lay it out at its coordinates.
 */
@SuppressWarnings("rawtypes")
public class BaseAnnotation extends FrameLayout {

    String xAxisId;

    String yAxisId;

    AnnotationCoordinateMode coordinateMode;

    HorizontalAnchorPoint horizontalAnchorPoint;

    VerticalAnchorPoint verticalAnchorPoint;

    boolean editable;

    float strokeThickness;

    int strokeColor;

    private Comparable x1;

    private Comparable y1;

    private Comparable x2;

    private Comparable y2;

    public BaseAnnotation(Context context) {
        super(context);
    }

    public Comparable getX1() {
        return x1;
    }

    public void setX1(Comparable x1) {
        this.x1 = x1;
    }

    public Comparable getY1() {
        return y1;
    }

    public void setY1(Comparable y1) {
        this.y1 = y1;
    }

    public Comparable getX2() {
        return x2;
    }

    public void setX2(Comparable x2) {
        this.x2 = x2;
    }

    public Comparable getY2() {
        return y2;
    }

    public void setY2(Comparable y2) {
        this.y2 = y2;
    }

    public void deselect() {
        setSelected(false);
    }
}
