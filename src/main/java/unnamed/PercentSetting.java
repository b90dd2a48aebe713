/*
 * The constructor fills percent, a boxed Double, from a plain double.
 */
package unnamed;

public class PercentSetting {
    public Double percent;
    public double amount;

    public PercentSetting(double percent, double amount) {
        this.percent = percent;
        this.amount = amount;
    }
}
