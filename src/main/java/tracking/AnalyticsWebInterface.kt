package tracking

import android.os.Bundle
import android.webkit.JavascriptInterface
import com.google.firebase.analytics.FirebaseAnalytics
import org.json.JSONObject

/**
 * The cabinet page's bridge to Firebase Analytics (the page's "AnalyticsWebInterface" object): the page
 * logs its events with their parameters as a JSON object.
 */
class AnalyticsWebInterface {
    var firebaseAnalytics: FirebaseAnalytics? = null

    @JavascriptInterface
    fun logEvent(name: String, jsonParams: String?) {
        val params = Bundle()
        val json = JSONObject(jsonParams ?: "{}")
        for (key in json.keys()) {
            when (val value = json.get(key)) {
                is Int, is Long -> params.putLong(key, value.toLong())
                is Number -> params.putDouble(key, value.toDouble())
                else -> params.putString(key, value.toString())
            }
        }
        firebaseAnalytics?.logEvent(name, params)
    }
}
