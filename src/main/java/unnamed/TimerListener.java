package unnamed;

/** Called once for each new second of the server clock. */
public interface TimerListener {
    void onTick();
}
