package unnamed;

import java.util.Date;

/**
 * Stand-in for the charting library's date axis; its visible range is a ChartDateRange.
 */
public class TimeAxis extends Axis {

    public TimeAxis() {
        super(new ChartDateRange(new Date(0L), new Date(86400000L)));
    }
}
