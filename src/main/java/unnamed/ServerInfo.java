package unnamed;

import android.os.SystemClock;

/** A socket server of the config's list, with the time its last connection took. */
public class ServerInfo {
    public String url;
    private long pingStart;
    private long ping = -1;

    public ServerInfo(String url) {
        this.url = url;
    }

    public void startPing() {
        pingStart = SystemClock.elapsedRealtime();
        ping = -1;
    }

    public void onConnected() {
        ping = SystemClock.elapsedRealtime() - pingStart;
    }

    public void onFailed() {
        ping = -1;
    }

    /** Milliseconds from startPing to the connect, or -1 when not measured or failed. */
    public long getPing() {
        return ping;
    }
}
