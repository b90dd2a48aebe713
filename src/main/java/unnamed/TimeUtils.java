package unnamed;

import java.util.TimeZone;

public final class TimeUtils {
    private TimeUtils() {
    }

    /** The device's time-zone offset from UTC in seconds, now. */
    public static int getOffsetSeconds() {
        return TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 1000;
    }

    /** Seconds since the device's local midnight for a Unix time in seconds. */
    public static long toDaySeconds(long unixSeconds) {
        return Math.floorMod(unixSeconds + getOffsetSeconds(), 86400L);
    }
}
