package unnamed;

/** A closed trade of the history list. */
public class TradeHistoryItem {
    /** The account's total profit, as the last history answer gave it. */
    public static double totalProfit;

    public String id;
    public String asset;
    public int direction;
    public double amount;
    public double openPrice;
    public double closePrice;
    /** Open and close time in ms. */
    public long openTime;
    public long closeTime;
    public double profit;
    public Integer tournamentId;
}
