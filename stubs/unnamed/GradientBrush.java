package unnamed;

/**
 * Stand-in for the charting library's linear gradient brush: from (x0, y0) to (x1, y1) in fractions
 * of the area, from startColor to endColor.
 */
public class GradientBrush extends BrushStyle {

    public final float x0;

    public final float y0;

    public final float x1;

    public final float y1;

    public final int startColor;

    public final int endColor;

    public GradientBrush(float x0, float y0, float x1, float y1, int startColor, int endColor) {
        this.x0 = x0;
        this.y0 = y0;
        this.x1 = x1;
        this.y1 = y1;
        this.startColor = startColor;
        this.endColor = endColor;
    }
}
