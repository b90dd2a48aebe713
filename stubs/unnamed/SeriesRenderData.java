package unnamed;

/**
 * Stand-in for the charting library's base of a series' render data (the points of one draw).
 */
public abstract class SeriesRenderData {
    public abstract int size();
}
