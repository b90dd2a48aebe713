/*
 * Shows one page, given by the intent's "url" extra, in a web view and closes at once when that
 * extra is missing or empty. onCreate reads the extras, then bindViews must run before
 * setupWebView, which uses the bound views and starts the load. Page starts are checked for action
 * markers in the URL. Depending on the marker, the page goes to an external viewer, or a profile
 * request is raised in AppState, and the activity closes. Pop-up windows are redirected to an
 * external viewer, and file uploads go through a system chooser whose result onActivityResult
 * passes back to the waiting callback.
 */
package com.lorderex.broker.activities;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorderex.broker.R;
import com.lorderex.broker.customViews.AdvancedWebView;

import unnamed.AppState;
import unnamed.BaseActivity;
import unnamed.LocaleWrapper;
import unnamed.Logger;

/**
 * WebViewActivity class that load other url in webView
 */
public class WebViewActivity extends BaseActivity {

    public AdvancedWebView webView;
    public String url;
    public FrameLayout loadingOverlay;
    /**
     * Set from the "money_webview" extra; when true, requests for new windows create none.
     */
    public boolean moneyWebView = false;
    public ValueCallback<Uri> uploadMessage;
    /**
     * Pending callback from onShowFileChooser; it must receive exactly one value, real or null,
     * before it is dropped.
     */
    public ValueCallback<Uri[]> uploadMessageLollipop;
    /**
     * Request code that ties the chooser started in onShowFileChooser to its result in
     * onActivityResult.
     */
    private static final int REQUEST_SELECT_FILE = 100;

    private void onBackArrowClick(View view){
        onBackPressed();
    }

    public final void setupWebView() {
        webView.setBackgroundColor(Color.TRANSPARENT);
        // resumeTimers acts on the timers of all web views in the process, not only this one.
        webView.resumeTimers();
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setSupportMultipleWindows(true);

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Any finished load, including the empty page loaded after an error, hides the
                // loading overlay.
                loadingOverlay.setVisibility(View.GONE);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Logger.debug("onPageStarted url: " + url);
                if (url != null) {
                    // Matching ignores case because the URL is lowercased first; for example, a
                    // URL ending in ?MOBILE_APP_ACTION=PROFILE still raises the profile request.
                    // For open_web, the original URL, not the lowercased one, is handed to
                    // ACTION_VIEW.
                    if (url.toLowerCase().contains("mobile_app_action=open_web")) {
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            startActivity(intent);
                            finish();
                        }catch (Exception e){
                            // If no app can handle the intent, the exception is logged and the
                            // activity stays open, because finish is never reached.
                            Logger.logException(e);
                        }
                    }else if(url.toLowerCase().contains("mobile_app_action=profile")){
                        AppState.getInstance().openProfileRequested = true;
                        finish();
                    }
                }else {
                    super.onPageStarted(view, url, favicon);
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String url) {
                // Failures of .js or .css URLs are ignored, so a missing script or stylesheet does
                // not close the page. Any other failure blanks the view, shows the connection
                // toast, logs the URL and finishes.
                if (!url.toLowerCase().contains(".js".toLowerCase()) && !url.toLowerCase().contains(".css".toLowerCase())) {
                    view.stopLoading();
                    view.loadData("", "text/html", "utf-8");
                    Toast.makeText(WebViewActivity.this, getResources().getString(R.string.connection_error), Toast.LENGTH_SHORT).show();
                    Logger.error("WebView error: url: " + url);
                    finish();
                }
                super.onReceivedError(view, errorCode, description, url);
            }

