package com.lorderex.broker.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorderex.broker.Host;
import com.lorderex.broker.R;
import com.lorderex.broker.objects.TokenIsDemoPair;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.AnalyticsUtils;
import unnamed.AppState;

/** Setting up a trade on the trading screen: account, asset, chart type, timeframe, expiration, amount. */
@RunWith(RobolectricTestRunner.class)
public class MainTradingSetupTest {
    private Host host;
    private MainActivity main;

    @Before
    public void signIn() throws Exception {
        host = new Host();
        AnalyticsUtils.saveValue("disclosure_9", "1");
        AnalyticsUtils.saveToken(new TokenIsDemoPair(host.backend.login("ann@example.com", "secret12"), TokenIsDemoPair.TYPE_REAL, true));
        host.launch();
        host.until(() -> host.current() instanceof MainActivity
                && ((MainActivity) host.current()).candleSeries != null && ((MainActivity) host.current()).candleSeries.hasData(), 15000);
        main = (MainActivity) host.current();
    }

    @After
    public void stop() {
        host.stop();
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private boolean shown(int id) {
        View view = main.findViewById(id);
        return view != null && view.getVisibility() == View.VISIBLE;
    }

    private boolean balanceIs(String text) throws Exception {
        return host.until(() -> text.equals(text(R.id.balance)) && main.candleSeries.hasData(), 10000);
    }

    @Test
    public void theAccountSwitchesBetweenRealDemoAndATournamentAndBack() throws Exception {
        // the trade-mode picker: demo
        main.findViewById(R.id.demo_real_switch_box).performClick();
        assertTrue(shown(R.id.trade_mode_picker_overlay));
        main.findViewById(R.id.quick_trading_demo_box).performClick();
        assertTrue(balanceIs("$ 10,000.00"));
        assertEquals(TokenIsDemoPair.TYPE_DEMO, AppState.getInstance().user.type);
        assertEquals(1, AppState.getInstance().authInfo.optInt("isDemo"));
        assertEquals(TokenIsDemoPair.TYPE_DEMO, com.lorderex.broker.App.getPreferences().getInt("account_type", -1));
        host.until(() -> !shown(R.id.trade_mode_picker_overlay), 2000);
        assertTrue(!shown(R.id.trade_mode_picker_overlay));

        // the account overlay: the demo account is marked, the tournaments listed; picking one
        main.findViewById(R.id.menu_tournaments_icon).performClick();
        assertTrue(shown(R.id.change_account_overlay));
        assertEquals("$ 1000.00", text(R.id.switch_live_balance_value));
        assertEquals("$ 10000.00", text(R.id.switch_demo_balance_value));
        assertEquals(R.drawable.shape_account_selected,
                org.robolectric.Shadows.shadowOf(main.findViewById(R.id.switch_to_demo_box).getBackground()).getCreatedFromResId());
        RecyclerView list = main.findViewById(R.id.switch_tournaments_list);
        host.until(() -> list.getChildCount() > 0, 5000);
        assertEquals("Weekly cup", ((TextView) list.getChildAt(0).findViewById(R.id.tournament_name)).getText().toString());
        list.getChildAt(0).performClick();
        assertTrue(balanceIs("\u0554 1,000.00"));
        assertEquals(TokenIsDemoPair.TYPE_TOURNAMENT, AppState.getInstance().user.type);
        assertEquals(1, AppState.getInstance().authInfo.optInt("tournamentId"));

        // back to the real account from the overlay
        main.findViewById(R.id.menu_tournaments_icon).performClick();
        main.findViewById(R.id.switch_to_live_box).performClick();
        assertTrue(balanceIs("$ 1,000.00"));
        assertEquals(TokenIsDemoPair.TYPE_REAL, AppState.getInstance().user.type);
        assertEquals(0, AppState.getInstance().authInfo.optInt("isDemo"));
        assertTrue(AppState.getInstance().authInfo.isNull("tournamentId"));
    }
}
