/*
 * Hides the soft keyboard for whatever activity a context leads to.
 */
package common

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.view.inputmethod.InputMethodManager

object KeyboardHelper {
    /** Hides the soft keyboard of the activity that [context] is or wraps. */
    @JvmStatic
    fun hideKeyboard(context: Context) {
        var base = context
        // Peels off wrapper layers to reach an Activity; if there is none, the call does nothing.
        while (base !is Activity && base is ContextWrapper) base = base.baseContext
        val activity = base as? Activity ?: return
        // With nothing focused, the decor view's token still identifies the window.
        val view = activity.currentFocus ?: activity.window.decorView
        (activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
            .hideSoftInputFromWindow(view.windowToken, 0)
    }
}
