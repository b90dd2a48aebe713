/*
 * Checks that IndicatorHolder computes an ADX for the candle series it is attached to and writes
 * the result into the pane's line and band series. It keeps following that series on updates,
 * ignores other series, and empties its output on release. The candles are those of
 * IndicatorCalculatorTest. The period-2 ADX therefore starts at index 3 with 50, and the +DI/-DI
 * band starts at index 2 with 50 and 0.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Arrays;
import java.util.Date;

public class IndicatorHolderTest {

    @Test
    public void attachedCandlesAreComputedIntoThePaneAndFollowedUntilRelease() {
        CandleDataSeries<Date, Double> candles = new CandleDataSeries<>();
        double[] highs = {11, 12, 13, 12, 14, 15, 14, 16};
        double[] lows = {9, 10, 11, 10, 11, 12, 12, 13};
        double[] closes = {10, 11, 12, 11, 13, 14, 13, 15};
        for (int i = 0; i < closes.length; i++) {
            candles.append(new Date(i * 60000L), closes[i], highs[i], lows[i], closes[i]);
        }
        LineDataSeries<Date, Double> line = new LineDataSeries<>();
        BandDataSeries<Date, Double> band = new BandDataSeries<>();
        IndicatorConfig config = new IndicatorConfig(IndicatorConfig.ADX);
        config.period1 = 2;
        IndicatorHolder holder = new IndicatorHolder(config, new IndicatorPane(null, null, line, band, null, "x", "y"), null);

        holder.attachCandles(candles);
        // Only the defined points are drawn, at the dates of their candles.
        assertEquals(5, line.getCount());
        assertEquals(new Date(3 * 60000L), line.getFirstDate());
        assertEquals(50.0, line.getYValues().get(0), 1e-9);
        // The band has one more point than the line because the DI values start one candle
        // earlier.
        assertEquals(6, band.getCount());
        assertEquals(Arrays.asList(50.0, 0.0), Arrays.asList(band.getYValues().get(0), band.getY1Values().get(0)));

        // A series the holder is not attached to does not change it.
        LineDataSeries<Date, Double> prices = new LineDataSeries<>();
        prices.append(new Date(0L), 1.0);
        holder.updatePrices(prices, 0);
        assertEquals(5, line.getCount());

        candles.append(new Date(8 * 60000L), 15.0, 17.0, 14.0, 16.0);
        holder.updateCandles(candles, 8);
        // The ninth candle, at index 8, adds one ADX point.
        assertEquals(6, line.getCount());

        holder.release();
        holder.updateCandles(candles, 9);
        // After release, both series are empty even though an update arrived.
        assertEquals(0, line.getCount());
        assertEquals(0, band.getCount());
    }
}
