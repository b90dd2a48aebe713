package unnamed;

/**
 * Stand-in for the charting library's base of fill brushes.
 */
public abstract class BrushStyle {
}
