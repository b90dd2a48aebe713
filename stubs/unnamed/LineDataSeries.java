/*
 * Holds one y column that every append and insert fills in step with the inherited x values.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the charting library's x/y data series.
 */
public class LineDataSeries<X extends Comparable<X>, Y extends Comparable<Y>> extends ChartDataSeries<X, Y> {

    final ArrayList<Y> yValues = new ArrayList<>();

    @Override
    List<ArrayList<Y>> yColumns() {
        return Collections.singletonList(yValues);
    }

    public synchronized void append(X x, Y y) {
        xValues.add(x);
        yValues.add(y);
    }

    public synchronized void append(Iterable<X> xs, Iterable<Y> ys) {
        insert(xValues.size(), xs, ys);
    }

    public void insertRange(int index, Iterable<X> xs, Iterable<Y> ys) {
        insert(index, xs, ys);
    }

    public synchronized List<Y> getYValues() {
        return new ArrayList<>(yValues);
    }
}
