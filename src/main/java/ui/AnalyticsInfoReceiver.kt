package ui

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.evlemex.activities.MainWebViewActivity

/** The tracking parameters have arrived ("analyticsInfoReady"): the cabinet loads again, with them. */
class AnalyticsInfoReceiver(private val activity: MainWebViewActivity) : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        activity.webView?.loadUrl(activity.buildCabinetURL())
    }
}
