/*
 * Opens the terms document at TERMS_URL. If one specific browser package is installed, it builds a
 * Custom Tab with sharing on, the title shown, a hiding URL bar, the system colour scheme and
 * FallbackHelper's colour params. Otherwise it passes the URL to FallbackHelper.openHttps.
 */
package auth.register.ui

import android.content.pm.PackageManager
import android.net.Uri
import androidx.browser.customtabs.CustomTabsIntent
import com.lorderex.broker.App
import com.evlemex.feature_auth.presentation.register.AuthRegisterFragment
import util.FallbackHelper

private const val TERMS_URL = "https://docs.example/pdf/terms_of_action_en.pdf"

class OpenTermsAction(
    val fragment: AuthRegisterFragment,
) : () -> Unit {

    override fun invoke() {
        val activity = fragment.requireActivity()
        // getPackageInfo throws NameNotFoundException for a package that is not installed, so the
        // result of the try block doubles as the installed flag.
        val chromeInstalled = try {
            App.getContext().packageManager.getPackageInfo("com.android.chrome", 0)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
        if (chromeInstalled) {
            try {
                val colorSchemeParams = FallbackHelper.colorSchemeParams(activity)
                val builder = CustomTabsIntent.Builder()
                builder.apply {
                    setShareState(CustomTabsIntent.SHARE_STATE_ON)
                    setDefaultColorSchemeParams(colorSchemeParams)
                    setShowTitle(true)
                    setUrlBarHidingEnabled(true)
                    setColorScheme(CustomTabsIntent.COLOR_SCHEME_SYSTEM)
                }
                val customTabsIntent = builder.build()
                customTabsIntent.launchUrl(activity, Uri.parse(TERMS_URL))
            } catch (ex: Exception) {
            }
        } else {
            // Reached whenever that one package is missing, even if other browsers are installed.
            FallbackHelper.openHttps(activity, TERMS_URL)
        }
    }
}
