package unnamed;

import java.net.URISyntaxException;

import io.socket.client.IO;

/** Opens connections to the trading servers of the config's "servers" list. */
public final class SocketConnector {
    private SocketConnector() {
    }

    /** The socket.io client's connection options (the trading screen sets the transports). */
    public static class Options extends IO.Options {
    }

    /** A connection of its own (shared with no other) to the server at url; connect() opens it. */
    public static SocketConnection connect(String url, Options options) throws URISyntaxException {
        options.forceNew = true;
        return new SocketConnection(IO.socket(url, options));
    }
}
