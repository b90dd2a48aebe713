/*
 * Runs the socket flow against a BrokerBackend in the same process. The base URL setting is
 * pointed at the backend, the first server of the fetched config is connected over the websocket
 * transport, and the payloads are read through SocketParser. setUp registers listeners that push
 * "name payload" strings into one queue, which next() scans in arrival order. Each test calls
 * connect() itself, and stopBackend resets the socket before stopping the backend.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.lorderex.broker.App;
import com.lorderex.broker.backend.BrokerBackend;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

// The trading screen's socket path: config -> server list -> connect -> auth -> subscribe -> ticks and
// orders, through SocketConnector/SocketConnection and SocketParser, with the stand-in backend as peer.
@RunWith(RobolectricTestRunner.class)
public class SocketConnectionTest {
    private final BrokerBackend backend = new BrokerBackend();
    private final BlockingQueue<String> events = new LinkedBlockingQueue<>();
    private SocketConnection socket;

    @Before
    public void startBackend() throws Exception {
        App.getPreferences().edit().putString("broker_base_url", backend.start()).commit();
        // The config is fetched from the preference set just above, so that preference must be
        // written first.
        ServerInfo server = VersionUtils.parseServers(ConfigRepository.getConfig().body).get(0);
        SocketConnector.Options options = new SocketConnector.Options();
        options.transports = new String[]{"websocket"};
        socket = SocketConnector.connect(server.url, options);
        for (String event : new String[]{"connect", "successauth", "updateHistory", "updateStream",
                "successopenOrder", "updateBalances"}) {
            // The event name is followed by a space and then the first argument, or an empty
            // string.
            socket.on(event, args -> events.add(event + " " + (args.length > 0 ? args[0] : "")));
        }
    }

    @After
    public void stopBackend() {
        socket.reset();
        backend.stop();
    }

    /**
     * Waits up to ten seconds for each event and discards any other events met on the way. An
     * event skipped while waiting for another cannot be read later.
     */
    private String next(String event) throws InterruptedException {
        for (String received; (received = events.poll(10, TimeUnit.SECONDS)) != null; ) {
            if (received.startsWith(event + " ")) return received.substring(event.length() + 1);
        }
        throw new AssertionError("no " + event);
    }

    @Test
    public void signsInStreamsPricesAndOpensOrders() throws Exception {
        socket.connect();
        next("connect");
        // The session id is the login token, and isDemo 1 selects the demo account.
        socket.emit("auth", "{\"sessionId\":\"" + backend.login("ann@example.com", "secret12") + "\",\"isDemo\":1}");
        JSONObject auth = SocketParser.parse(next("successauth"));
        assertEquals(1, auth.getInt("isDemo"));
        assertEquals(10000, SocketParser.parseBalances(next("updateBalances")).demo, 0);

        socket.emit("changeSymbol", "{\"asset\":\"EURUSD\",\"period\":60}");
        CandleHistory history = SocketParser.parseCandleHistory(next("updateHistory"), "EURUSD", 60, false);
        assertTrue(history.dates.size() > 100);
        PriceTick tick = SocketParser.parsePriceTick(next("updateStream"), "EURUSD");
        // The first tick must not predate the last history candle, and its price must stay within
        // 0.002 of that candle's close.
        assertTrue(tick.time >= history.dates.get(history.dates.size() - 1).getTime());
        assertEquals(history.closes.get(history.closes.size() - 1), tick.price, 0.002);

        // closeAt is in seconds, two minutes after the tick; the order reports its close time in
        // milliseconds.
        long closeAt = tick.time / 1000 + 120;
        socket.emit("openOrder", "{\"command\":1,\"optionType\":100,\"closeAt\":" + closeAt
                + ",\"requestId\":1,\"amount\":12.50,\"asset\":\"EURUSD\"}");
        OpenOrder order = SocketParser.parseOpenOrder(next("successopenOrder"), null);
        assertNotNull(order);
        assertEquals(closeAt * 1000, order.closeTime);
        assertEquals(1, order.accountType);
        // The order's amount of 12.50 is taken off the demo balance.
        assertEquals(10000 - 12.5, SocketParser.parseBalances(next("updateBalances")).demo, 0);
    }
}
