package unnamed;

/**
 * Converts between UTC and the trading server's clock, which runs the config's timeOffset
 * seconds ahead of UTC (ServerConfig).
 */
public class ServerTimeUtils {
    private static ServerTimeUtils instance;

    public static synchronized ServerTimeUtils getInstance() {
        if (instance == null) {
            instance = new ServerTimeUtils();
        }
        return instance;
    }

    /** The server clock's offset from UTC in seconds (0 while no config is known). */
    public long getTimeShift() {
        ServerConfig config = AppState.getInstance().serverConfig;
        if (config == null) {
            config = AnalyticsUtils.loadServerConfig();
        }
        return config == null ? 0 : config.timeOffset;
    }

    /** UTC seconds to server seconds. */
    public long toServerTime(long seconds) {
        return seconds + getTimeShift();
    }

    /** Server seconds to UTC seconds. */
    public long toLocalTime(long seconds) {
        return seconds - getTimeShift();
    }
}
