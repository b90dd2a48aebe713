package unnamed;

import io.socket.client.Manager;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

/**
 * A connection to one trading server: the socket.io client's Socket, with the calls the trading
 * screen makes. Events and payloads: README, "Broker backend formats", "Socket events".
 */
public class SocketConnection {

    /** The connection's reconnection and timeout settings (the socket.io Manager's). */
    public static class ConnectionManager {
        private final Manager manager;

        ConnectionManager(Manager manager) {
            this.manager = manager;
        }

        public void setReconnection(boolean reconnection) {
            manager.reconnection(reconnection);
        }

        public void setTimeout(long millis) {
            manager.timeout(millis);
        }

        public void setReconnectionDelay(long millis) {
            manager.reconnectionDelay(millis);
        }
    }

    private final Socket socket;

    SocketConnection(Socket socket) {
        this.socket = socket;
    }

    /** Each payload reaches the listener as args[0] (a String or JSON value; toString() gives the JSON). */
    public SocketConnection on(String event, Emitter.Listener listener) {
        // this client reports a reconnection on its Manager, not on the socket
        (Manager.EVENT_RECONNECT.equals(event) ? socket.io() : socket).on(event, listener);
        return this;
    }

    public void emit(String event, Object... args) {
        socket.emit(event, args);
    }

    public void connect() {
        socket.connect();
    }

    public void disconnect() {
        socket.disconnect();
    }

    public void removeAllListeners() {
        socket.off();
        socket.io().off(Manager.EVENT_RECONNECT);
    }

    /** Closes the connection and keeps it closed: the screen connects anew when it comes back. */
    public void pause() {
        socket.io().reconnection(false);
        socket.disconnect();
    }

    /** Drops the connection for good: closed, no reconnection, no more events to the listeners. */
    public void reset() {
        pause();
        removeAllListeners();
    }

    public ConnectionManager getManager() {
        return new ConnectionManager(socket.io());
    }
}
