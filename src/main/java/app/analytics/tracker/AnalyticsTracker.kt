package app.analytics.tracker

import android.content.Context
import android.net.Uri
import app.analytics.Analytics
import com.google.firebase.analytics.FirebaseAnalytics

/**
 * The app's analytics: the tracking parameters kept in the preferences [PREFERENCES] (what the
 * attribution data gives the app, sent along with each auth request) and the signed-in user, which goes
 * to Firebase Analytics.
 */
class AnalyticsTracker(private val context: Context) : Analytics {
    override fun trackingParams(): Map<String, String> =
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).all
            .mapNotNull { (key, value) -> (value as? String)?.let { key to it } }.toMap()

    override fun setUser(email: String) {
        FirebaseAnalytics.getInstance(context).setUserId(email)
    }

    override fun appendParams(url: String): String =
        trackingParams().entries.fold(Uri.parse(url).buildUpon()) { builder, (key, value) ->
            builder.appendQueryParameter(key, value)
        }.build().toString()

    companion object {
        const val PREFERENCES = "analytics_params"
    }
}
