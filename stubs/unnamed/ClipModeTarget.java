package unnamed;

/**
 * Stand-in for the charting library's target a zoom/pan modifier clips against.
 */
public enum ClipModeTarget {
    VisibleRangeLimit
}
