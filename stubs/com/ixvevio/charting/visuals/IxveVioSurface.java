/*
 * Each change to the annotation collection calls syncView for the annotations it touched. syncView
 * checks membership only when it runs, so an update posted from another thread follows the
 * collection's latest state, not the state at the time of the call. removeAll finds the items it
 * removed by taking a copy before the removal and comparing it with the list after.
 */
package com.ixvevio.charting.visuals;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import unnamed.Axis;
import unnamed.BaseAnnotation;
import unnamed.BaseRenderableSeries;
import unnamed.ChartModifier;

/**
 * Stand-in for the charting library's chart surface: a plain view that keeps its x and y axes,
 * renderable series, annotations and modifiers. It draws no chart; the views of its annotations
 * are its children (added and removed on the main thread), so what they show can be found.
 */
public class IxveVioSurface extends FrameLayout {

    private final AxisCollection xAxes = new AxisCollection();

    private final AxisCollection yAxes = new AxisCollection();

    private final AnnotationCollection annotations = new AnnotationCollection();

    private final List<BaseRenderableSeries> renderableSeries = new ArrayList<>();

    private final List<ChartModifier> chartModifiers = new ArrayList<>();

    public IxveVioSurface(Context context) {
        super(context);
    }

    public IxveVioSurface(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AxisCollection getXAxes() {
        return xAxes;
    }

    public AxisCollection getYAxes() {
        return yAxes;
    }

    public AnnotationCollection getAnnotations() {
        return annotations;
    }

    public List<BaseRenderableSeries> getRenderableSeries() {
        return renderableSeries;
    }

    public List<ChartModifier> getChartModifiers() {
        return chartModifiers;
    }

    private void runOnMain(Runnable action) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            action.run();
        } else {
            new Handler(Looper.getMainLooper()).post(action);
        }
    }

    /** Shows or hides the view of an annotation as it is in the collection when this runs. */
    private void syncView(BaseAnnotation annotation) {
        runOnMain(() -> {
            boolean shown = annotations.contains(annotation);
            if (shown && annotation.getParent() != this) {
                if (annotation.getParent() != null) {
                    ((ViewGroup) annotation.getParent()).removeView(annotation);
                }
                addView(annotation);
            } else if (!shown && annotation.getParent() == this) {
                removeView(annotation);
            }
        });
    }

    public class AxisCollection extends ArrayList<Axis> {

        @Override
        public boolean add(Axis axis) {
            axis.setSurface(IxveVioSurface.this);
            return super.add(axis);
        }

        public Axis getAxisById(String axisId) {
            for (Axis axis : this) {
                if (axisId.equals(axis.getAxisId())) {
                    return axis;
                }
            }
            return null;
        }
    }

    public class AnnotationCollection extends ArrayList<BaseAnnotation> {

        @Override
        public boolean add(BaseAnnotation annotation) {
            super.add(annotation);
            syncView(annotation);
            return true;
        }

        @Override
        public boolean remove(Object annotation) {
            boolean removed = super.remove(annotation);
            if (removed) {
                syncView((BaseAnnotation) annotation);
            }
            return removed;
        }

        @Override
        public boolean removeAll(Collection<?> items) {
            List<BaseAnnotation> removed = new ArrayList<>(this);
            boolean changed = super.removeAll(items);
            removed.removeAll(this);
            for (BaseAnnotation annotation : removed) {
                syncView(annotation);
            }
            return changed;
        }

        @Override
        public void clear() {
            List<BaseAnnotation> removed = new ArrayList<>(this);
            super.clear();
            for (BaseAnnotation annotation : removed) {
                syncView(annotation);
            }
        }
    }
}
