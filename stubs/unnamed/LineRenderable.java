package unnamed;

/**
 * Stand-in for the charting library's line series.
 */
public class LineRenderable extends LineSeriesBase {
}
