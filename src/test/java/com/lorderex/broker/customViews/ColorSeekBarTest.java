/*
 * Checks ColorSeekBar in both directions: a touch at x reports the colour under it, while setColor
 * reports its colour and positionOf places it. The bar is laid out 700 px wide plus an 8 dp radius
 * on each side, so x = radius + 350 is its middle. x = 0 and x = 2000 lie past the ends and give
 * black and white.
 */
package com.lorderex.broker.customViews;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ColorSeekBarTest {

    @Test
    public void touchPicksTheColourUnderItAndSetColorMovesToTheNearestPlace() {
        List<Integer> colors = new ArrayList<>();
        ColorSeekBar bar = new ColorSeekBar(RuntimeEnvironment.getApplication(), null);
        bar.setOnColorChangeListener(colors::add);
        float radius = 8 * bar.getResources().getDisplayMetrics().density;
        bar.layout(0, 0, (int) (700 + 2 * radius), 40);

        touch(bar, 0);
        touch(bar, radius + 350);
        touch(bar, 2000);
        assertEquals(Color.BLACK, (int) colors.get(0));
        // halfway along: between green and cyan, the 4th and 5th of the bar's 8 colours
        assertEquals(Color.rgb(0, 255, 127), (int) colors.get(1));
        assertEquals(Color.WHITE, (int) colors.get(2));

        bar.setColor(Color.RED);
        assertEquals(Color.RED, (int) colors.get(3));
        // Red is the 2nd of the 8 colours, so it sits one gap of seven along the bar.
        assertEquals(1 / 7f, ColorSeekBar.positionOf(Color.RED), 0.002f);
    }

    private static void touch(ColorSeekBar bar, float x) {
        long time = SystemClock.uptimeMillis();
        bar.onTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, 20, 0));
    }
}
