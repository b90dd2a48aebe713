package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Stand-in for the charting library's base of data series: x values with one or more columns of
 * y values, kept in memory (thread-safe) so the app's data can be read back.
 */
public abstract class ChartDataSeries<X extends Comparable<X>, Y extends Comparable<Y>> implements DataSeriesSource<X, Y> {

    final ArrayList<X> xValues = new ArrayList<>();

    /** The y columns of this series, each as long as xValues. */
    abstract List<ArrayList<Y>> yColumns();

    public synchronized void clear() {
        xValues.clear();
        for (ArrayList<Y> column : yColumns()) {
            column.clear();
        }
    }

    public synchronized int getCount() {
        return xValues.size();
    }

    public synchronized boolean hasData() {
        return !xValues.isEmpty();
    }

    public synchronized void removeAt(int index) {
        xValues.remove(index);
        for (ArrayList<Y> column : yColumns()) {
            column.remove(index);
        }
    }

    public synchronized Date getFirstDate() {
        return (Date) xValues.get(0);
    }

    public synchronized List<X> getXValues() {
        return new ArrayList<>(xValues);
    }

    /** The x range, or null while the series is empty. */
    @SuppressWarnings("unchecked")
    public synchronized Range<X> getXRange() {
        return xValues.isEmpty() ? null : Range.of(Collections.min(xValues), Collections.max(xValues));
    }

    /** The range of all y columns, or null while the series is empty. */
    @SuppressWarnings("unchecked")
    public synchronized Range<Y> getYRange() {
        Y min = null;
        Y max = null;
        for (ArrayList<Y> column : yColumns()) {
            for (Y value : column) {
                if (min == null || value.compareTo(min) < 0) {
                    min = value;
                }
                if (max == null || value.compareTo(max) > 0) {
                    max = value;
                }
            }
        }
        return min == null ? null : Range.of(min, max);
    }

    /** Appends or inserts at index the x values and one list of values per y column. */
    @SafeVarargs
    final synchronized void insert(int index, Iterable<X> xs, Iterable<Y>... ys) {
        List<X> newX = new ArrayList<>();
        for (X x : xs) {
            newX.add(x);
        }
        xValues.addAll(index, newX);
        List<ArrayList<Y>> columns = yColumns();
        for (int i = 0; i < columns.size(); i++) {
            List<Y> newY = new ArrayList<>();
            for (Y y : ys[i]) {
                newY.add(y);
            }
            columns.get(i).addAll(index, newY);
        }
    }
}
