package unnamed;

/**
 * Stand-in for the charting library's label provider of date axes.
 */
public class TimeLabelProvider extends LabelProvider {
}
