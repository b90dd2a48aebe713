package ui

import android.graphics.Bitmap
import android.view.View
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import com.evlemex.activities.MainWebViewActivity
import config.UrlProvider
import hosts.Host

/**
 * The cabinet page's loading: the loading overlay covers each page until it has loaded; a page of the
 * site that leaves no session cookies means the session is over, so the user logs in again; a page that
 * fails to load shows the error view with its retry button.
 */
class MainWebViewClient(private val activity: MainWebViewActivity) : WebViewClient() {
    override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
        activity.hideWebView()
    }

    override fun onPageFinished(view: WebView, url: String) {
        if (activity.errorLayout?.visibility == View.VISIBLE) return
        if (url.startsWith(UrlProvider.getBaseUrl(Host.MAIN)) && !activity.hasSessionCookies(url)) {
            activity.openInterfaceScreen(LaunchScreen.LOGIN)
            return
        }
        // The page gets a moment to draw itself before the overlay goes; a new page cancels this.
        activity.mainHandler.postDelayed({ activity.loadingOverlay?.visibility = View.GONE }, SHOW_DELAY_MILLIS)
    }

    override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
        if (!request.isForMainFrame) return
        activity.loadingOverlay?.visibility = View.GONE
        activity.errorLayout?.visibility = View.VISIBLE
    }

    companion object {
        const val SHOW_DELAY_MILLIS = 300L
    }
}
