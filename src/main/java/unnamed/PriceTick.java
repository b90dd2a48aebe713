/*
 * One price at a server time; parsePriceTick returns time 0 when no tick matches.
 */
package unnamed;

public class PriceTick {
    /** Server time in ms. */
    public long time;
    public double price;

    public PriceTick(long time, double price) {
        this.time = time;
        this.price = price;
    }
}
