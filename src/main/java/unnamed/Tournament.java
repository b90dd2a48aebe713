package unnamed;

public class Tournament {
    public int id;
    public String name;
    /** End of the tournament in Unix seconds. */
    public long endTime;
    public String sessionId;
    public double fixedAmount;
}
