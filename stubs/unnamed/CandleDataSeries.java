package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the charting library's OHLC data series (candles and bars).
 */
public class CandleDataSeries<X extends Comparable<X>, Y extends Comparable<Y>> extends ChartDataSeries<X, Y> {

    final ArrayList<Y> openValues = new ArrayList<>();

    final ArrayList<Y> highValues = new ArrayList<>();

    final ArrayList<Y> lowValues = new ArrayList<>();

    final ArrayList<Y> closeValues = new ArrayList<>();

    @Override
    List<ArrayList<Y>> yColumns() {
        return Arrays.asList(openValues, highValues, lowValues, closeValues);
    }

    public synchronized void append(X x, Y open, Y high, Y low, Y close) {
        xValues.add(x);
        openValues.add(open);
        highValues.add(high);
        lowValues.add(low);
        closeValues.add(close);
    }

    public synchronized void append(Iterable<X> xs, Iterable<Y> opens, Iterable<Y> highs, Iterable<Y> lows, Iterable<Y> closes) {
        insert(xValues.size(), xs, opens, highs, lows, closes);
    }

    public void insertRange(int index, Iterable<X> xs, Iterable<Y> opens, Iterable<Y> highs, Iterable<Y> lows, Iterable<Y> closes) {
        insert(index, xs, opens, highs, lows, closes);
    }

    public synchronized void update(int index, Y open, Y high, Y low, Y close) {
        openValues.set(index, open);
        highValues.set(index, high);
        lowValues.set(index, low);
        closeValues.set(index, close);
    }

    public synchronized List<Y> getOpenValues() {
        return new ArrayList<>(openValues);
    }

    public synchronized List<Y> getHighValues() {
        return new ArrayList<>(highValues);
    }

    public synchronized List<Y> getLowValues() {
        return new ArrayList<>(lowValues);
    }

    public synchronized List<Y> getCloseValues() {
        return new ArrayList<>(closeValues);
    }
}
