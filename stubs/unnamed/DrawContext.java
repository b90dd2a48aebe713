package unnamed;

/**
 * Stand-in for the charting library's drawing context handed to series when they draw (the stand-in never draws).
 */
public class DrawContext {
}
