package unnamed;

import android.view.ViewGroup;

import com.ixvevio.charting.visuals.IxveVioSurface;

import java.util.Date;

/**
 * Where one indicator is drawn: its view in the indicator container (null on the main chart), the
 * surface, the data series of its line and of its band (filled by IndicatorHolder), its
 * current-time marker (own chart only) and the ids of the axes it is drawn against.
 */
public class IndicatorPane {

    public final ViewGroup layout;

    public final IxveVioSurface surface;

    public final ChartDataSeries<Date, Double> dataSeries;

    public final BandDataSeries<Date, Double> bandDataSeries;

    public final LineAnnotation marker;

    public final String xAxisId;

    public final String yAxisId;

    public IndicatorPane(ViewGroup layout, IxveVioSurface surface, ChartDataSeries<Date, Double> dataSeries,
                         BandDataSeries<Date, Double> bandDataSeries, LineAnnotation marker, String xAxisId, String yAxisId) {
        this.layout = layout;
        this.surface = surface;
        this.dataSeries = dataSeries;
        this.bandDataSeries = bandDataSeries;
        this.marker = marker;
        this.xAxisId = xAxisId;
        this.yAxisId = yAxisId;
    }
}
