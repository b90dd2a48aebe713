/*
 * Draws the view's text underlined by turning on the paint's underline flag when the view is
 * built.
 */
package com.evlemex.widget_underline_text

import android.content.Context
import android.graphics.Paint
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/** A text link: underlined text. */
class UnderlinedTextView(context: Context, attrs: AttributeSet?) : AppCompatTextView(context, attrs) {
    init {
        // The OR keeps any paint flags already set.
        paintFlags = paintFlags or Paint.UNDERLINE_TEXT_FLAG
    }
}
