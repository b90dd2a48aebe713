package unnamed;

/**
 * Stand-in for the charting library's line series that animates its newest point over the given
 * duration (ms). The stand-in keeps the duration and draws nothing.
 */
public class AnimatedLineSeries extends LineRenderable {

    public final long duration;

    public AnimatedLineSeries(long duration) {
        this.duration = duration;
    }
}
