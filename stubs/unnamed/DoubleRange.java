package unnamed;

/**
 * Stand-in for the charting library's range of double values.
 */
public class DoubleRange extends Range<Double> {

    public DoubleRange(double min, double max) {
        super(min, max);
    }
}
