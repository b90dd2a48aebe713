/*
 * Checks what the trading screen does once a user is signed in: it notices a lost network, selects
 * the trade amount on focus, opens the deposit web page, and opens the indicator setup screen
 * whose picks are drawn back on the chart. signIn() gets a token from the Host's backend and
 * launches straight into MainActivity with it. stop() pauses the Host's current controller before
 * stopping the Host. The indicator test points host.controller back at the resumed trading screen,
 * so that teardown acts on MainActivity again.
 */
package com.lorderex.broker.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.lorderex.broker.Host;
import com.lorderex.broker.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import unnamed.ConfigRepository;
import unnamed.IndicatorConfig;

/** What the trading screen starts: the connection check, the amount's selection, the web view and indicator screens. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityScreensTest {
    private Host host;
    private MainActivity main;
    /**
     * The backend's session token, kept so it can be compared with the token the deposit URL
     * carries.
     */
    private String token;

    @Before
    public void signIn() throws Exception {
        host = new Host();
        token = host.backend.login("ann@example.com", "secret12");
        main = host.launchSignedIn(token);
    }

    @After
    public void stop() {
        host.controller.pause();
        host.stop();
    }

    @Test
    public void withTheNetworkGoneTheConnectionErrorIsShown() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the connection check must show the error toast; the Host polls
        // for it for up to 7000 ms instead of reading it once.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        String error = main.getString(R.string.connection_error);
        assertTrue(host.until(() -> error.equals(ShadowToast.getTextOfLatestToast()), 7000));
    }

    @Test
    public void focusingTheAmountSelectsIt() {
        EditText amount = main.findViewById(R.id.trade_amount_input);
        amount.requestFocus();
        // Idling the main looper runs the work posted by the focus change before the selection is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        // The field must hold text, or a selection from 0 to length would pass even if nothing
        // were selected.
        assertTrue(amount.length() > 0);
        assertEquals(0, amount.getSelectionStart());
        assertEquals(amount.length(), amount.getSelectionEnd());
    }

    @Test
    public void depositOpensTheBackendsCabinetPageWithTheToken() throws Exception {
        main.openDepositPage();
        assertTrue(host.until(() -> host.current() instanceof WebViewActivity, 3000));
        WebViewActivity web = (WebViewActivity) host.current();
        String url = shadowOf(web.webView).getLastLoadedUrl();
        assertEquals(ConfigRepository.getBaseUrl() + "/cabinet/deposit-step-1?token=" + token + "&device=android", url);
        // The URL is fetched from the backend, and its deposit page must show the account's
        // balance of $1000.00.
        try (InputStream in = new URL(url).openStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("Balance: $1000.00"));
        }
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp")
    public void indicatorsAddedOnTheSetupScreenAreDrawnAfterReturnInPanesTallEnoughToBeSeen() throws Exception {
        // Kept so the trading screen can be resumed once the setup activity, which host.controller
        // then drives, is torn down.
        ActivityController<?> mainController = host.controller;
        main.openIndicatorSetup(true);
        assertTrue(host.until(() -> host.current() instanceof SetupIndicatorsActivity, 3000));
        SetupIndicatorsActivity setup = (SetupIndicatorsActivity) host.current();
        RecyclerView catalogue = setup.findViewById(R.id.indicators_all_list);
        // Catalogue rows 2 and 4 are each clicked and then confirmed with OK; the checks below
        // expect MACD and then RSI, in that order.
        for (int position : new int[]{2, 4}) {
            catalogue.findViewHolderForAdapterPosition(position).itemView.performClick();
            setup.findViewById(R.id.indicator_add_btn_ok).performClick();
            host.run(500);
        }
        setup.onBackPressed();
        assertTrue(setup.isFinishing());

        // The setup activity is destroyed and the trading screen is driven through restart, start
        // and resume, as a return from setup would do.
        host.controller.pause().stop().destroy();
        // host.controller is pointed back at MainActivity so that later Host calls and stop() act
        // on it.
        host.controller = mainController.restart().start().resume();
        // Both indicators may take time to be rebuilt on return, so their list is polled for up to
        // 15 s.
        assertTrue(host.until(() -> main.indicators != null && main.indicators.size() == 2, 15000));
        assertEquals(IndicatorConfig.MACD, main.indicators.get(0).config.type);
        assertEquals(IndicatorConfig.RSI, main.indicators.get(1).config.type);
        ViewGroup panes = main.findViewById(R.id.indicators_box);
        assertEquals(2, panes.getChildCount());
        // Gives the panes time to lay out before their heights are read.
        host.run(300);
        for (int i = 0; i < panes.getChildCount(); i++) {
            ViewGroup pane = (ViewGroup) panes.getChildAt(i);
            View legend = pane.getChildAt(1);
            // A pane needs room for its legend, which is its second child, plus that legend's
            // bottom margin; for example, a 40 px legend with an 8 px margin needs a pane at least
            // 48 px tall.
            int needed = legend.getHeight() + ((ViewGroup.MarginLayoutParams) legend.getLayoutParams()).bottomMargin;
            // The failure message shows the pane height against the height it needed.
            assertTrue(pane.getHeight() + " < " + needed, legend.getHeight() > 0 && pane.getHeight() >= needed);
        }
        // a phone's screen: the panes take 10 % of it each, the price chart keeps more than they do
        assertEquals(0.2, panes.getHeight() / (double) main.findViewById(R.id.main_view).getHeight(), 0.01);
        assertTrue(main.findViewById(R.id.chart_main).getHeight() > panes.getHeight());
    }
}
