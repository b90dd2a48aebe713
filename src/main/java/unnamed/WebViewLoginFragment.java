package unnamed;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import com.lorderex.broker.activities.LoginActivity;
import com.lorderex.broker.objects.TokenIsDemoPair;

/**
 * The backend's web login page. When the page has logged the user in it opens a URL marked
 * {@code mobile_app_action=login} that carries the session {@code token} and the account {@code type}
 * (0 real, 1 demo); they are stored and the login screen goes on to the trading screen.
 */
public class WebViewLoginFragment extends Fragment {

    /** Set when the trading screen comes up: the login page is loaded afresh the next time. */
    public static boolean activityResumed;

    private WebView webView;
    private String loginUrl;

    /** Picks the login page to show; called before the fragment is shown, with or without a view. */
    public void prepare() {
        loginUrl = ConfigRepository.getBaseUrl() + "/login?device=android";
        if (webView != null && activityResumed) {
            activityResumed = false;
            webView.loadUrl(loginUrl);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        webView = new WebView(requireContext());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                if (url != null && url.contains("mobile_app_action=login")) {
                    view.stopLoading();
                    onLoggedIn(Uri.parse(url));
                } else {
                    super.onPageStarted(view, url, favicon);
                }
            }
        });
        webView.loadUrl(loginUrl);
        return webView;
    }

    private void onLoggedIn(Uri page) {
        int type = "0".equals(page.getQueryParameter("type")) ? TokenIsDemoPair.TYPE_REAL : TokenIsDemoPair.TYPE_DEMO;
        AnalyticsUtils.saveToken(new TokenIsDemoPair(page.getQueryParameter("token"), type, type == TokenIsDemoPair.TYPE_REAL));
        ((LoginActivity) requireActivity()).navigateNext();
    }
}
