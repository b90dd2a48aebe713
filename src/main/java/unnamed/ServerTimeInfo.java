package unnamed;

public class ServerTimeInfo {
    /** In ms; a timed order closes at offset / 1000 + the chosen seconds. */
    public long offset;
}
