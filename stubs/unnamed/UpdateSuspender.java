package unnamed;

import com.ixvevio.charting.visuals.IxveVioSurface;

/**
 * Stand-in for the charting library's batch update of a surface. The stand-in draws nothing, so
 * there are no redraws to hold back: the block runs at once.
 */
public final class UpdateSuspender {

    private UpdateSuspender() {
    }

    public static void using(IxveVioSurface surface, Runnable block) {
        block.run();
    }
}
