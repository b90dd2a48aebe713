/*
 * Exercises MainWebViewActivity under Robolectric against a fresh EBackend per test. logIn signs
 * in through the app's own login use case, which leaves a token in AccountStore, and launch then
 * builds the activity and advances the main looper by a second. Robolectric's web view fetches
 * nothing, so loadPage takes the last URL the activity loaded, fetches it, copies its cookies into
 * CookieManager and calls the client's onPageStarted and onPageFinished around the fetch. On top
 * of that, tests check the URLs built, the overlays, the started intents, the JavaScript bridge,
 * the file chooser, permission grants, back handling and the account authenticator.
 */
package com.evlemex.activities

import accounts.TokenType
import android.Manifest
import android.accounts.AccountManager
import android.accounts.IAccountAuthenticator
import android.accounts.IAccountAuthenticatorResponse
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.webkit.CookieManager
import android.webkit.PermissionRequest
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebViewClient
import androidx.lifecycle.SavedStateHandle
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.account.store.AccountStore
import app.analytics.tracker.AnalyticsTracker
import app.di.AppComponentHolder
import app.di.ModuleBindings
import com.evlemex.R
import com.evlemex.backend.EBackend
import com.evlemex.services.AuthenticatorService
import com.google.firebase.analytics.FirebaseAnalytics
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.time.Duration
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.asRequestBody
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import tracking.AnalyticsWebInterface
import utils.UserSession

/**
 * The web-view main screen, started by its explicit intent, against the stand-in E backend. Robolectric's
 * web view loads nothing: [loadPage] does the engine's part for the page that the screen asked for.
 */
@RunWith(RobolectricTestRunner::class)
class MainWebViewActivityTest {
    /**
     * The backend's url is the base of every cabinet URL the tests expect.
     */
    private lateinit var backend: EBackend
    private lateinit var controller: ActivityController<MainWebViewActivity>
    private val app get() = RuntimeEnvironment.getApplication()
    private val activity get() = controller.get()
    /**
     * The !! throws if the activity has no web view; engine is Robolectric's shadow, which records
     * loaded URLs, reloads, clients and JavaScript interfaces.
     */
    private val webView get() = activity.webView!!
    private val engine get() = shadowOf(webView)

    @Before
    fun start() {
        backend = EBackend.start()
    }

    @After
    fun stop() = backend.stop()

    /** Logs in through the app's login use case, as the login screen does; gives the stored token. */
    private fun logIn(): String {
        val component = AppComponentHolder.getComponent()
        // Builds the use case the way the screen gets it: ModuleBindings over the app component, a
        // freshly built factory and an empty SavedStateHandle.
        val useCase = ModuleBindings(component, component.createFactory().build(), SavedStateHandle()).createLoginUseCase()
        val done = CompletableFuture<Any>()
        // The first callback completes with Unit and the last with its argument, so if the last
        // one fires instead, assertEquals shows that value; the middle callback is ignored.
        runBlocking { useCase("user@example.com", "secret12", false, "en", null, { done.complete(Unit) }, {}, { done.complete(it) }) }
        // get waits at most 10 seconds and throws TimeoutException after that.
        assertEquals(Unit, done.get(10, TimeUnit.SECONDS))
        return AccountStore(app).getToken()!!
    }

    private fun launch(intent: Intent = Intent(app, MainWebViewActivity::class.java)) {
        controller = Robolectric.buildActivity(MainWebViewActivity::class.java, intent).setup()
        idle(1) // the first load waits a second
    }

