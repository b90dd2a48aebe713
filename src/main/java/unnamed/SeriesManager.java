package unnamed;

/** Follows the server clock: each new second it is given is handed on as one tick, until paused. */
public class SeriesManager {
    private final TimerListener listener;
    private long lastSecond = -1;

    public SeriesManager(TimerListener listener) {
        this.listener = listener;
    }

    public void updateServerTime(long seconds) {
        if (seconds != lastSecond) {
            lastSecond = seconds;
            listener.onTick();
        }
    }

    /** The next time given counts as new, whatever it is. */
    public void onPause() {
        lastSecond = -1;
    }
}
