package helpers

import android.content.Intent
import androidx.fragment.app.FragmentActivity

object FragmentHelper {
    /**
     * The user is signed in: leaves the auth screens for the main (web-view) screen. It is started by
     * its class name (MainWebViewActivity comes with its own issue).
     */
    @JvmStatic
    fun refocusActivity(activity: FragmentActivity) {
        activity.startActivity(Intent().setClassName(activity, MAIN_SCREEN))
        activity.finish()
    }

    const val MAIN_SCREEN = "com.evlemex.activities.MainWebViewActivity"
}
