package unnamed;

/**
 * Stand-in for the charting library's base of axis label providers (the stand-in draws no labels).
 */
public abstract class LabelProvider {
}
