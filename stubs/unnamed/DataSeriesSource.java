package unnamed;

/**
 * Stand-in for the charting library's read side of a data series, as render code receives it.
 */
public interface DataSeriesSource<X extends Comparable<X>, Y extends Comparable<Y>> {
}
