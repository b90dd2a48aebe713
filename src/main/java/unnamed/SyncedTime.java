/*
 * Holds an immutable pair of values: a time in milliseconds and a flag named changed.
 */
package unnamed;

public class SyncedTime {
    public final long timeMillis;
    public final boolean changed;

    public SyncedTime(long timeMillis, boolean changed) {
        this.timeMillis = timeMillis;
        this.changed = changed;
    }
}
