package unnamed;

/** An answer of the broker backend: body is null when the request failed. */
public class ConfigResponse {
    public String body;
    /** The config's "minVersion"; null for other requests or when unknown. */
    public String minVersion;
}
