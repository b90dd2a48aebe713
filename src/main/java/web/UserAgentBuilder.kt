package web

import android.content.Context
import android.webkit.WebSettings

/** The web view's user agent: the system's, with the app's package and version after it. */
object UserAgentBuilder {
    fun build(context: Context): String {
        val version = context.packageManager.getPackageInfo(context.packageName, 0).versionName
        return "${WebSettings.getDefaultUserAgent(context)} ${context.packageName}/$version"
    }
}
