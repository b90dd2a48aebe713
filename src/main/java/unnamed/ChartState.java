package unnamed;

public class ChartState {
    /** Set while the indicator data is being rebuilt. */
    public boolean updating;
    /** An indicator refresh waits for more data. */
    public boolean refreshPending;
    public boolean pendingReset;
    public boolean autoScroll;
}
