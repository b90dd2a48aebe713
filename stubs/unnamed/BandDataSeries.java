package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the charting library's x/y/y1 data series (two lines, drawn as a band).
 */
public class BandDataSeries<X extends Comparable<X>, Y extends Comparable<Y>> extends ChartDataSeries<X, Y> {

    final ArrayList<Y> yValues = new ArrayList<>();

    final ArrayList<Y> y1Values = new ArrayList<>();

    @Override
    List<ArrayList<Y>> yColumns() {
        return Arrays.asList(yValues, y1Values);
    }

    public synchronized void append(X x, Y y, Y y1) {
        xValues.add(x);
        yValues.add(y);
        y1Values.add(y1);
    }

    public synchronized void append(Iterable<X> xs, Iterable<Y> ys, Iterable<Y> y1s) {
        insert(xValues.size(), xs, ys, y1s);
    }

    public synchronized List<Y> getYValues() {
        return new ArrayList<>(yValues);
    }

    public synchronized List<Y> getY1Values() {
        return new ArrayList<>(y1Values);
    }
}
