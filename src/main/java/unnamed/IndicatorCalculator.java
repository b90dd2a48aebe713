/*
 * Computes chart indicators from parallel arrays of highs, lows and closes, with static methods
 * and no shared state. compute picks the formula by the config's type and builds it from a few
 * helpers: moving averages (sma, smoothed with its ema and wilder forms, wma), window extremes,
 * standard and mean deviation, and true range. Every array it returns has the input's length, with
 * NaN before the first point that has a full window. sma and smoothed start their window at the
 * first non-NaN value, so averages of other averages (MACD signal, Stochastic %D, the RSI and ADX
 * averages) begin where their input does.
 */
package unnamed;

import java.util.Arrays;

/**
 * The indicator computations that IndicatorHolder runs on a price line or on candles. Each result
 * holds one value per input point; a point where the indicator has too little data yet is NaN. A
 * price line is passed with its values as highs, lows and closes alike.
 */
public final class IndicatorCalculator {

    /** The lines of one indicator: line for the pane's line series, upper/lower for its band. */
    public static final class Result {

        /**
         * One value per input point for the pane's line series; null where the type has no line,
         * as with Stochastic.
         */
        public final double[] line;

        /**
         * Band top per point; IndicatorHolder adds a band point only where this and lower are both
         * not NaN, and reads lower only when this is not null.
         */
        public final double[] upper;

        public final double[] lower;

        Result(double[] line, double[] upper, double[] lower) {
            this.line = line;
            this.upper = upper;
            this.lower = lower;
        }
    }

    private IndicatorCalculator() {
    }

    /** The indicator of the config's type with its periods (see IndicatorConfig for the types). */
    public static Result compute(IndicatorConfig config, double[] highs, double[] lows, double[] closes) {
        // A type with no first period gets 0 here.
        int period = config.period1 == null ? 0 : config.period1;
        switch (config.type) {
            case IndicatorConfig.ADX:
                return adx(highs, lows, closes, period);
            case IndicatorConfig.BOLLINGER_BANDS: {
                double[] middle = sma(closes, period);
                double[] deviation = standardDeviation(closes, middle, period);
                double[] upper = new double[closes.length];
                double[] lower = new double[closes.length];
                for (int i = 0; i < closes.length; i++) {
                    // period2 is the deviation multiplier here: middle 1.2000, deviation 0.0010
                    // and the default 2 give a band of 1.1980 to 1.2020.
                    upper[i] = middle[i] + config.period2 * deviation[i];
                    lower[i] = middle[i] - config.period2 * deviation[i];
                }
                return new Result(middle, upper, lower);
            }
            case IndicatorConfig.MACD: {
                double[] fast = ema(closes, period);
                double[] slow = ema(closes, config.period2);
                double[] macd = new double[closes.length];
                for (int i = 0; i < closes.length; i++) {
                    // NaN until both averages have started, that is until the first full window of
                    // the longer of the two periods; the signal EMA then seeds from there.
                    macd[i] = fast[i] - slow[i];
                }
                double[] signal = ema(macd, config.period3);
                double[] histogram = new double[closes.length];
                for (int i = 0; i < closes.length; i++) {
                    histogram[i] = macd[i] - signal[i];
                }
                // The histogram (MACD minus signal) is the line; MACD and signal form the band's
                // upper and lower lines.
                return new Result(histogram, macd, signal);
            }
            case IndicatorConfig.MOMENTUM: {
                double[] momentum = nan(closes.length);
                // Change over period points: with 10, index 15 gives closes[15] - closes[5]; the
                // first 10 points stay NaN.
                for (int i = period; i < closes.length; i++) {
                    momentum[i] = closes[i] - closes[i - period];
                }
                return new Result(momentum, null, null);
            }
            case IndicatorConfig.RSI:
                return new Result(rsi(closes, period), null, null);
            case IndicatorConfig.SMA:
                return new Result(sma(closes, period), null, null);
            case IndicatorConfig.STOCHASTIC: {
                double[] fastK = new double[closes.length];
                double[] highest = highest(highs, period);
                double[] lowest = lowest(lows, period);
                for (int i = 0; i < closes.length; i++) {
                    double range = highest[i] - lowest[i];
                    // Where the extremes are still NaN the range is NaN, so %K is too; a flat
                    // window gives 50. High 10, low 8 and close 9.5 give 75.
                    fastK[i] = range == 0 ? 50 : 100 * (closes[i] - lowest[i]) / range;
                }
                // period3 (slowing) smooths the raw %K, and period2 then averages that into %D,
                // which becomes the lower band line.
                double[] k = sma(fastK, config.period3);
                return new Result(null, k, sma(k, config.period2));
            }
            case IndicatorConfig.ATR:
                // The Wilder average of true range, seeded with the simple average of the first
                // period values.
                return new Result(wilder(trueRange(highs, lows, closes), period), null, null);
            case IndicatorConfig.EMA:
                return new Result(ema(closes, period), null, null);
            case IndicatorConfig.WMA:
                return new Result(wma(closes, period), null, null);
            case IndicatorConfig.WILLIAMS_R: {
                double[] highest = highest(highs, period);
                double[] lowest = lowest(lows, period);
                double[] r = new double[closes.length];
                for (int i = 0; i < closes.length; i++) {
                    double range = highest[i] - lowest[i];
                    // High 10, low 8 and close 9.5 give -25; a flat window gives -50.
                    r[i] = range == 0 ? -50 : -100 * (highest[i] - closes[i]) / range;
                }
                return new Result(r, null, null);
            }
            case IndicatorConfig.CCI:
                return new Result(cci(highs, lows, closes, period), null, null);
            // An unknown type returns all three arrays null, so IndicatorHolder appends no points.
            default:
                return new Result(null, null, null);
        }
    }

