/*
 * Carries the chosen asset, which is fixed once the event is built.
 */
package unnamed;

public class OrderSelectedEvent {
    public final Asset asset;

    public OrderSelectedEvent(Asset asset) {
        this.asset = asset;
    }
}
