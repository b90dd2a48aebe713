package unnamed;

import android.content.Context;
import android.view.LayoutInflater;

import com.ixvevio.charting.visuals.annotations.AnnotationCoordinateMode;
import com.ixvevio.charting.visuals.annotations.HorizontalAnchorPoint;
import com.ixvevio.charting.visuals.annotations.LabelPlacement;
import com.ixvevio.charting.visuals.annotations.VerticalAnchorPoint;

/**
 * Stand-in for the charting library's annotation builders (ChartBuilder.new...Annotation(),
 * newTextLabel(), newTrendLine(), newArrowLine()). Each writes into the annotation it builds; the
 * label text and placement of a horizontal line are kept, its gravity and the line style only
 * drawing would use.
 */
@SuppressWarnings("rawtypes")
public final class AnnotationBuilders {

    private AnnotationBuilders() {
    }

    @SuppressWarnings("unchecked")
    public abstract static class Builder<B extends Builder<B, A>, A extends BaseAnnotation> {

        final A annotation;

        Builder(A annotation) {
            this.annotation = annotation;
        }

        public B withXAxisId(String xAxisId) {
            annotation.xAxisId = xAxisId;
            return (B) this;
        }

        public B withYAxisId(String yAxisId) {
            annotation.yAxisId = yAxisId;
            return (B) this;
        }

        public B withCoordinateMode(AnnotationCoordinateMode mode) {
            annotation.coordinateMode = mode;
            return (B) this;
        }

        public B withX1(Comparable x1) {
            annotation.setX1(x1);
            return (B) this;
        }

        public B withX2(Comparable x2) {
            annotation.setX2(x2);
            return (B) this;
        }

        public B withY1(Comparable y1) {
            annotation.setY1(y1);
            return (B) this;
        }

        public B withY2(Comparable y2) {
            annotation.setY2(y2);
            return (B) this;
        }

        public B withIsEditable(boolean editable) {
            annotation.editable = editable;
            return (B) this;
        }

        public B withStroke(float thickness, int color) {
            annotation.strokeThickness = thickness;
            annotation.strokeColor = color;
            return (B) this;
        }

        public B withHorizontalAnchorPoint(HorizontalAnchorPoint anchor) {
            annotation.horizontalAnchorPoint = anchor;
            return (B) this;
        }

        public B withVerticalAnchorPoint(VerticalAnchorPoint anchor) {
            annotation.verticalAnchorPoint = anchor;
            return (B) this;
        }

        public A build() {
            return annotation;
        }
    }

    public static class HorizontalLineBuilder extends Builder<HorizontalLineBuilder, HorizontalLineAnnotation> {

        HorizontalLineBuilder(Context context) {
            super(new HorizontalLineAnnotation(context));
        }

        public HorizontalLineBuilder withYValue(Comparable y) {
            return withY1(y);
        }

        public HorizontalLineBuilder withHorizontalGravity(int gravity) {
            return this;
        }

        public HorizontalLineBuilder withLabelPlacement(LabelPlacement placement) {
            annotation.labelPlacement = placement;
            return this;
        }

        public HorizontalLineBuilder withAnnotationLabel(LabelPlacement placement, String text) {
            annotation.labelText = text;
            return withLabelPlacement(placement);
        }
    }

    public static class VerticalLineBuilder extends Builder<VerticalLineBuilder, VerticalLineAnnotation> {

        VerticalLineBuilder(Context context) {
            super(new VerticalLineAnnotation(context));
        }

        public VerticalLineBuilder withXValue(Comparable x) {
            return withX1(x);
        }
    }

    public static class LineBuilder extends Builder<LineBuilder, LineAnnotation> {

        LineBuilder(Context context) {
            super(new LineAnnotation(context));
        }

        public LineBuilder withLineStyle(int style) {
            return this;
        }

        public LineBuilder withPosition(Comparable x1, Comparable y1, Comparable x2, Comparable y2) {
            return withX1(x1).withY1(y1).withX2(x2).withY2(y2);
        }
    }

    public static class TrendLineBuilder extends Builder<TrendLineBuilder, LineAnnotation> {

        TrendLineBuilder(Context context) {
            super(new LineAnnotation(context));
        }
    }

    public static class ArrowLineBuilder extends Builder<ArrowLineBuilder, ChartArrowLine> {

        ArrowLineBuilder(Context context) {
            super(new ChartArrowLine(context));
        }
    }

    public static class BoxBuilder extends Builder<BoxBuilder, BoxAnnotation> {

        BoxBuilder(Context context) {
            super(new BoxAnnotation(context));
        }

        public BoxBuilder withBackgroundColor(int color) {
            annotation.setBackgroundColor(color);
            return this;
        }
    }

    public static class MarkerBuilder extends Builder<MarkerBuilder, CustomAnnotation> {

        MarkerBuilder(Context context) {
            super(new CustomAnnotation(context));
        }

        public MarkerBuilder withLayout(int layoutId) {
            LayoutInflater.from(annotation.getContext()).inflate(layoutId, annotation, true);
            return this;
        }
    }

    public static class TextLabelBuilder extends Builder<TextLabelBuilder, TextAnnotation> {

        TextLabelBuilder(Context context) {
            super(new TextAnnotation(context));
        }

        public TextLabelBuilder withPadding(int left, int top, int right, int bottom) {
            annotation.setPadding(left, top, right, bottom);
            return this;
        }
    }
}
