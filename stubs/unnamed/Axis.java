package unnamed;

import com.ixvevio.charting.visuals.IxveVioSurface;
import com.ixvevio.charting.visuals.axes.AutoRange;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the charting library's axis. It keeps its id, visible range (the range object it is
 * given, so later changes of that object move the axis), range limit, zoom limits, auto range mode
 * and label format, and tells its listeners when the visible range changes. It draws nothing.
 */
@SuppressWarnings("rawtypes")
public class Axis {

    public interface VisibleRangeChangeListener {
        void onVisibleRangeChanged(Axis axis, Range oldRange, Range newRange, boolean isAnimating);
    }

    private final List<VisibleRangeChangeListener> listeners = new CopyOnWriteArrayList<>();

    String axisId;

    AutoRange autoRange = AutoRange.Never;

    double growByMin;

    double growByMax;

    IxveVioSurface surface;

    private Range visibleRange;

    private Range visibleRangeLimit;

    private double minZoomRange;

    private double maxZoomRange;

    private String textFormatting;

    private FontStyle tickLabelStyle;

    private int visibility;

    LabelProvider labelProvider;

    Axis(Range defaultRange) {
        visibleRange = defaultRange;
        visibleRange.owners.add(this);
    }

    /** Called by the surface's axis collection when the axis is added to it. */
    public void setSurface(IxveVioSurface surface) {
        this.surface = surface;
    }

    public String getAxisId() {
        return axisId;
    }

    public Range getVisibleRange() {
        return visibleRange;
    }

    public void setVisibleRange(Range range) {
        Range old = visibleRange;
        if (old == range) {
            return;
        }
        old.owners.remove(this);
        range.owners.add(this);
        visibleRange = range;
        onVisibleRangeChanged(old, range);
    }

    /** Listeners hear of defined ranges only: an empty range shows nothing yet. */
    void onVisibleRangeChanged(Range oldRange, Range newRange) {
        if (!newRange.isDefined()) {
            return;
        }
        for (VisibleRangeChangeListener listener : listeners) {
            listener.onVisibleRangeChanged(this, oldRange, newRange, false);
        }
    }

    public void addVisibleRangeChangeListener(VisibleRangeChangeListener listener) {
        listeners.add(listener);
    }

    public Range getVisibleRangeLimit() {
        return visibleRangeLimit;
    }

    public void setVisibleRangeLimit(Range range) {
        visibleRangeLimit = range;
    }

    public void setAutoRange(AutoRange autoRange) {
        this.autoRange = autoRange;
    }

    public void setMinZoomRange(double minZoomRange) {
        this.minZoomRange = minZoomRange;
    }

    public void setMaxZoomRange(double maxZoomRange) {
        this.maxZoomRange = maxZoomRange;
    }

    public void setTextFormatting(String textFormatting) {
        this.textFormatting = textFormatting;
    }

    public void setTickLabelStyle(FontStyle tickLabelStyle) {
        this.tickLabelStyle = tickLabelStyle;
    }

    public int getVisibility() {
        return visibility;
    }

    public void setVisibility(int visibility) {
        this.visibility = visibility;
    }
}
