package unnamed;

public class ServerConfig {
    /** Seconds the server's clock is ahead of UTC (the config's "timeOffset"). */
    public int timeOffset;
}