    /**
     * idleFor also moves Robolectric's clock, so posts delayed within that window run; the back
     * test uses 3 seconds to outlast the exit window.
     */
    private fun idle(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    /** The engine's part: fetches the page asked for, keeps its cookies and tells the web view's client. */
    private fun loadPage(): String {
        // lastLoadedUrl holds the URL of the activity's last loadUrl; a reload leaves it
        // unchanged.
        val url = engine.lastLoadedUrl
        engine.webViewClient.onPageStarted(webView, url, null)
        val connection = URL(url).openConnection() as HttpURLConnection
        // HttpURLConnection's inputStream throws for 400 and above, so such pages are read from
        // errorStream instead.
        val stream = if (connection.responseCode < 400) connection.inputStream else connection.errorStream
        // Every Set-Cookie header, matched case-insensitively, is stored under the page URL, which
        // lets the logout test see whether cookies were cleared.
        connection.headerFields.filterKeys { it.equals("Set-Cookie", true) }.values.flatten()
            .forEach { CookieManager.getInstance().setCookie(url, it) }
        val page = stream.use { it.readBytes().decodeToString() }
        // onPageFinished comes only after the whole body has been read, and the idle that follows
        // runs whatever the activity posts in response.
        engine.webViewClient.onPageFinished(webView, url)
        idle(1)
        return page
    }

    /**
     * Pairs the started class name with its LAUNCH_SCREEN extra and takes that intent off the
     * application's queue.
     */
    private fun nextScreen() = shadowOf(app).nextStartedActivity.let { it.component?.className to it.getStringExtra(MainActivity.LAUNCH_SCREEN) }

    @Test
    fun notLoggedInTheAuthHostOpensOnItsIntro() {
        launch()
        assertEquals(MainActivity::class.java.name to "intro", nextScreen())
        assertTrue(activity.isFinishing)
    }

    @Test
    fun afterLoginTheCabinetLoadsWithTheTokenAndTrackingParametersAndADemoAccountGetsTheDemo() {
        val token = logIn()
        launch()
        // Example: a backend at base URL B and token T give B/en/cabinet?token=T, with the loading
        // overlay shown until the page finishes.
        assertEquals("${backend.url}/en/cabinet?token=$token", engine.lastLoadedUrl)
        assertEquals(View.VISIBLE, activity.loadingOverlay!!.visibility)
        assertTrue(loadPage().contains("Signed in as user@example.com"))
        assertEquals(View.GONE, activity.loadingOverlay!!.visibility)
        assertFalse(activity.isFinishing)

        // the tracking parameters arrive: the cabinet loads again with them
        app.getSharedPreferences(AnalyticsTracker.PREFERENCES, 0).edit().putString("utm_source", "push").commit()
        LocalBroadcastManager.getInstance(app).sendBroadcast(Intent("analyticsInfoReady"))
        idle(1)
        assertEquals("${backend.url}/en/cabinet?token=$token&utm_source=push", engine.lastLoadedUrl)

        AccountStore(app).clear()
        AccountStore(app).saveToken("demo", "demo", TokenType.DEMO, null)
        launch()
        // A DEMO token gets the try-demo page with no token parameter, but utm_source=push stays,
        // since the preferences still hold it.
        assertEquals("${backend.url}/en/cabinet/try-demo?utm_source=push", engine.lastLoadedUrl)
        assertTrue(loadPage().contains("Demo account"))
        assertFalse(activity.isFinishing)
    }

    @Test
    fun anUnknownTokenGetsTheLoginPageAndTheLoginScreen() {
        // The backend does not know "expired", so its page asks for login, the activity starts
        // MainActivity on "login" and the stored token is gone.
        AccountStore(app).saveToken("user@example.com", "expired", TokenType.REUSABLE, null)
        launch()
        assertTrue(loadPage().contains("Please log in"))
        assertEquals(MainActivity::class.java.name to "login", nextScreen())
        assertNull(AccountStore(app).getToken())
    }

    @Test
    fun aFailedLoadShowsTheErrorAndRetryLoadsAgain() {
        logIn()
        launch()
        // A main-frame GET for the last loaded URL, paired with a connect error, as an engine
        // would report a refused connection.
        val request = object : android.webkit.WebResourceRequest {
            override fun getUrl() = Uri.parse(engine.lastLoadedUrl)
            override fun isForMainFrame() = true
            override fun isRedirect() = false
            override fun hasGesture() = false
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        }
        val error = object : WebResourceError() {
            override fun getErrorCode() = WebViewClient.ERROR_CONNECT
            override fun getDescription() = "net::ERR_CONNECTION_REFUSED"
        }
        // The error comes before onPageFinished, in the order an engine reports them; the error
        // layout must then stay visible.
        engine.webViewClient.onReceivedError(webView, request, error)
        engine.webViewClient.onPageFinished(webView, engine.lastLoadedUrl)
        assertEquals(View.VISIBLE, activity.errorLayout!!.visibility)
        assertFalse(activity.isFinishing)
        activity.findViewById<View>(R.id.button_retry).performClick()
        assertEquals(View.GONE, activity.errorLayout!!.visibility)
        // Retry hides the error layout and calls reload exactly once, as the shadow counts it.
        assertEquals(1, engine.reloadInvocations)
    }

    @Test
    fun aDepositDeepLinkOpensTheDepositStepOnceAndBackReloadsTheCabinet() {
        val token = logIn()
        // Example: the data URI with amount=50 leads to /en/cabinet/deposit-step-1?token=T; back
        // then returns to the plain cabinet URL instead of exiting.
        launch(Intent(app, MainWebViewActivity::class.java).setData(Uri.parse("https://link-a.example/app?amount=50")))
        assertEquals("${backend.url}/en/cabinet/deposit-step-1?token=$token", engine.lastLoadedUrl)
        assertTrue(loadPage().contains("Deposit: step 1"))
        activity.onBackPressed()
        assertEquals("${backend.url}/en/cabinet?token=$token", engine.lastLoadedUrl)
        assertTrue(loadPage().contains("Signed in as user@example.com"))
        assertFalse(activity.isFinishing)
    }

    @Test
    fun thePagesAnalyticsCallsReachFirebase() {
        logIn()
        launch()
        val page = loadPage()
        // The page's script never runs here, so each logEvent call is found in the page text
        // (quoted name, single-quoted params) and fed to the bridge by hand.
        val bridge = engine.getJavascriptInterface("AnalyticsWebInterface") as AnalyticsWebInterface
        // The event list is cleared first, so single() sees only the events from this page.
        val events = FirebaseAnalytics.getInstance(app).events.apply { clear() }
        Regex("""AnalyticsWebInterface\.logEvent\("([^"]+)", '([^']*)'\)""").findAll(page)
            .forEach { bridge.logEvent(it.groupValues[1], it.groupValues[2]) }
        assertEquals("cabinet_view", events.single().first)
        assertEquals("en", events.single().second.getString("lang"))
    }

    @Test
    fun aFilePickedForThePageIsUploaded() {
        val token = logIn()
        launch()
        // The first action attribute in the cabinet page is the upload path, relative to the
        // backend URL.
        val action = Regex("action=\"([^\"]+)\"").find(loadPage())!!.groupValues[1]
        val picked = CompletableFuture<Array<Uri>?>()
        val params = object : WebChromeClient.FileChooserParams() {
            override fun getMode() = MODE_OPEN
            override fun getAcceptTypes() = arrayOf("*/*")
            override fun isCaptureEnabled() = false
            override fun getTitle() = null
            override fun getFilenameHint() = null
            override fun createIntent() = Intent(Intent.ACTION_GET_CONTENT).setType("*/*")
        }
        // onShowFileChooser must return true and start a GET_CONTENT intent for a result.
        assertTrue(engine.webChromeClient.onShowFileChooser(webView, { picked.complete(it) }, params))
        val chooser = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, chooser.intent.action)
        val file = File(app.cacheDir, "passport.png").apply { writeBytes(ByteArray(100)) }
        // A RESULT_OK carrying one file URI must reach the page's callback as a one-element array.
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        assertArrayEquals(arrayOf(Uri.fromFile(file)), picked.getNow(null))

        // The web view cannot post the form, so OkHttp uploads the picked file; its last path
        // segment "passport.png" and 100 bytes come back in the answer and in the backend's
        // uploads for the user.
        val form = MultipartBody.Builder().setType(MultipartBody.FORM)
            .addFormDataPart("file", picked.get()!!.single().lastPathSegment!!, file.asRequestBody()).build()
        val answer = OkHttpClient().newCall(Request.Builder().url(backend.url + action).post(form).build()).execute()
        assertTrue(answer.body!!.string().contains("passport.png (100 bytes)"))
        assertEquals(listOf("passport.png (100 bytes)"), backend.uploads["user@example.com"])
        assertEquals("${backend.url}/en/cabinet/upload?token=$token", backend.url + action)
    }

