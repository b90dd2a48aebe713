package unnamed;

/**
 * Stand-in for the charting library's base of chart modifiers (touch gestures). The stand-in
 * handles no gestures.
 */
public class ChartModifier {
}