    static double[] nan(int length) {
        double[] values = new double[length];
        Arrays.fill(values, Double.NaN);
        return values;
    }

    /** Index of the first value that is not NaN (the length when there is none). */
    static int firstValid(double[] values) {
        int i = 0;
        while (i < values.length && Double.isNaN(values[i])) {
            i++;
        }
        return i;
    }

    /** Simple moving average of the last n values. */
    static double[] sma(double[] values, int n) {
        double[] out = nan(values.length);
        int start = firstValid(values);
        double sum = 0;
        // Running window sum: each step adds the new value and, once the window is full, drops the
        // one n places back. n 3 over 1, 2, 3, 4 gives NaN, NaN, 2, 3.
        for (int i = start; i < values.length; i++) {
            sum += values[i];
            if (i - n >= start) {
                sum -= values[i - n];
            }
            if (i - start >= n - 1) {
                out[i] = sum / n;
            }
        }
        return out;
    }

    /** Smoothed average: starts at the simple average of the first n values, then eases by factor. */
    static double[] smoothed(double[] values, int n, double factor) {
        double[] out = nan(values.length);
        // The first full window ends here, so leading NaNs in the input are followed by n - 1 more
        // NaNs in the output.
        int seed = firstValid(values) + n - 1;
        // Too few valid values for one window: the result stays all NaN.
        if (seed >= values.length) {
            return out;
        }
        out[seed] = sma(values, n)[seed];
        for (int i = seed + 1; i < values.length; i++) {
            // Eases toward each new value: an EMA with n 3 (factor 0.5) seeded at 2 that then
            // meets 4 gives 3.
            out[i] = out[i - 1] + factor * (values[i] - out[i - 1]);
        }
        return out;
    }

    /** Exponential moving average (factor 2 / (n + 1)). */
    static double[] ema(double[] values, int n) {
        return smoothed(values, n, 2.0 / (n + 1));
    }

    /** Wilder's moving average (factor 1 / n), as RSI, ATR and ADX use. */
    static double[] wilder(double[] values, int n) {
        return smoothed(values, n, 1.0 / n);
    }

    /** Weighted moving average: the newest value weighs n, the oldest 1. */
    static double[] wma(double[] values, int n) {
        double[] out = nan(values.length);
        // Sum of the weights 1 to n: n 3 gives 6, so 1, 2, 3 average to (1 + 4 + 9) / 6, about
        // 2.33.
        double weights = n * (n + 1) / 2.0;
        for (int i = firstValid(values) + n - 1; i < values.length; i++) {
            double sum = 0;
            for (int j = 0; j < n; j++) {
                sum += values[i - j] * (n - j);
            }
            out[i] = sum / weights;
        }
        return out;
    }

    /** Population standard deviation of the last n values around their average. */
    static double[] standardDeviation(double[] values, double[] averages, int n) {
        double[] out = nan(values.length);
        // Divides by n, not n - 1: 1, 2, 3 around 2 give sqrt(2 / 3), about 0.816. Points whose
        // average is NaN come out NaN.
        for (int i = n - 1; i < values.length; i++) {
            double sum = 0;
            for (int j = i - n + 1; j <= i; j++) {
                sum += (values[j] - averages[i]) * (values[j] - averages[i]);
            }
            out[i] = Math.sqrt(sum / n);
        }
        return out;
    }

    static double[] highest(double[] values, int n) {
        double[] out = nan(values.length);
        for (int i = n - 1; i < values.length; i++) {
            // Window of the n points ending at i, starting from values[i] itself; the first n - 1
            // outputs stay NaN.
            double max = values[i];
            for (int j = i - n + 1; j < i; j++) {
                max = Math.max(max, values[j]);
            }
            out[i] = max;
        }
        return out;
    }

    static double[] lowest(double[] values, int n) {
        double[] out = nan(values.length);
        for (int i = n - 1; i < values.length; i++) {
            // Mirrors highest, keeping the minimum of the window.
            double min = values[i];
            for (int j = i - n + 1; j < i; j++) {
                min = Math.min(min, values[j]);
            }
            out[i] = min;
        }
        return out;
    }

