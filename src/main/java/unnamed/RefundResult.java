/*
 * A cancelled order's id (the payload's "ticket") and the amount paid back, both fixed at
 * construction.
 */
package unnamed;

public class RefundResult {
    private final String orderId;
    private final double amount;

    public RefundResult(String orderId, double amount) {
        this.orderId = orderId;
        this.amount = amount;
    }

    public double getAmount() {
        return amount;
    }

    public String getOrderId() {
        return orderId;
    }
}
