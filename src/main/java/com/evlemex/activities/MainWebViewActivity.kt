/*
 * Hosts the signed-in cabinet in a WebView. onCreate gets the account and analytics objects,
 * records push opens and any deposit deep link, configures the WebView and schedules a load of the
 * URL from buildCabinetURL. That URL carries the language, the token mode and the session token,
 * and a stored deposit link turns it into the deposit step. In that case openedDeposit is set, so
 * the back button later returns to the cabinet. File picks for the page come back through
 * onActivityResult, and WebView permission prompts through permissionLauncher. When the account
 * has no token on resume, openInterfaceScreen clears it and hands over to MainActivity.
 */
package com.evlemex.activities

import accounts.TokenType
import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.CookieManager
import android.webkit.PermissionRequest
import android.widget.FrameLayout
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.AppCompatButton
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.account.Account
import app.analytics.Analytics
import app.di.AppComponentHolder
import com.google.firebase.analytics.FirebaseAnalytics
import com.evlemex.R
import com.evlemex.customViews.AdvancedWebView
import config.UrlProvider
import hosts.Host
import io.customer.sdk.data.request.MetricEvent
import models.Language
import tracking.AnalyticsWebInterface
import tracking.DeepLinkStore
import tracking.PushTracker
import ui.AnalyticsInfoReceiver
import ui.BaseActivity
import ui.LaunchScreen
import ui.MainWebChromeClient
import ui.MainWebViewClient
import utils.LanguageUtils
import utils.UserSession
import web.UserAgentBuilder

class MainWebViewActivity : BaseActivity() {

    /**
     * Set visible by hideWebView to cover the page.
     */
    var loadingOverlay: FrameLayout? = null
    /**
     * Error panel whose retry button hides it and reloads the page.
     */
    var errorLayout: ConstraintLayout? = null
    var webView: AdvancedWebView? = null

    var localBroadcastManager: LocalBroadcastManager? = null
    /**
     * Account used for the token, the token type and clear(); assigned in onCreate before anything
     * reads it with !!.
     */
    var session: Account? = null

    var analytics: Analytics? = null

    // --- Permissions / callbacks (WebView) ---
    var pendingPermissionRequest: PermissionRequest? = null

    /**
     * Set by the first scheduleReload call; nothing in this class resets it, so at most one
     * delayed load is scheduled per activity instance.
     */
    var reloadScheduled = false
    /**
     * True during the two seconds after a first back press at the root of history, when a second
     * press exits.
     */
    var backPressedOnce = false
    /**
     * Set when buildCabinetURL sends the user to the deposit step; onBackPressed then reloads the
     * cabinet instead of leaving.
     */
    var openedDeposit = false
    /**
     * Main-thread handler whose pending posts hideWebView cancels.
     */
    val mainHandler = Handler(Looper.getMainLooper())
    val cookieManager: CookieManager = CookieManager.getInstance()

    var analyticsReceiver: AnalyticsInfoReceiver? = null

