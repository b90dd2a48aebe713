/*
 * Sets the picker's animating flag while the list-opening animation runs and clears it at the end;
 * unlike the hide listener, it leaves the list's visibility unchanged.
 */
package animations

import android.view.animation.Animation
import com.evlemex.customViews.LanguagePickerFlexView

/** Marks the picker busy while its list opens. */
class ShowListAnimationListener(private val view: LanguagePickerFlexView) : Animation.AnimationListener {
    override fun onAnimationStart(animation: Animation?) {
        view.animating = true
    }

    override fun onAnimationEnd(animation: Animation?) {
        view.animating = false
    }

    override fun onAnimationRepeat(animation: Animation?) {}
}
