/*
 * Feeds hand-written JSON payloads to SocketParser's static methods. It checks the parsed values
 * and also the null, empty or zero result each parser gives for a malformed or unrelated payload.
 * The history cases check that an answer is kept only when its asset and period, or its time,
 * match the request being waited for. parseBalances returns the app-wide AppState balances object
 * rather than a new one.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

// The payloads of each event family (README, "Socket events"), and the malformed ones each parser checks for.
@RunWith(RobolectricTestRunner.class)
public class SocketParserTest {

    /**
     * Two one-minute candles, each given as [time in ms, open, high, low, close]. The time field
     * is in seconds and is used by the older-history overloads.
     */
    private static final String HISTORY = "{\"asset\":\"EURUSD\",\"period\":60,\"time\":1700000160,\"candles\":["
            + "[1700000040000,1.0,1.4,0.9,1.2],[1700000100000,1.2,1.3,1.1,1.1]]}";

    @Test
    public void signInConnectionAndBalances() {
        assertEquals(7, SocketParser.parse("{\"userId\":7,\"isDemo\":0,\"tournamentId\":null}").optInt("userId"));
        // A payload that is not a JSON object parses to null.
        assertNull(SocketParser.parse("NotAuthorized"));
        // the disconnect event's argument is a reason, which means "not connected"
        assertFalse(SocketParser.parseBoolean("io server disconnect"));
        assertTrue(SocketParser.parseBoolean("true"));

        Balances balances = SocketParser.parseBalances("{\"real\":100.5,\"demo\":9990}");
        assertEquals(100.5, balances.real, 0);
        assertEquals(9990, balances.demo, 0);
        // A payload with only a real balance still returns the shared object, so the update
        // happens in place.
        assertSame(AppState.getInstance().balances, SocketParser.parseBalances("{\"real\":1}"));
    }

    @Test
    public void assetsPricesAndFinishedTournaments() {
        ArrayList<Asset> assets = SocketParser.parseAssets("[{\"id\":1,\"name\":\"EUR/USD\",\"symbol\":\"EURUSD\","
                + "\"category\":\"currency\",\"precision\":5,\"expirations\":[1,5],\"type\":0,\"realId\":1,\"demoId\":1,\"payout\":85}]");
        assertEquals("EURUSD", assets.get(0).symbol);
        // The longest expiration listed, 5, is the maximum in minutes.
        assertEquals(5, assets.get(0).getMaxExpirationMinutes());
        // An asset without an id is dropped rather than added with a default.
        assertTrue(SocketParser.parseAssets("[{\"name\":\"no id\"}]").isEmpty());

        PriceTick tick = SocketParser.parsePriceTick("{\"asset\":\"EURUSD\",\"time\":1700000000000,\"price\":1.08512}", "EURUSD");
        assertEquals(1700000000000L, tick.time);
        assertEquals(1.08512, tick.price, 0);
        // another asset's tick, or a malformed one, is a tick of time 0 (which the chart drops)
        assertEquals(0, SocketParser.parsePriceTick("{\"asset\":\"BTCUSD\",\"time\":1,\"price\":2}", "EURUSD").time);
        // A tick without time and price also yields time 0.
        assertEquals(0, SocketParser.parsePriceTick("{\"asset\":\"EURUSD\"}", "EURUSD").time);

        assertTrue(SocketParser.parseIdList("[3,4]").contains(4));
        // Only a bare array is read; an object wrapping the ids gives an empty result.
        assertTrue(SocketParser.parseIdList("{\"ids\":[3]}").isEmpty());
    }

    @Test
    public void historyIsTakenOnlyForTheRequestItAnswers() {
        CandleHistory candles = SocketParser.parseCandleHistory(HISTORY, "EURUSD", 60, false);
        assertEquals(1700000100000L, candles.dates.getDate(1).getTime());
        assertEquals(1.4, candles.highs.get(0), 0);
        assertEquals(1.1, SocketParser.parseLineHistory(HISTORY, "EURUSD", 60).values.get(1), 0);
        // a late answer for another asset or period
        assertNull(SocketParser.parseCandleHistory(HISTORY, "EURUSD", 300, false));
        assertNull(SocketParser.parseLineHistory(HISTORY, "GBPUSD", 60));
        // A candle with fewer than five values makes the whole answer null.
        assertNull(SocketParser.parseCandleHistory("{\"asset\":\"EURUSD\",\"period\":60,\"candles\":[[1,2]]}", "EURUSD", 60, false));

        // Heikin-Ashi: close = mean of the four, open = mean of the previous open and close
        CandleHistory averaged = SocketParser.parseCandleHistory(HISTORY, "EURUSD", 60, true);
        // (1.0 + 1.4 + 0.9 + 1.2)/4 = 1.125.
        assertEquals(1.125, averaged.closes.get(0), 1e-9);
        assertEquals((1.0 + 1.125) / 2, averaged.opens.get(1), 1e-9);
        assertEquals(1.175, averaged.closes.get(1), 1e-9);
        // The low is the smaller of the raw low 1.1 and the averaged open 1.0625.
        assertEquals(1.0625, averaged.lows.get(1), 1e-9);

        // older history answers the request from the chart's first candle (server time = start + offset)
        assertEquals(2, SocketParser.parseCandleHistory(HISTORY, 60, 60, false, 1700000100L).dates.size());
        assertEquals(2, SocketParser.parseLineHistory(HISTORY, 60, 1700000100L).values.size());
        // With offset 0, the start 1700000100 falls short of the answer's time 1700000160, so the
        // answer is dropped. The calls above add 60 and match it.
        assertNull(SocketParser.parseCandleHistory(HISTORY, 0, 60, false, 1700000100L));
        // 1700000040 plus 0 does not reach 1700000160 either.
        assertNull(SocketParser.parseLineHistory(HISTORY, 0, 1700000040L));
    }

    @Test
    public void ordersTheirCloseAndCancel() {
        String order = "{\"ticket\":\"17\",\"isDemo\":0,\"asset\":\"EURUSD\",\"command\":1,\"openTime\":1700000000500,"
                + "\"closeTime\":1700000060000,\"openPrice\":1.0851,\"amount\":10}";
        // The tournament id passed in is set on the order, and the ticket stays a string.
        OpenOrder opened = SocketParser.parseOpenOrder(order, 3);
        assertEquals("17", opened.id);
        assertEquals(1, opened.direction);
        assertEquals(1700000060000L, opened.closeTime);
        assertEquals(Integer.valueOf(3), opened.tournamentId);
        // A ticket alone does not make an order.
        assertNull(SocketParser.parseOpenOrder("{\"ticket\":\"17\"}", null));
        ArrayList<OpenOrder> orders = SocketParser.parseOpenOrders("[" + order + "," + order + "]", null);
        assertEquals(2, orders.size());
        assertNull(orders.get(1).tournamentId);
        // The list parser needs an array; a single order object gives null, not a one-item list.
        assertNull(SocketParser.parseOpenOrders(order, null));
        assertEquals("NotEnoughFunds", SocketParser.parseErrorReason("{\"reason\":\"NotEnoughFunds\"}"));
        // A payload without a reason gives an empty string, not null.
        assertEquals("", SocketParser.parseErrorReason("[]"));

        OrderCloseResult closed = SocketParser.parseCloseResult("{\"tickets\":[\"17\",\"18\"],\"asset\":\"EURUSD\","
                + "\"closeTime\":1700000060000,\"closePrice\":1.0849,\"profit\":17}");
        assertEquals(2, closed.orderIds.size());
        assertEquals(17, closed.profit, 0);
        // tickets must be an array, even for one order.
        assertNull(SocketParser.parseCloseResult("{\"tickets\":\"17\"}"));

        assertEquals("17", SocketParser.parseRefund("{\"ticket\":\"17\",\"amount\":10}").getOrderId());
        // A refund without a ticket is dropped.
        assertNull(SocketParser.parseRefund("{\"amount\":10}"));
        assertEquals("Too late", SocketParser.parseMessage("{\"message\":\"Too late\"}"));
        assertNull(SocketParser.parseMessage("{}"));
        CancelSettings settings = SocketParser.parseSettings("{\"minSecondsLeft\":30,\"reservedCount\":1,\"steps\":{\"60\":20.0}}");
        assertEquals(30, settings.getMinSecondsLeft());
        assertEquals(20.0, settings.getStepDurations().get(60), 0);
        // Step keys must be whole seconds; a key such as "1m" rejects the whole settings object.
        assertNull(SocketParser.parseSettings("{\"minSecondsLeft\":30,\"reservedCount\":1,\"steps\":{\"1m\":20.0}}"));

        assertEquals(62.5, SocketParser.parseForecast("{\"asset\":\"EURUSD\",\"up\":62.5}"), 0);
        // Without an "up" value there is no forecast.
        assertNull(SocketParser.parseForecast("{\"asset\":\"EURUSD\"}"));
    }
}
