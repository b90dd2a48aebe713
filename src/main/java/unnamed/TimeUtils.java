package unnamed;

public final class TimeUtils {
    private TimeUtils() {
    }

    /**
     * The offset of the times the app keeps (the fixed expiration, the clock) from the trading
     * server's clock in seconds: none, whatever the device's time zone.
     */
    public static int getOffsetSeconds() {
        return 0;
    }

    /** Seconds since the server day's midnight for a server time in seconds. */
    public static long toDaySeconds(long unixSeconds) {
        return Math.floorMod(unixSeconds + getOffsetSeconds(), 86400L);
    }
}
