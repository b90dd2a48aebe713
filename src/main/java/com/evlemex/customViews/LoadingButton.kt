package com.evlemex.customViews

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatButton

/** A button that cannot be pressed again while its request runs. */
class LoadingButton(context: Context, attrs: AttributeSet?) : AppCompatButton(context, attrs) {
    fun setLoading(loading: Boolean) {
        isEnabled = !loading
    }
}
