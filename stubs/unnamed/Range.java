package unnamed;

import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the charting library's range (min..max) of axis or data values. The axes that hold
 * a range as their visible range hear of each change of its bounds.
 */
public class Range<T extends Comparable<T>> {

    private T min;

    private T max;

    final List<Axis> owners = new CopyOnWriteArrayList<>();

    public Range() {
    }

    public Range(T min, T max) {
        this.min = min;
        this.max = max;
    }

    /** A ChartDateRange for dates, a DoubleRange for numbers. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static Range of(Comparable min, Comparable max) {
        if (min instanceof Date || max instanceof Date) {
            return new ChartDateRange((Date) min, (Date) max);
        }
        if (min instanceof Number && max instanceof Number) {
            return new DoubleRange(((Number) min).doubleValue(), ((Number) max).doubleValue());
        }
        return new Range(min, max);
    }

    public T getMin() {
        return min;
    }

    public T getMax() {
        return max;
    }

    /** max - min: for dates a Date of that many milliseconds, for numbers a Double. */
    @SuppressWarnings("unchecked")
    public T getDiff() {
        if (min instanceof Date) {
            return (T) new Date(((Date) max).getTime() - ((Date) min).getTime());
        }
        return (T) Double.valueOf(((Number) max).doubleValue() - ((Number) min).doubleValue());
    }

    public double getMinAsDouble() {
        return min instanceof Date ? ((Date) min).getTime() : ((Number) min).doubleValue();
    }

    public void setMinMax(T min, T max) {
        if (Objects.equals(this.min, min) && Objects.equals(this.max, max)) {
            return;
        }
        Range<?> old = of(this.min, this.max);
        this.min = min;
        this.max = max;
        for (Axis axis : owners) {
            axis.onVisibleRangeChanged(old, this);
        }
    }

    public boolean isDefined() {
        return min != null && max != null;
    }
}
