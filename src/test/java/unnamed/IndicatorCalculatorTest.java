/*
 * Checks IndicatorCalculator.compute against hand-worked values on eight fixed candles. compute
 * builds an IndicatorConfig of one type with up to three periods, leaving the unused periods null.
 * Each Result carries a line and, for some types, upper and lower series. Points that a period
 * cannot yet cover are NaN, and assertArrayEquals treats two NaNs as equal.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

public class IndicatorCalculatorTest {

    private static final double N = Double.NaN;

    private static final double[] HIGHS = {11, 12, 13, 12, 14, 15, 14, 16};
    private static final double[] LOWS = {9, 10, 11, 10, 11, 12, 12, 13};
    private static final double[] CLOSES = {10, 11, 12, 11, 13, 14, 13, 15};

    private static IndicatorCalculator.Result compute(int type, Integer... periods) {
        IndicatorConfig config = new IndicatorConfig(type);
        config.period1 = periods[0];
        config.period2 = periods.length > 1 ? periods[1] : null;
        config.period3 = periods.length > 2 ? periods[2] : null;
        return IndicatorCalculator.compute(config, HIGHS, LOWS, CLOSES);
    }

    private static void assertValues(double[] expected, double[] actual) {
        assertArrayEquals(expected, actual, 1e-6);
    }

    @Test
    public void movingAveragesAndMomentum() {
        assertValues(new double[]{N, N, 11, 11.333333, 12, 12.666667, 13.333333, 14}, compute(IndicatorConfig.SMA, 3).line);
        // The EMA starts from the 3-candle SMA of 11, then weights each new close by 2/(3+1) =
        // 0.5. At index 4 this gives 0.5*13 + 0.5*11 = 12.
        assertValues(new double[]{N, N, 11, 11, 12, 13, 13, 14}, compute(IndicatorConfig.EMA, 3).line);
        // Weights 1, 2 and 3 favour the newest close: (10 + 2*11 + 3*12)/6 = 11.333333.
        assertValues(new double[]{N, N, 11.333333, 11.333333, 12.166667, 13.166667, 13.333333, 14.166667},
                compute(IndicatorConfig.WMA, 3).line);
        assertValues(new double[]{N, N, N, 1, 2, 2, 2, 2}, compute(IndicatorConfig.MOMENTUM, 3).line);
    }

    @Test
    public void bollingerBandsAreTheAverageAndDeviationsAroundIt() {
        IndicatorCalculator.Result bands = compute(IndicatorConfig.BOLLINGER_BANDS, 3, 2);
        assertValues(new double[]{N, N, 11, 11.333333, 12, 12.666667, 13.333333, 14}, bands.line);
        // The bands lie two population standard deviations from the average. For 10, 11 and 12 the
        // deviation is sqrt(2/3) = 0.816497, so the upper band is 11 + 1.632993.
        assertValues(new double[]{N, N, 12.632993, 12.276142, 13.632993, 15.161105, 14.276142, 15.632993}, bands.upper);
        assertValues(new double[]{N, N, 9.367007, 10.390524, 10.367007, 10.172228, 12.390524, 12.367007}, bands.lower);
    }

    @Test
    public void macdBandAndHistogram() {
        IndicatorCalculator.Result macd = compute(IndicatorConfig.MACD, 2, 3, 2);
        // upper is the 2-candle EMA minus the 3-candle EMA, lower is a 2-candle EMA of that, and
        // line is their difference. At index 3 this gives 0.166667 - 0.333333 = -0.166667.
        assertValues(new double[]{N, N, 0.5, 0.166667, 0.388889, 0.462963, 0.154321, 0.384774}, macd.upper);
        assertValues(new double[]{N, N, N, 0.333333, 0.370370, 0.432099, 0.246914, 0.338820}, macd.lower);
        assertValues(new double[]{N, N, N, -0.166667, 0.018519, 0.030864, -0.092593, 0.045953}, macd.line);
    }

    @Test
    public void oscillatorsWithLevels() {
        // Gains and losses are Wilder-averaged. The first changes +1, +1 and -1 give averages of
        // 2/3 and 1/3, so RS is 2 and RSI is 66.666667.
        assertValues(new double[]{N, N, N, 66.666667, 83.333333, 87.878788, 62.365591, 79.885057}, compute(IndicatorConfig.RSI, 3).line);
        IndicatorCalculator.Result stochastic = compute(IndicatorConfig.STOCHASTIC, 3, 2, 1);
        // Over the first three candles the high is 13 and the low is 9, with a close of 12. upper
        // is (12 - 9)/(13 - 9)*100 = 75, and lower averages two upper values: (75 + 33.333333)/2.
        assertValues(new double[]{N, N, 75, 33.333333, 75, 80, 50, 75}, stochastic.upper);
        assertValues(new double[]{N, N, N, 54.166667, 54.166667, 77.5, 65, 62.5}, stochastic.lower);
        // Same range: (13 - 12)/(13 - 9)*-100 = -25.
        assertValues(new double[]{N, N, -25, -66.666667, -25, -20, -50, -25}, compute(IndicatorConfig.WILLIAMS_R, 3).line);
    }

    @Test
    public void candleRangeIndicators() {
        IndicatorCalculator.Result adx = compute(IndicatorConfig.ADX, 2);
        // line is the ADX, upper is +DI and lower is -DI. At index 2 both candles rose, so +DI is
        // 50, -DI is 0 and DX is 100. At index 3 both DIs are 25, so DX is 0, and the first ADX is
        // their mean, 50.
        assertValues(new double[]{N, N, N, 50, 58.333333, 69.166667, 74.583333, 84.910714}, adx.line);
        assertValues(new double[]{N, N, 50, 25, 50, 40.909091, 23.684211, 47.674419}, adx.upper);
        assertValues(new double[]{N, N, 0, 25, 10, 4.545455, 2.631579, 1.162791}, adx.lower);
        // The first true ranges are all 2. Later ones blend in Wilder style: (2*2 + 3)/3 =
        // 2.333333 at index 4.
        assertValues(new double[]{N, N, 2, 2, 2.333333, 2.555556, 2.370370, 2.580247}, compute(IndicatorConfig.ATR, 3).line);
        // CCI divides the distance of the typical price from its average by 0.015 times the mean
        // deviation: (12 - 11)/(0.015*0.666667) = 100.
        assertValues(new double[]{N, N, 100, -50, 87.5, 84.615385, -20, 100}, compute(IndicatorConfig.CCI, 3).line);
    }

    @Test
    public void fewerCandlesThanThePeriodGiveNoPoints() {
        double[] none = {N, N, N, N, N, N, N, N};
        // Eight candles cannot fill a period of 20 or 26, so every point is NaN and no error is
        // raised.
        assertValues(none, compute(IndicatorConfig.SMA, 20).line);
        assertValues(none, compute(IndicatorConfig.RSI, 20).line);
        assertValues(none, compute(IndicatorConfig.MACD, 12, 26, 9).lower);
    }
}
