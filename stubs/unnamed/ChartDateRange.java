package unnamed;

import java.util.Date;

/**
 * Stand-in for the charting library's range of dates (undefined until its bounds are set).
 */
public class ChartDateRange extends Range<Date> {

    public ChartDateRange() {
    }

    public ChartDateRange(Date min, Date max) {
        super(min, max);
    }
}
