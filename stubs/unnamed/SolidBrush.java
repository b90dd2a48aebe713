package unnamed;

/**
 * Stand-in for the charting library's solid fill brush.
 */
public class SolidBrush extends BrushStyle {

    public final int color;

    public SolidBrush(int color) {
        this.color = color;
    }
}
