package unnamed;

/** One entry of the withdrawal history. */
public class Withdrawal {
    public String id;
    public double amount;
    public String status;
    /** Request time in ms. */
    public long time;
}