    @Test
    fun thePagesCameraRequestIsGrantedWhenTheAppMayUseTheCamera() {
        logIn()
        launch()
        // The permission is granted before the page asks, so the request is granted for video
        // capture and no pending request is left after idling.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        var granted: Array<String>? = null
        val request = object : PermissionRequest() {
            override fun getOrigin() = Uri.parse(backend.url)
            override fun getResources() = arrayOf(RESOURCE_VIDEO_CAPTURE)
            override fun grant(resources: Array<String>?) { granted = resources }
            override fun deny() {}
        }
        engine.webChromeClient.onPermissionRequest(request)
        idle(1)
        assertArrayEquals(arrayOf(PermissionRequest.RESOURCE_VIDEO_CAPTURE), granted)
        assertNull(activity.pendingPermissionRequest)
    }

    @Test
    fun backTwiceWithinTwoSecondsExits() {
        logIn()
        launch()
        // Timeline: the first back press at 0 s shows exit_alert; the one at 3 s is past the
        // two-second window and only warns again; the third, at once after that, finishes.
        activity.onBackPressed()
        assertEquals(app.getString(R.string.exit_alert), ShadowToast.getTextOfLatestToast())
        idle(3)
        activity.onBackPressed()
        assertFalse(activity.isFinishing)
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun theAuthenticatorsAddAccountOpensTheAuthHostAndRemovingTheAccountLogsOut() {
        logIn()
        launch()
        loadPage()
        shadowOf(app).grantPermissions(Manifest.permission.ACCOUNT_MANAGER)
        // Binds AuthenticatorService as the system would and wraps its binder as
        // IAccountAuthenticator; each onResult bundle is collected in results.
        val service = Robolectric.buildService(AuthenticatorService::class.java).create().get()
        val authenticator = IAccountAuthenticator.Stub.asInterface(service.onBind(Intent(AccountManager.ACTION_AUTHENTICATOR_INTENT)))
        val results = mutableListOf<Bundle>()
        val response = object : IAccountAuthenticatorResponse.Stub() {
            override fun onResult(value: Bundle) { results += value }
            override fun onRequestContinued() {}
            override fun onError(errorCode: Int, errorMessage: String?) {}
        }

        // addAccount answers with an intent in KEY_INTENT, which opens MainActivity on its intro.
        authenticator.addAccount(response, AccountStore.ACCOUNT_TYPE, null, null, Bundle())
        @Suppress("DEPRECATION")
        val intent = results.single().getParcelable<Intent>(AccountManager.KEY_INTENT)!!
        val host = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        assertTrue(host.findViewById<View>(R.id.intro_log_in).isShown)

        val account = AccountManager.get(app).getAccountsByType(AccountStore.ACCOUNT_TYPE).single()
        authenticator.getAccountRemovalAllowed(response, account)
        assertTrue(results.last().getBoolean(AccountManager.KEY_BOOLEAN_RESULT))
        AccountManager.get(app).removeAccountExplicitly(account) // the system removes the account it may remove
        // After removal the test expects the cookies cleared, user_login false and a new launch
        // sent to the intro.
        assertFalse(CookieManager.getInstance().hasCookies())
        assertFalse(UserSession.getBoolean("user_login"))
        launch()
        assertEquals(MainActivity::class.java.name to "intro", nextScreen())
    }
}
