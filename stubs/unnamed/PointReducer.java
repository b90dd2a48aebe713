package unnamed;

/**
 * Stand-in for the charting library's point reducer handed to render data updates.
 */
public interface PointReducer {
}
