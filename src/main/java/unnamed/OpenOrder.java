package unnamed;

public class OpenOrder {
    public String id;
    public int accountType;
    public String asset;
    /** 0 up (buy), 1 down (sell). */
    public int direction;
    /** Open and close time in ms. */
    public long openTime;
    public long closeTime;
    public double openPrice;
    public double amount;
    public Integer tournamentId;
}
