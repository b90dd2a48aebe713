package unnamed;

/**
 * Stand-in for the charting library's base of line series with its draw hooks (the base of
 * MainActivity's LineAnimator). The stand-in renders nothing, so it never calls the hooks.
 */
public class LineSeriesBase extends BaseRenderableSeries {

    private final LineSeriesRenderData renderData = new LineSeriesRenderData();

    public void drawSeries(DrawContext drawContext, DrawingAssets assets) {
    }

    public void updateRenderData(SeriesRenderData renderData, DataSeriesSource<?, ?> source, SamplingOption sampling, PointReducer reducer) throws Exception {
    }

    public SeriesRenderData getRenderData() {
        return renderData;
    }

    public void invalidate() {
    }
}
