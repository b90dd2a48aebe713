/*
 * Account balances: real, demo and tournament, each a double.
 */
package unnamed;

public class Balances {
    public double real;
    public double demo;
    public double tournament;
}
