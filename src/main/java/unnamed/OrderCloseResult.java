package unnamed;

import java.util.ArrayList;

public class OrderCloseResult {
    /** Ids of the closed orders, whose chart annotations are removed. */
    public ArrayList<String> orderIds = new ArrayList<>();
    public long closeTime;
    public double closePrice;
    public double profit;
}