            // On API 23 and later the platform calls this overload, which forwards main-frame
            // failures to the older overload so both share one handling path.
            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // A failed image or frame of the page is no failed page.
                if (request.isForMainFrame()) onReceivedError(view, error.getErrorCode(), error.getDescription().toString(), request.getUrl().toString());
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                // With moneyWebView set, true is still returned but resultMsg is never sent, so no
                // window opens.
                if (!moneyWebView) {
                    // The new window's web view only hands its link to the browser.
                    WebView window = new WebView(view.getContext());
                    window.setWebViewClient(new WebViewClient() {
                        @Override
                        public boolean shouldOverrideUrlLoading(WebView window, String link) {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                            startActivity(intent);
                            return true;
                        }
                    });
                    ((WebView.WebViewTransport) resultMsg.obj).setWebView(window);
                    // Sending the message hands the new web view to the page. The first link it
                    // navigates to is opened outside the app, and returning true stops that link
                    // from loading inside it.
                    resultMsg.sendToTarget();
                }
                return true;
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // A chooser callback still open from an earlier call is answered with null first,
                // since each callback must receive a value exactly once.
                if (uploadMessageLollipop != null) {
                    uploadMessageLollipop.onReceiveValue(null);
                }
                uploadMessageLollipop = filePathCallback;

                Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
                contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
                contentSelectionIntent.setType("*/*");

                Intent[] intentArray;

                // No extra intents are offered, so the chooser lists only apps that answer
                // ACTION_GET_CONTENT for any openable type.
                intentArray = new Intent[0];


                Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
                chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
                chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser");
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);

                startActivityForResult(chooserIntent, REQUEST_SELECT_FILE);
                return true;
            }
        });
        webView.loadUrl(url);
    }

    public final void bindViews() {
        this.webView = findViewById(R.id.web_view);
        this.loadingOverlay = findViewById(R.id.loading);
        findViewById(R.id.back_arrow).setOnClickListener(this::onBackArrowClick);
    }

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleWrapper.wrap(base));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Trace: an OK result with a data string gives a one-element Uri array, and OK without one
        // gives null. Any other non-cancel code also gives null. A cancelled result or null data
        // falls through to the release below.
        if (resultCode != RESULT_CANCELED && data != null) {
            if (requestCode == REQUEST_SELECT_FILE) {
                // Lollipop and later use the array callback set by onShowFileChooser; older
                // releases use the single-Uri callback.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    Uri[] results = null;

                    if (resultCode == RESULT_OK) {
                        // With no waiting callback there is nothing to answer.
                        if (uploadMessageLollipop == null)
                            return;
                        String dataString = data.getDataString();
                        if (dataString != null) {
                            results = new Uri[]{Uri.parse(dataString)};
                        }
                    }

                    uploadMessageLollipop.onReceiveValue(results);
                    uploadMessageLollipop = null;
                } else {
                    if (uploadMessage == null)
                        return;
                    Uri result = resultCode != RESULT_OK ? null : data.getData();
                    uploadMessage.onReceiveValue(result);
                    uploadMessage = null;
                }
            }
            return;
        }
        // Cancelled or empty result: release the pending file chooser callback
        if (requestCode == REQUEST_SELECT_FILE && uploadMessageLollipop != null) {
            uploadMessageLollipop.onReceiveValue(null);
            uploadMessageLollipop = null;
        }
    }

    @Override
    public void onBackPressed() {
        // Back walks the web view's history first and leaves the activity only from its first
        // page.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        // Set before the url check, so the flag is raised even when the activity closes at once.
        AppState.getInstance().webViewOpened = true;
        if (this.getIntent() != null && this.getIntent().getExtras() != null) {
            this.url = this.getIntent().getExtras().getString("url", "");
            String toolbar = this.getIntent().getExtras().getString("toolbar", "");
            // The toolbar title changes only for a non-empty extra; otherwise the layout's own
            // text stays.
            if(!toolbar.isEmpty()){
                TextView title = findViewById(R.id.toolbar_title);
                title.setText(toolbar);
            }
            // Only an explicit true extra switches the money mode on.
            if (this.getIntent().getExtras().containsKey("money_webview") && this.getIntent().getBooleanExtra("money_webview", false)) {
                this.moneyWebView = true;
            }
        }
        if (this.url == null || this.url.isEmpty()) {
            finish();
            return;
        }

        bindViews();
        setupWebView();
    }

}
