package unnamed;

/**
 * Stand-in for the charting library's band series (the area between the y and y1 lines of a band data series).
 */
public class BandRenderable extends BaseRenderableSeries {
}
