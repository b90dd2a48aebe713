package unnamed;

/**
 * Stand-in for the charting library's candlestick series.
 */
public class CandlestickSeries extends BaseRenderableSeries {
}
