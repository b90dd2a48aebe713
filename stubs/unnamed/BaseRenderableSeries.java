package unnamed;

/**
 * Stand-in for the charting library's base of renderable series: the axes and data series a series
 * is drawn from, and its styles. The stand-in keeps them and draws nothing.
 */
public class BaseRenderableSeries {

    private String xAxisId;

    private String yAxisId;

    private ChartDataSeries<?, ?> dataSeries;

    PenStyle strokeStyle;

    BrushStyle fillBrushStyle;

    BrushStyle fillY1BrushStyle;

    BrushStyle areaStyle;

    private boolean visible = true;

    boolean digitalLine;

    public String getXAxisId() {
        return xAxisId;
    }

    public void setXAxisId(String xAxisId) {
        this.xAxisId = xAxisId;
    }

    public String getYAxisId() {
        return yAxisId;
    }

    public void setYAxisId(String yAxisId) {
        this.yAxisId = yAxisId;
    }

    public ChartDataSeries<?, ?> getDataSeries() {
        return dataSeries;
    }

    public void setDataSeries(ChartDataSeries<?, ?> dataSeries) {
        this.dataSeries = dataSeries;
    }

    public void setStrokeStyle(PenStyle strokeStyle) {
        this.strokeStyle = strokeStyle;
    }

    public void setFillBrushStyle(BrushStyle fillBrushStyle) {
        this.fillBrushStyle = fillBrushStyle;
    }

    public void setFillY1BrushStyle(BrushStyle fillY1BrushStyle) {
        this.fillY1BrushStyle = fillY1BrushStyle;
    }

    public void setAreaStyle(BrushStyle areaStyle) {
        this.areaStyle = areaStyle;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setDigitalLine(boolean digitalLine) {
        this.digitalLine = digitalLine;
    }
}
