/*
 * A price line: each date pairs with the close at the same index.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Date;

public class LineHistory {
    public ArrayList<Date> dates = new ArrayList<>();
    public ArrayList<Double> values = new ArrayList<>();
}
