package unnamed;

/**
 * Stand-in for the charting library's mountain (filled area) series.
 */
public class MountainSeries extends BaseRenderableSeries {
}