    /** Relative strength index: 100 - 100 / (1 + average gain / average loss), Wilder-averaged. */
    static double[] rsi(double[] closes, int n) {
        double[] gains = nan(closes.length);
        double[] losses = nan(closes.length);
        // Index 0 has no previous close and stays NaN, so the Wilder averages seed at index n and
        // RSI starts there; with 14, at index 14.
        for (int i = 1; i < closes.length; i++) {
            double change = closes[i] - closes[i - 1];
            gains[i] = Math.max(change, 0);
            losses[i] = Math.max(-change, 0);
        }
        double[] averageGain = wilder(gains, n);
        double[] averageLoss = wilder(losses, n);
        double[] out = new double[closes.length];
        for (int i = 0; i < closes.length; i++) {
            // No average loss gives 100 once gains have started; NaN averages pass through as NaN.
            // Average gain 1 and loss 0.5 give 100 - 100 / 3, about 66.7.
            out[i] = averageLoss[i] == 0 ? (Double.isNaN(averageGain[i]) ? Double.NaN : 100)
                    : 100 - 100 / (1 + averageGain[i] / averageLoss[i]);
        }
        return out;
    }

    /** True range: the candle's range, stretched to the previous close. */
    static double[] trueRange(double[] highs, double[] lows, double[] closes) {
        double[] out = new double[closes.length];
        for (int i = 0; i < closes.length; i++) {
            out[i] = highs[i] - lows[i];
            if (i > 0) {
                // High 1.10 and low 1.05 after a close of 1.00 give max(0.05, 0.10, 0.05) = 0.10;
                // the first candle has no previous close and keeps its own range.
                out[i] = Math.max(out[i], Math.max(Math.abs(highs[i] - closes[i - 1]), Math.abs(lows[i] - closes[i - 1])));
            }
        }
        return out;
    }

    /** Average directional index (line) with the +DI (upper) and -DI (lower) lines. */
    static Result adx(double[] highs, double[] lows, double[] closes, int n) {
        double[] plusMove = nan(closes.length);
        double[] minusMove = nan(closes.length);
        double[] range = nan(closes.length);
        double[] trueRange = trueRange(highs, lows, closes);
        for (int i = 1; i < closes.length; i++) {
            double up = highs[i] - highs[i - 1];
            double down = lows[i - 1] - lows[i];
            // Only the larger of the two moves counts, and only if positive; an inside candle adds
            // 0 to both.
            plusMove[i] = up > down && up > 0 ? up : 0;
            minusMove[i] = down > up && down > 0 ? down : 0;
            // Copied from index 1 so the averaged range starts at the same index as the averaged
            // moves, index 0 being NaN in all three.
            range[i] = trueRange[i];
        }
        double[] averageRange = wilder(range, n);
        double[] plusAverage = wilder(plusMove, n);
        double[] minusAverage = wilder(minusMove, n);
        double[] plusDi = new double[closes.length];
        double[] minusDi = new double[closes.length];
        double[] dx = new double[closes.length];
        for (int i = 0; i < closes.length; i++) {
            plusDi[i] = averageRange[i] == 0 ? 0 : 100 * plusAverage[i] / averageRange[i];
            minusDi[i] = averageRange[i] == 0 ? 0 : 100 * minusAverage[i] / averageRange[i];
            double sum = plusDi[i] + minusDi[i];
            // DI values are NaN where the range average is, so DX is too. +DI 30 and -DI 10 give
            // 100 * 20 / 40 = 50.
            dx[i] = sum == 0 ? 0 : 100 * Math.abs(plusDi[i] - minusDi[i]) / sum;
        }
        // The DI lines start at index n and ADX, a Wilder average of DX, n - 1 points later: with
        // 14, at indices 14 and 27.
        return new Result(wilder(dx, n), plusDi, minusDi);
    }

    /** Commodity channel index: (typical price - its average) / (0.015 * mean deviation). */
    static double[] cci(double[] highs, double[] lows, double[] closes, int n) {
        double[] typical = new double[closes.length];
        for (int i = 0; i < closes.length; i++) {
            typical[i] = (highs[i] + lows[i] + closes[i]) / 3;
        }
        double[] average = sma(typical, n);
        double[] out = nan(closes.length);
        for (int i = n - 1; i < closes.length; i++) {
            double deviation = 0;
            for (int j = i - n + 1; j <= i; j++) {
                deviation += Math.abs(typical[j] - average[i]);
            }
            deviation /= n;
            // Typical price 10, average 9 and mean deviation 0.5 give 1 / 0.0075, about 133; a
            // flat window gives 0.
            out[i] = deviation == 0 ? 0 : (typical[i] - average[i]) / (0.015 * deviation);
        }
        return out;
    }
}
