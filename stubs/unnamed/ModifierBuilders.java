/*
 * Each gesture builder returns its group from build(), so chained calls end back at
 * ModifierGroupBuilder, whose build() gives a new ChartModifier on every call.
 */
package unnamed;

/**
 * Stand-in for the charting library's modifier builders (ChartBuilder.newModifierGroup()). The
 * stand-in handles no gestures, so the group it builds is a plain ChartModifier and the zoom/pan
 * and axis-drag settings are accepted and dropped.
 */
public final class ModifierBuilders {

    private ModifierBuilders() {
    }

    public static class ModifierGroupBuilder {

        public ZoomPanModifierBuilder withZoomPanModifier() {
            return new ZoomPanModifierBuilder(this);
        }

        public AxisDragModifierBuilder withXAxisDragModifier() {
            return new AxisDragModifierBuilder(this);
        }

        public ChartModifier build() {
            return new ChartModifier();
        }
    }

    @SuppressWarnings("unchecked")
    public abstract static class Builder<B extends Builder<B>> {

        private final ModifierGroupBuilder group;

        Builder(ModifierGroupBuilder group) {
            this.group = group;
        }

        public B withReceiveHandledEvents(boolean receive) {
            return (B) this;
        }

        public ModifierGroupBuilder build() {
            return group;
        }
    }

    public static class ZoomPanModifierBuilder extends Builder<ZoomPanModifierBuilder> {

        ZoomPanModifierBuilder(ModifierGroupBuilder group) {
            super(group);
        }

        public ZoomPanModifierBuilder withXyDirection(Direction2D direction) {
            return this;
        }

        public ZoomPanModifierBuilder withClipModeTargetX(ClipModeTarget target) {
            return this;
        }

        public ZoomPanModifierBuilder withClipModeX(ClipMode mode) {
            return this;
        }
    }

    public static class AxisDragModifierBuilder extends Builder<AxisDragModifierBuilder> {

        AxisDragModifierBuilder(ModifierGroupBuilder group) {
            super(group);
        }

        public AxisDragModifierBuilder withDragMode(AxisDragMode mode) {
            return this;
        }
    }
}
