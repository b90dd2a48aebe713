package animations

import android.view.View
import android.view.animation.Animation
import com.evlemex.customViews.LanguagePickerFlexView

/** Marks the picker busy while its list closes, and hides the list at the end. */
class HideListAnimationListener(private val view: LanguagePickerFlexView) : Animation.AnimationListener {
    override fun onAnimationStart(animation: Animation?) {
        view.animating = true
    }

    override fun onAnimationEnd(animation: Animation?) {
        view.animating = false
        view.langList.visibility = View.GONE
    }

    override fun onAnimationRepeat(animation: Animation?) {}
}
