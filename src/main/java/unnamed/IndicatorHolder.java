package unnamed;

import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * One indicator on the chart: its settings, its pane, and the price or candle series it is attached
 * to. Attaching and each update compute the indicator from the attached series (IndicatorCalculator)
 * into the pane's line and band data series.
 */
public class IndicatorHolder {

    public final IndicatorConfig config;

    public final IndicatorPane pane;

    /** The container that holds the pane's view (null on the main chart). */
    public final LinearLayout container;

    private ChartDataSeries<Date, Double> source;

    public IndicatorHolder(IndicatorConfig config, IndicatorPane pane, LinearLayout container) {
        this.config = config;
        this.pane = pane;
        this.container = container;
    }

    public void attachLine(LineDataSeries<Date, Double> series) {
        source = series;
        recompute(series);
    }

    public void attachCandles(CandleDataSeries<Date, Double> series) {
        source = series;
        recompute(series);
    }

    /**
     * A tick was appended to the series (and, without annotations, its oldest point dropped). The
     * whole indicator is recomputed, which covers both.
     */
    public void update(LineDataSeries<Date, Double> series, boolean annotationsEnabled) {
        recomputeFrom(series);
    }

    /** The same for the tick update, whether history is loading or not and for a full update. */
    public void update(LineDataSeries<Date, Double> series, boolean historyPending, boolean fullUpdate) {
        recomputeFrom(series);
    }

    /** Older candles were put before the previous count of points. */
    public void updateCandles(CandleDataSeries<Date, Double> series, int previousCount) {
        recomputeFrom(series);
    }

    /** Older prices were put before the previous count of points. */
    public void updatePrices(LineDataSeries<Date, Double> series, int previousCount) {
        recomputeFrom(series);
    }

    /**
     * Detaches the indicator: its points are cleared and, on its own chart, the level lines of its
     * last set-up are removed (the marker stays), so the next set-up starts clean.
     */
    public void release() {
        source = null;
        clear();
        if (container != null) {
            List<BaseAnnotation> levels = new ArrayList<>(pane.surface.getAnnotations());
            levels.remove(pane.marker);
            pane.surface.getAnnotations().removeAll(levels);
        }
    }

    private void recomputeFrom(ChartDataSeries<Date, Double> series) {
        if (series == source) {
            recompute(series);
        }
    }

    private void clear() {
        pane.dataSeries.clear();
        if (pane.bandDataSeries != null) {
            pane.bandDataSeries.clear();
        }
    }

    private void recompute(ChartDataSeries<Date, Double> series) {
        List<Date> dates;
        double[] highs;
        double[] lows;
        double[] closes;
        // Read in one go, so that points the socket thread adds meanwhile cannot shift the columns.
        synchronized (series) {
            dates = series.getXValues();
            if (series instanceof CandleDataSeries) {
                CandleDataSeries<Date, Double> candles = (CandleDataSeries<Date, Double>) series;
                highs = toArray(candles.getHighValues());
                lows = toArray(candles.getLowValues());
                closes = toArray(candles.getCloseValues());
            } else {
                closes = toArray(((LineDataSeries<Date, Double>) series).getYValues());
                highs = closes;
                lows = closes;
            }
        }
        IndicatorCalculator.Result result = IndicatorCalculator.compute(config, highs, lows, closes);
        clear();
        List<Date> lineDates = new ArrayList<>();
        List<Double> lineValues = new ArrayList<>();
        List<Date> bandDates = new ArrayList<>();
        List<Double> upperValues = new ArrayList<>();
        List<Double> lowerValues = new ArrayList<>();
        for (int i = 0; i < dates.size(); i++) {
            if (result.line != null && !Double.isNaN(result.line[i])) {
                lineDates.add(dates.get(i));
                lineValues.add(result.line[i]);
            }
            if (result.upper != null && !Double.isNaN(result.upper[i]) && !Double.isNaN(result.lower[i])) {
                bandDates.add(dates.get(i));
                upperValues.add(result.upper[i]);
                lowerValues.add(result.lower[i]);
            }
        }
        ((LineDataSeries<Date, Double>) pane.dataSeries).append(lineDates, lineValues);
        if (pane.bandDataSeries != null) {
            pane.bandDataSeries.append(bandDates, upperValues, lowerValues);
        }
    }

    private static double[] toArray(List<Double> values) {
        double[] array = new double[values.size()];
        for (int i = 0; i < array.length; i++) {
            array[i] = values.get(i);
        }
        return array;
    }
}
