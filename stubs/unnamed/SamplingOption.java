package unnamed;

/**
 * Stand-in for the charting library's point sampling choice handed to render data updates.
 */
public interface SamplingOption {
}