    /**
     * The result is ignored; the prompt is shown at most once because onCreate stores a
     * notifications_asked flag when launching it.
     */
    val notificationPermissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestPermission(),
    ) { }

    /**
     * Answers the WebView request held in pendingPermissionRequest: on grant all its requested
     * resources are granted and the view is laid out again, on refusal it is denied. Both pending
     * fields are then cleared so a later result cannot answer a stale request.
     */
    val permissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestPermission(),
    ) { granted ->
        if (granted) {
            pendingPermissionRequest?.grant(pendingPermissionRequest?.resources)
            webView?.requestLayout()
        } else {
            pendingPermissionRequest?.deny()
        }
        pendingPermissionRequest = null
        pendingPermissions = null
    }
    var pendingPermissions: Array<String>? = null

    /**
     * Clears the account first, then opens MainActivity with a launchScreen extra of intro, login
     * or register, with no transition animation, and finishes this activity. An exception while
     * starting is swallowed, leaving the account cleared and this screen open.
     */
    fun openInterfaceScreen(screen: LaunchScreen) {
        session!!.clear()
        try {
            val intent = Intent(this, MainActivity::class.java)
            val launchParam = when (screen) {
                LaunchScreen.INTRO -> "intro"
                LaunchScreen.LOGIN -> "login"
                LaunchScreen.REGISTER -> "register"
            }
            intent.putExtra("launchScreen", launchParam)
            startActivity(intent)
            overridePendingTransition(0, 0)
            finish()
        } catch (e: Exception) {
        }
    }

    /**
     * Builds the cabinet address from the app language (en when it matches no known language), the
     * token type and any pending deposit deep link, then lets analytics append its parameters.
     * Example with language de and a disposable token T while a deposit link is pending:
     * base/de/cabinet/deposit-step-1?token=T before analytics. A demo token gives
     * base/de/cabinet/try-demo with no token.
     */
    fun buildCabinetURL(): String {
        val lang = Language.find(
            LanguageUtils.getAppLang(),
            LanguageUtils.languages,
        )?.code ?: "en"

        var cabinetUrl = UrlProvider.getBaseUrl(Host.MAIN) + "/$lang/cabinet"

        val tokenType = session!!.getTokenType()

        if (tokenType == TokenType.DEMO) {
            cabinetUrl = "$cabinetUrl/try-demo"
        }

        if (tokenType == TokenType.DISPOSABLE || tokenType == TokenType.REUSABLE) {
            val pendingDeep = DeepLinkStore.pendingDeepLink
            // The deep link is consumed here, so only the first build after it is stored leads to
            // the deposit step.
            if (pendingDeep?.isNotEmpty() == true && pendingDeep.contains("deposit")) {
                openedDeposit = true
                DeepLinkStore.pendingDeepLink = null
                cabinetUrl = "$cabinetUrl/deposit-step-1"
            }

            val token = session!!.getToken()
            if (!token.isNullOrEmpty()) {
                // Uses & when the URL already has a query, so the token becomes one more
                // parameter.
                val sep = if (!cabinetUrl.contains("?")) "?token=" else "&token="
                cabinetUrl = "$cabinetUrl$sep$token"
            }
        }

        return analytics!!.appendParams(cabinetUrl)
    }

    /**
     * True only when the cookie string for the URL contains uuid, lang and zoom-width; a null
     * string or any exception from CookieManager gives false.
     */
    fun hasSessionCookies(urlToCheck: String): Boolean {
        return try {
            val cookies = cookieManager.getCookie(urlToCheck)
            cookies != null && cookies.contains("uuid") && cookies.contains("lang") && cookies.contains("zoom-width")
        } catch (e: Exception) {
            false
        }
    }

    /**
     * Loads the cabinet one second later on a fresh main-looper Handler, so the URL is built at
     * that moment, not at scheduling time.
     */
    fun scheduleReload() {
        if (reloadScheduled) return
        reloadScheduled = true
        Handler(Looper.getMainLooper()).postDelayed({
            webView?.loadUrl(buildCabinetURL())
        }, 1000)
    }

    /**
     * Removes every pending post on mainHandler and shows the loading overlay; the delayed load
     * from scheduleReload uses its own Handler and is not removed.
     */
    fun hideWebView() {
        mainHandler.removeCallbacksAndMessages(null)
        loadingOverlay!!.visibility = View.VISIBLE
    }

    /**
     * Delivers a file pick back to the page. A single-value uploadMessage gets the one URI and
     * takes precedence. Otherwise filePathCallback gets an array built from dataString, or, if
     * that is null, from every clipData item, or null on an exception.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val webViewInstance = webView!!
        // Results of other requests are left to the base class.
        if (requestCode != webViewInstance.fileRequestCode) {
            return
        }

        // OK without data picked nothing: the waiting callback gets null, as on cancel.
        if (resultCode == RESULT_OK && data != null) {
            val uploadMessage = webViewInstance.uploadMessage
            if (uploadMessage != null) {
                uploadMessage.onReceiveValue(data.data)
                webViewInstance.uploadMessage = null
                return
            }

            val callback = webViewInstance.filePathCallback ?: return

            val results = try {
                data.dataString?.let { arrayOf(Uri.parse(it)) }
                    ?: run {
                        val clipData = data.clipData
                        if (clipData != null)
                            // With several items picked, dataString is null and each clipData item
                            // becomes one entry.
                            Array(clipData.itemCount) { i -> clipData.getItemAt(i).uri }
                        else null
                    }
            } catch (e: Exception) {
                null
            }

            callback.onReceiveValue(results)
        } else {
            // Иначае просто чистим uploadMessage, если был
            webViewInstance.uploadMessage?.apply {
                onReceiveValue(null)
                webViewInstance.uploadMessage = null
                return
            }
            // Или казываем null
            webViewInstance.filePathCallback?.onReceiveValue(null)
        }
        // Reached on every path except the two uploadMessage returns, so filePathCallback is
        // dropped once answered and cannot receive a second result.
        webViewInstance.filePathCallback = null
    }

    @SuppressLint("SetJavaScriptEnabled", "AddJavascriptInterface")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main_webview)
        // Account and analytics must be set before scheduleReload, because the delayed load builds
        // the URL from both.
        AppComponentHolder.getComponent().let {
            session = it.accountProvider.get()
            analytics = it.analyticsProvider.get()
        }

        UserSession.putBoolean("user_login", true)

        val intent = intent
        if (intent != null) {
            val extras = intent.extras
            // A push with a data link is tracked below, with the link.
            if (extras != null && intent.data == null) {
                PushTracker.trackMetric(
                    extras.getString("CIO-Delivery-ID"),
                    MetricEvent.opened,
                    extras.getString("CIO-Delivery-Token"),
                )
            }
            val data = intent.data
            if (data != null) {
                val host = data.authority
                val scheme = data.scheme
                // The stored link always starts with deposit, which buildCabinetURL checks for;
                // each non-empty query parameter is appended as &key=value, so ?ref=7&x= becomes
                // deposit&ref=7.
                var deepLink = "deposit"

                // A link counts when its host matches either fixed host, or when its scheme
                // contains a fixed custom scheme string and its host contains deposit; other links
                // are not stored.
                val isProd = host != null && (host.contains("link-a.example") || host.contains("link-b.example"))
                val isDev = scheme != null && scheme.lowercase().contains("acmeapp") && host != null && host.lowercase().contains("deposit")

                if (isProd || isDev) {
                    val names = data.queryParameterNames
                    if (names != null && names.isNotEmpty()) {
                        for (key in names) {
                            val value = data.getQueryParameter(key)
                            if (value != null && value.isNotEmpty()) {
                                deepLink = "$deepLink&$key=$value"
                            }
                        }
                    }
                    DeepLinkStore.pendingDeepLink = deepLink
                }

                extras?.let { ext ->
                    val token = ext.getString("CIO-Delivery-Token")
                    val deliveryId = ext.getString("CIO-Delivery-ID")
                    // Unlike the no-link case, tracking here needs both the delivery token and the
                    // id to be non-empty.
                    if (!token.isNullOrEmpty() && !deliveryId.isNullOrEmpty()) {
                        PushTracker.trackMetric(deliveryId, MetricEvent.opened, token)
                    }
                }
            }
        }

        // Не позволяем экрану "засыпать"
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        webView = findViewById<AdvancedWebView>(R.id.web_view)
        loadingOverlay = findViewById<FrameLayout>(R.id.loading_overlay)

        webView!!.setBackgroundColor(Color.TRANSPARENT)

        webView!!.webChromeClient = MainWebChromeClient(this@MainWebViewActivity)

        webView!!.webViewClient = MainWebViewClient(this@MainWebViewActivity)

        // Pages may run JavaScript, read file URLs, open windows by script and use several
        // windows; the user agent comes from UserAgentBuilder.
        webView!!.settings.apply {
            setJavaScriptEnabled(true)
            setAllowFileAccess(true)
            setJavaScriptCanOpenWindowsAutomatically(true)
            setSupportMultipleWindows(true)
            userAgentString = UserAgentBuilder.build(this@MainWebViewActivity)
        }

        // Page scripts reach this object as AnalyticsWebInterface, with Firebase Analytics
        // attached to it.
        webView!!.addJavascriptInterface(
            AnalyticsWebInterface().apply {
                firebaseAnalytics = FirebaseAnalytics.getInstance(
                    this@MainWebViewActivity
                )
            },
            "AnalyticsWebInterface",
        )

        // Only schedules the first load one second ahead, so the views below are looked up before
        // it runs.
        scheduleReload()

        errorLayout = findViewById<ConstraintLayout>(R.id.error_layout)
        val buttonRetry = findViewById<AppCompatButton>(R.id.button_retry)
        buttonRetry.setOnClickListener {
            errorLayout!!.visibility = View.GONE
            webView!!.reload()
        }

        // --- Analytics broadcast ---
        analyticsReceiver = AnalyticsInfoReceiver(this)

        localBroadcastManager = LocalBroadcastManager.getInstance(
            this
        )
        // AnalyticsInfoReceiver hears analyticsInfoReady local broadcasts until onDestroy
        // unregisters it.
        val filter = IntentFilter("analyticsInfoReady")
        localBroadcastManager?.registerReceiver(
            analyticsReceiver!!, filter
        )

        // Ask for notifications permission once
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
            ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.POST_NOTIFICATIONS
            ) != PackageManager.PERMISSION_GRANTED &&
            !UserSession.getBoolean("notifications_asked")
        ) {
            notificationPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
            UserSession.putBoolean("notifications_asked", true)
        }
    }

    override fun onDestroy() {
        // Detaches the WebView from its parent and empties it before destroy(); failures of these
        // two steps are ignored so destroy() still runs. The analytics receiver is unregistered
        // last.
        webView!!.let { wv ->
            try {
                (wv.parent as ViewGroup).removeView(wv)
            } catch (e: Exception) {
            }
            try {
                wv.removeAllViews()
            } catch (e: Exception) {
            }
            wv.destroy()
        }
        super.onDestroy()
        localBroadcastManager?.unregisterReceiver(analyticsReceiver!!)
    }

    override fun onResume() {
        super.onResume()

        webView!!.onResume()

        // A null session compares unequal to false, so only an account that reports no token sends
        // the user to the intro screen.
        if (session?.hasToken() == false)
            openInterfaceScreen(LaunchScreen.INTRO)
    }

    override fun onPause() {
        webView!!.onPause()
        super.onPause()
    }

    @Deprecated(
        "Deprecated in Java",
        ReplaceWith("finish()", "android.app.Activity"),
    )
    /**
     * Back first walks WebView history, then leaves the deposit step by reloading the cabinet, and
     * otherwise needs two presses within two seconds to close the screen.
     */
    override fun onBackPressed() {
        if (webView!!.canGoBack()) {
            webView!!.goBack()
            return
        }
        if (openedDeposit) {
            openedDeposit = false
            // The deposit link was consumed on the first build, so this loads the plain cabinet.
            webView!!.loadUrl(buildCabinetURL())
            return
        }
        if (backPressedOnce) {
            super.onBackPressed()
            return
        } else {
            backPressedOnce = true
            Toast.makeText(
                applicationContext, R.string.exit_alert
                , Toast.LENGTH_SHORT
            ).show()
            Handler().postDelayed({ backPressedOnce = false }, 2000)
        }
    }
}
