package unnamed;

/**
 * Stand-in for the charting library's the drawing context handed to series when they draw (the stand-in never draws).
 */
public class DrawContext {
}
