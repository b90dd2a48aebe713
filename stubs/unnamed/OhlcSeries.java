package unnamed;

/**
 * Stand-in for the charting library's OHLC bar series.
 */
public class OhlcSeries extends BaseRenderableSeries {
}
