package unnamed;

/**
 * Stand-in for the charting library's clip mode of a zoom/pan modifier.
 */
public enum ClipMode {
    ClipAtMax
}
