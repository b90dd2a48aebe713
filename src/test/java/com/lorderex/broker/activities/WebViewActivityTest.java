/*
 * Robolectric tests of the in-app web page screen against a BrokerBackend served locally. setUp
 * stores the backend's base URL in preferences and logs a user in to get a real token, which
 * open() puts into the page URL. The shadow web view loads nothing, so pages are fetched over HTTP
 * and their links are pulled from the HTML. The WebViewClient and WebChromeClient callbacks are
 * then called directly with those URLs. The tests check started intents, toasts, the loading
 * overlay, AppState's profile flag and whether the screen is finishing.
 */
package com.lorderex.broker.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.lorderex.broker.App;
import com.lorderex.broker.R;
import com.lorderex.broker.backend.BrokerBackend;
import com.lorderex.broker.objects.TokenIsDemoPair;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import unnamed.AppState;
import unnamed.ConfigRepository;

// The cabinet pages of the stand-in backend, opened with the extras MainActivity gives them. Robolectric's
// web view loads nothing: the page is fetched here, and the engine's callbacks are called as it would.
@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {
    private final BrokerBackend backend = new BrokerBackend();
    /**
     * Read when the test object is built, before setUp replaces the user, so tearDown can put it
     * back.
     */
    private final TokenIsDemoPair user = AppState.getInstance().user;
    private WebViewActivity activity;
    private ShadowWebView web;
    private String url;

    @Before
    public void setUp() throws Exception {
        // start() returns the address the app uses as its base URL, and commit() writes it before
        // any screen reads it.
        App.getPreferences().edit().putString("broker_base_url", backend.start()).commit();
        // The token is issued by the backend's own login rather than made up.
        AppState.getInstance().user = new TokenIsDemoPair(backend.login("ann@example.com", "secret12"), TokenIsDemoPair.TYPE_REAL, true);
    }

    @After
    public void tearDown() {
        backend.stop();
        AppState.getInstance().user = user;
        AppState.getInstance().openProfileRequested = false;
    }

    // As MainActivity.openDepositPage and onSupportClick build them
    private void open(String path, boolean money) {
        // The path ends in ? or &, so the token joins the query. For example,
        // cabinet/deposit-step-1? gives
        // <base>/cabinet/deposit-step-1?token=<token>&device=android.
        url = ConfigRepository.getBaseUrl() + "/" + path + "token=" + AppState.getInstance().user.token + "&device=android";
        Intent intent = new Intent(App.getContext(), WebViewActivity.class);
        // The money flag picks the toolbar title, and only money pages get the money_webview
        // extra.
        intent.putExtra("toolbar", App.getContext().getString(money ? R.string.top_up_your_account : R.string.support));
        if (money) intent.putExtra("money_webview", true);
        intent.putExtra("url", url);
        activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        web = shadowOf(activity.webView);
    }

    private static String get(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, connection.getResponseCode());
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    // The page's link with this app action, resolved as the engine follows it
    private String link(String action) throws Exception {
        // Takes the first href that ends in mobile_app_action=<action>. The action is not escaped,
        // so it must be plain text. If the page has no such link, the test fails.
        Matcher href = Pattern.compile("href=\"([^\"]*mobile_app_action=" + action + ")\"").matcher(get(url));
        assertTrue(href.find());
        // The href is HTML-escaped, so &amp; is undone first. It is then resolved against the page
        // URL so that a relative link becomes absolute, as the engine would make it.
        return URI.create(url).resolve(href.group(1).replace("&amp;", "&")).toString();
    }

    @Test
    public void depositPageOfTheBackendOpensWithTheTokenAndTheOverlayGoesWhenLoaded() throws Exception {
        open("cabinet/deposit-step-1?", true);
        assertEquals(url, web.getLastLoadedUrl());
        assertEquals("Top up your account", ((TextView) activity.findViewById(R.id.toolbar_title)).getText().toString());
        assertTrue(get(url).contains("Balance: $1000.00"));
        View loading = activity.findViewById(R.id.loading);
        assertEquals(View.VISIBLE, loading.getVisibility());

        web.getWebViewClient().onPageStarted(activity.webView, url, null);
        web.getWebViewClient().onPageFinished(activity.webView, url);
        assertEquals(View.GONE, loading.getVisibility());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void openWebLinkOpensOutsideAndCloses() throws Exception {
        open("cabinet/deposit-step-1?", true);
        String target = link("open_web");
        // The link goes to onPageStarted, not shouldOverrideUrlLoading. The screen is expected to
        // act as the page starts, opening the same URL outside and finishing.
        web.getWebViewClient().onPageStarted(activity.webView, target, null);
        Intent outside = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals(target, outside.getDataString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aLinkForANewWindowOpensInTheBrowser() throws Exception {
        open("en/cabinet/support/view/?mobile=1&", false);
        String target = link("open_web");
        // the engine's part: it loads the link in the web view the app hands back for the new window
        Message window = Message.obtain(new Handler(Looper.getMainLooper(), message -> {
            WebView popup = ((WebView.WebViewTransport) message.obj).getWebView();
            return shadowOf(popup).getWebViewClient().shouldOverrideUrlLoading(popup, request(target));
        }), 0, activity.webView.new WebViewTransport());
        assertTrue(web.getWebChromeClient().onCreateWindow(activity.webView, false, true, window));
        shadowOf(Looper.getMainLooper()).idle();
        Intent outside = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals(target, outside.getDataString());
        // Unlike a link on the page itself, a link for a new window leaves this screen open.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void profileLinkAsksForTheProfileAndCloses() throws Exception {
        open("en/cabinet/support/view/?mobile=1&", false);
        web.getWebViewClient().onPageStarted(activity.webView, link("profile"), null);
        // The flag is reset in tearDown so it does not carry over into other tests.
        assertTrue(AppState.getInstance().openProfileRequested);
        assertTrue(activity.isFinishing());
    }

    private static WebResourceRequest request(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            // A request counts as main frame unless its URL ends in .css or .png, so one helper
            // can build both page and subresource requests.
            public boolean isForMainFrame() { return !url.endsWith(".css") && !url.endsWith(".png"); }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Map.of(); }
        };
    }

    private static WebResourceError error() {
        return new WebResourceError() {
            public int getErrorCode() { return WebViewClient.ERROR_CONNECT; }
            public CharSequence getDescription() { return "net::ERR_CONNECTION_REFUSED"; }
        };
    }

    @Test
    public void failedPageShowsTheConnectionErrorAndClosesButAFailedStyleSheetOrImageDoesNot() {
        open("cabinet/deposit-step-1?", true);
        web.getWebViewClient().onReceivedError(activity.webView, request(ConfigRepository.getBaseUrl() + "/css/site.css"), error());
        web.getWebViewClient().onReceivedError(activity.webView, request(ConfigRepository.getBaseUrl() + "/img/logo.png"), error());
        // Failed stylesheet and image loads must neither close the screen nor show any toast.
        assertFalse(activity.isFinishing());
        assertNull(ShadowToast.getLatestToast());

        // The same error for the page itself shows the toast and closes the screen.
        web.getWebViewClient().onReceivedError(activity.webView, request(url), error());
        assertEquals(activity.getString(R.string.connection_error), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void fileInputGetsThePickedFile() throws Exception {
        open("en/cabinet/support/view/?mobile=1&", false);
        assertTrue(get(url).contains("<input type=\"file\""));
        // A one-element array lets the lambda store what it is given; the file chooser params are
        // passed as null.
        Uri[][] delivered = {null};
        web.getWebChromeClient().onShowFileChooser(activity.webView, uris -> delivered[0] = uris, null);

        // The screen is expected to start a chooser, wrapping ACTION_GET_CONTENT, for a result.
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        Intent content = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, content.getAction());
        Uri picked = Uri.parse("content://media/external/images/7");
        // Sending RESULT_OK with the picked URI back to the activity must reach the page's
        // callback as a one-element array.
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(picked));
        assertArrayEquals(new Uri[]{picked}, delivered[0]);
    }

    @Test
    public void backWalksThePageHistoryThenCloses() {
        open("cabinet/deposit-step-1?", true);
        // Two history entries give the back key a page to return to, so it goes back instead of
        // closing.
        web.pushEntryToHistory(url);
        web.pushEntryToHistory(url + "&step=2");
        activity.onBackPressed();
        assertEquals(url, activity.webView.getUrl());
        assertFalse(activity.isFinishing());
        activity.findViewById(R.id.back_arrow).performClick();
        assertTrue(activity.isFinishing());
    }
}
