package unnamed;

/**
 * Stand-in for the charting library's font style (text size and colour) of axis labels.
 */
public class FontStyle {

    public final float size;

    public final int color;

    public FontStyle(float size, int color) {
        this.size = size;
        this.color = color;
    }
}
