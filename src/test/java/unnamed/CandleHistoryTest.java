/*
 * Exercises CandleHistory.addTick, which folds a price into the last candle while the tick falls
 * inside that candle's period. It returns true only when the tick opens a new candle. The period
 * is passed on each call in milliseconds, and the last argument switches to Heikin-Ashi averaging.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.Date;

public class CandleHistoryTest {

    @Test
    public void tickUpdatesTheLastCandleUntilThePeriodEndsThenOpensANewOne() {
        CandleHistory history = new CandleHistory();
        history.dates.add(new Date(60_000));
        history.opens.add(1.0);
        history.highs.add(1.5);
        history.lows.add(0.8);
        history.closes.add(1.2);

        // 119999 ms is the last millisecond of the period that starts at 60000. The tick therefore
        // updates candle 0: the high rises to 1.7, the low of 0.8 stays, and the close becomes
        // 1.7.
        assertFalse(history.addTick(new Date(119_999), 1.7, 60_000, false));
        assertEquals(1, history.dates.size());
        assertEquals(1.7, history.highs.get(0), 0);
        assertEquals(0.8, history.lows.get(0), 0);
        assertEquals(1.7, history.closes.get(0), 0);

        // two periods later: the new candle starts at the period it falls in
        assertTrue(history.addTick(new Date(185_000), 0.9, 60_000, false));
        assertEquals(2, history.dates.size());
        // 185000 rounds down to the 60000 multiple 180000, and no candle is made for the empty
        // period at 120000.
        assertEquals(new Date(180_000), history.dates.getDate(1));
        assertEquals(0.9, history.opens.get(1), 0);
        assertEquals(0.9, history.lows.get(1), 0);
    }

    @Test
    public void heikinAshiCandleAveragesTheTradedPrices() {
        CandleHistory history = new CandleHistory();
        history.addTick(new Date(0), 2.0, 60_000, true);
        history.addTick(new Date(30_000), 4.0, 60_000, true);
        assertTrue(history.addTick(new Date(60_000), 6.0, 60_000, true));
        // first candle: traded 2,4,2,4 -> close 3, open 2
        assertEquals(3.0, history.closes.get(0), 0);
        // second: open is the middle of the previous open and close, close the only price
        assertEquals(2.5, history.opens.get(1), 0);
        assertEquals(6.0, history.closes.get(1), 0);
        // The low is the lower of the price and the averaged open: min(6, 2.5) = 2.5.
        assertEquals(2.5, history.lows.get(1), 0);
    }
}
