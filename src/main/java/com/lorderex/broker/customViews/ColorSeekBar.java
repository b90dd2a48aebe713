package com.lorderex.broker.customViews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.graphics.ColorUtils;

/**
 * A colour picker: a bar running from black through the hues to white. A touch picks the colour
 * under it; the listener gets each colour picked, and the one set by setColor.
 */
public class ColorSeekBar extends View {

    public interface OnColorChangeListener {
        void onColorChange(int color);
    }

    private static final int[] COLORS = {Color.BLACK, Color.RED, Color.YELLOW, Color.GREEN, Color.CYAN,
            Color.BLUE, Color.MAGENTA, Color.WHITE};

    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float thumbRadius;
    private OnColorChangeListener listener;
    /** Where the thumb is: 0 the bar's left end, 1 its right end. */
    private float position;

    public ColorSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        thumbRadius = 8 * getResources().getDisplayMetrics().density;
        thumbPaint.setStyle(Paint.Style.STROKE);
        thumbPaint.setStrokeWidth(thumbRadius / 3);
        thumbPaint.setColor(Color.GRAY);
    }

    public void setOnColorChangeListener(OnColorChangeListener listener) {
        this.listener = listener;
    }

    /** Moves the thumb to the place of the bar nearest to the colour and hands the colour on. */
    public void setColor(int color) {
        position = positionOf(color);
        invalidate();
        if (listener != null) {
            listener.onColorChange(color);
        }
    }

    /** The colour at a place of the bar, 0 its left end and 1 its right end. */
    public static int colorAt(float position) {
        float scaled = Math.max(0f, Math.min(1f, position)) * (COLORS.length - 1);
        int index = Math.min((int) scaled, COLORS.length - 2);
        return ColorUtils.blendARGB(COLORS[index], COLORS[index + 1], scaled - index);
    }

    /** The place of the bar whose colour is nearest to the given one. */
    public static float positionOf(int color) {
        float best = 0f;
        long bestDistance = Long.MAX_VALUE;
        for (int i = 0; i <= 700; i++) {
            int candidate = colorAt(i / 700f);
            long dr = Color.red(candidate) - Color.red(color);
            long dg = Color.green(candidate) - Color.green(color);
            long db = Color.blue(candidate) - Color.blue(color);
            long distance = dr * dr + dg * dg + db * db;
            if (distance < bestDistance) {
                bestDistance = distance;
                best = i / 700f;
            }
        }
        return best;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        barPaint.setShader(new LinearGradient(thumbRadius, 0, w - thumbRadius, 0, COLORS, null, Shader.TileMode.CLAMP));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float middle = getHeight() / 2f;
        float half = thumbRadius / 2;
        canvas.drawRoundRect(thumbRadius, middle - half, getWidth() - thumbRadius, middle + half, half, half, barPaint);
        canvas.drawCircle(thumbRadius + position * (getWidth() - 2 * thumbRadius), middle, thumbRadius, thumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        float width = getWidth() - 2 * thumbRadius;
        position = width > 0 ? Math.max(0f, Math.min(1f, (event.getX() - thumbRadius) / width)) : 0f;
        invalidate();
        if (listener != null) {
            listener.onColorChange(colorAt(position));
        }
        return true;
    }
}
