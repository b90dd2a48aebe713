/*
 * build() returns the builder's single pen, so later with-calls change pens already built.
 */
package unnamed;

/**
 * Stand-in for the charting library's stroke pen (colour, anti-aliasing, thickness) and its
 * builder, ChartBuilder.newPen().
 */
public class PenStyle {

    public int color;

    public boolean antiAliasing;

    public float thickness;

    public static class Builder {

        private final PenStyle pen = new PenStyle();

        public Builder withColor(int color) {
            pen.color = color;
            return this;
        }

        public Builder withAntiAliasing(boolean antiAliasing) {
            pen.antiAliasing = antiAliasing;
            return this;
        }

        public Builder withThickness(float thickness) {
            pen.thickness = thickness;
            return this;
        }

        public PenStyle build() {
            return pen;
        }
    }
}
