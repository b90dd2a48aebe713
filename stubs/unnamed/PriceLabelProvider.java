package unnamed;

/**
 * Stand-in for the charting library's label provider of value axes.
 */
public class PriceLabelProvider extends LabelProvider {
}
