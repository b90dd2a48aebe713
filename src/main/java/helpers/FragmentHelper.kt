package helpers

import android.content.Intent
import androidx.fragment.app.FragmentActivity
import com.evlemex.activities.MainWebViewActivity

object FragmentHelper {
    /** The user is signed in: leaves the auth screens for the main (web-view) screen. */
    @JvmStatic
    fun openMainScreen(activity: FragmentActivity) {
        activity.startActivity(Intent(activity, MainWebViewActivity::class.java))
        activity.finish()
    }
}
