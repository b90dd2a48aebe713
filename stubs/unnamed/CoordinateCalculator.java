package unnamed;

/**
 * Stand-in for the charting library's data-value to pixel calculator of an axis.
 */
public interface CoordinateCalculator {
    float getCoordinate(double value);
}
