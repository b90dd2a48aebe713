package unnamed;

/**
 * Stand-in for the charting library's mode of an axis-drag modifier.
 */
public enum AxisDragMode {
    Pan
}
