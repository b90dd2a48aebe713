package unnamed;

import java.util.Map;

/** The server's rules for cancelling an open order early. */
public class CancelSettings {
    public double value;
    private final long minSecondsLeft;
    private final int reservedCount;
    private final Map<Integer, Double> stepDurations;

    /** stepDurations: order length in seconds -> seconds of one step. */
    public CancelSettings(long minSecondsLeft, int reservedCount, Map<Integer, Double> stepDurations) {
        this.minSecondsLeft = minSecondsLeft;
        this.reservedCount = reservedCount;
        this.stepDurations = stepDurations;
    }

    public long getMinSecondsLeft() {
        return minSecondsLeft;
    }

    public int getReservedCount() {
        return reservedCount;
    }

    public Map<Integer, Double> getStepDurations() {
        return stepDurations;
    }
}
