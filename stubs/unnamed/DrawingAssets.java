package unnamed;

/**
 * Stand-in for the charting library's pens and brushes cache handed to series when they draw (the stand-in never draws).
 */
public class DrawingAssets {
}
