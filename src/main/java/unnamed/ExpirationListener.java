package unnamed;

/** Gets the expiration picked in the expiration picker, and the chart's text size. */
public interface ExpirationListener {
    /** Quick trade (AppState.tradeMode 1): seconds since local midnight; else Unix seconds. */
    void onTimeReceived(long seconds);

    void setAxisFontSize(int size);
}
