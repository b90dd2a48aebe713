package unnamed;

import com.ixvevio.charting.visuals.IxveVioSurface;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the charting library's group of surfaces laid out one above the other (the library
 * aligns their axes; the stand-in keeps the list).
 */
public class SurfaceGroup {

    private final List<IxveVioSurface> surfaces = new ArrayList<>();

    public void addSurface(IxveVioSurface surface) {
        surfaces.add(surface);
    }
}
