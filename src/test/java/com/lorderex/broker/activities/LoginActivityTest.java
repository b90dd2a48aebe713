/*
 * Drives the broker app's start through a Host that launches it from the launcher against the
 * Host's backend, and checks where each start state leads. The cases are a required version that
 * is too high, the disclosure prompt and its two answers, the web login with a wrong and then a
 * right password, a stored session, and the double-back exit. Each test gets a fresh Host in
 * start() and stops it in stop(). Most tests run the Host for 1500 ms before reading
 * host.current(), so the launch has time to reach its first screen. Saving "disclosure_9"
 * beforehand makes the launch skip the prompt.
 */
package com.lorderex.broker.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.lorderex.broker.App;
import com.lorderex.broker.Host;
import com.lorderex.broker.R;
import com.lorderex.broker.objects.TokenIsDemoPair;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import unnamed.AnalyticsUtils;
import unnamed.AppState;

/** The broker program's start, from the launcher's intent, against the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    /**
     * Built anew for each test, so backend settings and started activities do not carry over
     * between tests.
     */
    private Host host;

    @Before
    public void start() throws Exception {
        host = new Host();
    }

    @After
    public void stop() {
        host.stop();
    }

    @Test
    public void aRequiredVersionAbove169ShowsTheUpdateOverlayWhichOpensTheStoreOnce() throws Exception {
        // Set before launch so the version check made at start reads it; with "170" the launch
        // stops on the update overlay.
        host.backend.minVersion = "170";
        host.launch();
        host.run(1500);
        View overlay = host.current().findViewById(R.id.loading_update_app);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        assertEquals(host.app.getString(R.string.app_version_error),
                ((TextView) host.current().findViewById(R.id.loading_title_update_app)).getText().toString());
        overlay.performClick();
        // getNextStartedActivity takes the intent off Robolectric's queue, so the later call sees
        // only what the second click starts.
        Intent store = shadowOf(host.app).getNextStartedActivity();
        assertTrue(store.getData().toString().contains("com.lorderex.analyticsplatform"));
        overlay.performClick();
        // Null here means the second click started nothing, so the store opens at most once per
        // overlay.
        assertNull(shadowOf(host.app).getNextStartedActivity());
    }

    @Test
    public void theDisclosureIsAskedOnceAcceptedItLeadsToTheWebLogin() throws Exception {
        host.launch();
        host.run(1500);
        assertEquals(View.VISIBLE, host.current().findViewById(R.id.disclosure_overlay).getVisibility());
        host.current().findViewById(R.id.btn_disclosure_ok).performClick();
        host.run(500);
        // Accepting stores the disclosure answer and a "gaid" value in the preferences, hides the
        // overlay and adds the web login fragment.
        assertTrue(App.getPreferences().contains("disclosure_9"));
        assertTrue(App.getPreferences().contains("gaid"));
        assertEquals(View.GONE, host.current().findViewById(R.id.disclosure_overlay).getVisibility());
        assertNotNull(((LoginActivity) host.current()).getSupportFragmentManager().findFragmentByTag("webview_login"));
    }

    @Test
    public void decliningTheDisclosureCloses() throws Exception {
        host.launch();
        host.run(1500);
        host.current().findViewById(R.id.btn_disclosure_cancel).performClick();
        assertTrue(host.current().isFinishing());
    }

    @Test
    public void theWebLoginKeepsTheUserOnAWrongPasswordAndGoesOnWithTheRightOne() throws Exception {
        // Marks the disclosure as answered so the launch goes straight to the web login.
        AnalyticsUtils.saveValue("disclosure_9", "1");
        host.launch();
        host.run(1500);
        host.signIn("bob@example.com", "wrong");
        host.run(500);
        assertTrue(host.current() instanceof LoginActivity);
        // A wrong password leaves the activity in place and the user's token empty.
        assertTrue(AppState.getInstance().user.token.isEmpty());

        host.signIn("bob@example.com", "secret12");
        host.run(1000);
        assertTrue(host.current() instanceof MainActivity);
        // The right password stores a non-empty token in the preferences and records the account
        // type as TYPE_DEMO.
        assertFalse(App.getPreferences().getString("token", "").isEmpty());
        assertEquals(TokenIsDemoPair.TYPE_DEMO, App.getPreferences().getInt("account_type", -1));
    }

    @Test
    public void aStoredSessionGoesStraightToTheTradingScreen() throws Exception {
        AnalyticsUtils.saveValue("disclosure_9", "1");
        // A session saved before launch, with a token the backend issued, is enough for the start
        // to skip the login screen.
        AnalyticsUtils.saveToken(new TokenIsDemoPair(host.backend.login("ann@example.com", "secret12"), TokenIsDemoPair.TYPE_REAL, true));
        host.launch();
        host.run(1500);
        assertTrue(host.current() instanceof MainActivity);
    }

    @Test
    public void backTwiceExits() throws Exception {
        AnalyticsUtils.saveValue("disclosure_9", "1");
        host.launch();
        host.run(1500);
        // The first back only shows the "press again" toast and keeps the activity; the second
        // back finishes it.
        host.current().onBackPressed();
        assertEquals(host.app.getString(R.string.click_back_again_to_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(host.current().isFinishing());
        host.current().onBackPressed();
        assertTrue(host.current().isFinishing());
    }
}
