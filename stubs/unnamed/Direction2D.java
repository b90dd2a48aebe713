package unnamed;

/**
 * Stand-in for the charting library's direction of a gesture modifier.
 */
public enum Direction2D {
    XDirection
}
