/*
 * Robolectric tests that drive the trading screen of a signed-in session through Host. Each test
 * clicks views and then polls with host.until until the screen or the backend's open and closed
 * order lists reach the expected state. The setup hooks record every media data source and every
 * created MediaPlayer in two shared lists, so a test can check which sounds played and that each
 * player was released. Teardown stops the host and resets a static paging flag. The helpers pick
 * the earliest expiration, seed closed trades while holding the backend lock, and read view text.
 */
package com.lorderex.broker.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorderex.broker.Host;
import com.lorderex.broker.R;
import com.lorderex.broker.backend.BrokerBackend;
import com.lorderex.broker.backend.TradingServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import unnamed.AppState;
import unnamed.ConfigRepository;
import unnamed.EndlessScrollListener;
import unnamed.TradeHistoryItem;

/** Orders on the trading screen against the stand-in backend: buy/sell, funds, the orders lists, cancelling, the forecast. */
@RunWith(RobolectricTestRunner.class)
public class MainOrdersTest {
    private Host host;
    private MainActivity main;
    /**
     * The backend's record for the signed-in user; tests change its balance directly and read it
     * back after settlement.
     */
    private BrokerBackend.User ann;
    /** The sounds the program played, in order. */
    private final List<DataSource> sounds = new ArrayList<>();
    /**
     * Every MediaPlayer the program creates, so the sound test can check that each one reaches the
     * END state.
     */
    private final List<MediaPlayer> players = new ArrayList<>();

    @Before
    public void signIn() throws Exception {
        // The provider is asked for media info as each data source is set, so recording the source
        // here captures the sounds in the order they are loaded; returning a default MediaInfo
        // lets playback go ahead.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            sounds.add(source);
            return new ShadowMediaPlayer.MediaInfo();
        });
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        host = new Host();
        ann = host.backend.users.get("ann@example.com");
        // The session returned by login is handed to launchSignedIn, so the activity starts
        // already authenticated.
        main = host.launchSignedIn(host.backend.login("ann@example.com", "secret12"));
    }

    @After
    public void stop() {
        host.stop();
        // a static of the program: the next test starts like a fresh process
        EndlessScrollListener.hasMore = true;
    }

    @Test
    public void buyAndSellDrawTheirOrdersAndTheSettlementShowsTheProfitAndBalance() throws Exception {
        // The shortest expiration keeps the settlement inside the 95 s wait below.
        pickShortestExpiration();
        int annotations = main.chartSurface.getAnnotations().size();
        main.findViewById(R.id.buy_btn_box).performClick();
        main.findViewById(R.id.sell_btn_box).performClick();
        // The two orders together add six annotations to the chart; waiting for that count shows
        // that both were drawn.
        assertTrue(host.until(() -> main.chartSurface.getAnnotations().size() == annotations + 6, 5000));
        // Commands follow the click order: 0 for the buy, 1 for the sell.
        assertEquals(0, host.backend.trading.openOrders.get(0).command);
        assertEquals(1, host.backend.trading.openOrders.get(1).command);
        // Both orders use the default amount, so the balance drops from 1000 to 998.
        assertEquals(2, host.texts().stream().filter("$ 1.00"::equals).count());
        assertTrue(host.until(() -> text(R.id.balance).equals("$ 998.00"), 5000));

        // the backend settles both at their close time (at most 90 s away)
        assertTrue(host.until(() -> main.chartSurface.getAnnotations().contains(main.profitAnnotation), 95000));
        // A positive sum is shown as "+ $x.xx", anything else as "$0.00"; for example, profits of
        // 0.85 and -1.00 sum to -0.15 and show as $0.00.
        double profit = host.backend.trading.closedOrders.get(0).profit + host.backend.trading.closedOrders.get(1).profit;
        assertEquals(profit > 0 ? String.format(Locale.US, "+ $%.2f", profit) : "$0.00", text(R.id.profit_value));
        // After settlement the six order annotations are gone and only the profit annotation is
        // added.
        assertEquals(annotations + 1, main.chartSurface.getAnnotations().size());
        // Read after settlement and formatted with grouping, e.g. 1000.85 becomes "$ 1,000.85".
        String balance = String.format(Locale.US, "$ %,.2f", ann.real);
        assertTrue(host.until(() -> text(R.id.balance).equals(balance), 5000));
        // One open sound for each order, then a single close sound for the settlement of both.
        assertEquals(Arrays.asList(sound(R.raw.sound_open_order), sound(R.raw.sound_open_order), sound(R.raw.sound_close_order)), sounds);
        // each player is let go once its sound has played
        assertTrue(host.until(() -> players.stream().allMatch(p -> shadowOf(p).getState() == ShadowMediaPlayer.State.END), 5000));
    }

    @Test
    public void anOrderAboveTheBalanceShowsTheLowBalanceOverlayLeadingToTheDepositPage() throws Exception {
        // The lock is held while the balance is changed; userChanged then pushes the new balance
        // to the screen.
        synchronized (host.backend) {
            ann.real = 0.5;
            host.backend.trading.userChanged(ann);
        }
        assertTrue(host.until(() -> text(R.id.balance).equals("$ 0.50"), 5000));
        main.findViewById(R.id.buy_btn_box).performClick();
        // The overlay view can be absent until it is needed, so it is checked for null before
        // isShown.
        assertTrue(host.until(() -> main.findViewById(R.id.low_balance_overlay) != null
                && main.findViewById(R.id.low_balance_overlay).isShown(), 5000));
        assertEquals(main.getString(R.string.low_balance_popup), text(R.id.low_balance_text));
        // The rejected order never reaches the backend.
        assertTrue(host.backend.trading.openOrders.isEmpty());

        main.findViewById(R.id.low_balance_deposit_btn).performClick();
        assertTrue(host.until(() -> host.current() instanceof WebViewActivity, 5000));
        // The deposit page URL is built from the base URL, the session token and the device name.
        assertEquals(ConfigRepository.getBaseUrl()
                        + "/cabinet/deposit-step-1?token=" + AppState.getInstance().user.token + "&device=android",
                host.current().getIntent().getStringExtra("url"));
    }

    @Test
    public void theOrdersListsShowTheOpenOrdersAndTheClosedOnesPageByPage() throws Exception {
        // Trades h0..h4 have profits 8.5, -10, 8.5, -10 and 8.5, which sum to the 5.50$ total
        // expected below.
        addClosedTrades(0, 5);
        main.findViewById(R.id.buy_btn_box).performClick();
        assertTrue(host.until(() -> !host.backend.trading.openOrders.isEmpty(), 5000));
        main.findViewById(R.id.menu_trading_history_icon).performClick();
        RecyclerView list = main.findViewById(R.id.trading_history_list);
        // The list opens on the open-orders tab, which holds only the buy just placed.
        assertTrue(host.until(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1
                && text(R.id.trading_history_total_profit_value).equals("5.50$"), 5000));
        // A buy shows an up arrow next to its symbol.
        assertTrue(host.texts().containsAll(Arrays.asList("EURUSD \u25B2", "$1.00")));

        // a history shorter than a page shows each trade once
        main.findViewById(R.id.trading_history_history_tab_btn).performClick();
        // A fixed wait, because the item count is already final when the tab loads.
        host.run(1000);
        assertEquals(5, list.getAdapter().getItemCount());
        // Odd trades are sells (down arrow) that lost 10; even trades won 8.5.
        assertTrue(host.texts().containsAll(Arrays.asList("EURUSD \u25BC", "-$10.00", "+$8.50")));

        // 25 trades: the first page of 20, the rest once the list is scrolled to its end
        addClosedTrades(5, 25);
        // Closing and reopening the history makes it reload the total and the list.
        main.findViewById(R.id.trading_history_btn_ok).performClick();
        main.findViewById(R.id.menu_trading_history_icon).performClick();
        assertTrue(host.until(() -> text(R.id.trading_history_total_profit_value).equals("-9.50$"), 5000));
        main.findViewById(R.id.trading_history_history_tab_btn).performClick();
        assertTrue(host.until(() -> list.getAdapter().getItemCount() == 20, 5000));
        // Scrolling to the last row of the first page makes the list load the remaining 5 trades.
        list.scrollToPosition(19);
        assertTrue(host.until(() -> list.getAdapter().getItemCount() == 25, 5000));
        // Trades are listed newest first, and h24 closed longest ago, so it comes last.
        assertEquals("h24", ((TradeHistoryItem) MainActivity.getTradeHistory(main).get(24)).id);
    }

    @Test
    public void anOrderWithinTheCancelRuleIsCancelledAndRefundedOnce() throws Exception {
        // the default expiration (2 minutes) has no cancel step
        main.findViewById(R.id.buy_btn_box).performClick();
        assertTrue(host.until(() -> host.backend.trading.openOrders.size() == 1, 5000));
        // a 1-minute order with more than 45 s left: a cancel step of 20 s, 5 expirations less 1 reserved
        host.until(() -> main.serverTime.time / 1000 % 60 < 15 || main.serverTime.time / 1000 % 60 > 31, 20000);
        pickShortestExpiration();
        main.findViewById(R.id.sell_btn_box).performClick();
        assertTrue(host.until(() -> host.backend.trading.openOrders.size() == 2, 5000));
        main.findViewById(R.id.menu_trading_history_icon).performClick();
        RecyclerView list = main.findViewById(R.id.trading_history_list);
        assertTrue(host.until(() -> list.getChildCount() == 2, 5000));
        // Row 1 is the 1-minute sell; its cancel button stays hidden until the close-orders mode
        // is turned on.
        View cancel = list.getChildAt(1).findViewById(R.id.open_order_cancel);
        assertEquals(View.GONE, cancel.getVisibility());

        // In close-orders mode only the order that meets the cancel rule shows its button; the
        // 2-minute buy keeps it hidden.
        main.findViewById(R.id.trading_history_close_orders_btn).performClick();
        host.run(200);
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.open_order_cancel).getVisibility());
        assertEquals(View.VISIBLE, cancel.getVisibility());
        // A second click finds the order already gone, so the refund happens once and the balance
        // goes 998 + 1 = 999.
        cancel.performClick();
        cancel.performClick();
        assertTrue(host.until(() -> ShadowToast.showedToast("There is no such open order."), 5000));
        assertTrue(ShadowToast.showedToast("Successfully refunded $1.00"));
        assertTrue(host.until(() -> text(R.id.balance).equals("$ 999.00"), 5000));
        assertEquals(1, host.backend.trading.openOrders.size());
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void theForecastShowsTheLargerSideOfTheOpenOrders() throws Exception {
        ImageView arrow = main.findViewById(R.id.market_forecast_arrow);
        // With no open orders the forecast shows an even split.
        assertTrue(host.until(() -> text(R.id.market_forecast).equals("50%"), 5000));
        main.findViewById(R.id.buy_btn_box).performClick();
        assertTrue(host.until(() -> text(R.id.market_forecast).equals("100%"), 5000));
        assertEquals(R.drawable.ic_forecast_arrow_up_green, shadowOf(arrow.getDrawable()).getCreatedFromResId());
        main.findViewById(R.id.sell_btn_box).performClick();
        main.findViewById(R.id.sell_btn_box).performClick();
        // One buy against two sells gives 2/3, shown rounded as 67%, with the down arrow.
        assertTrue(host.until(() -> text(R.id.market_forecast).equals("67%"), 5000));
        assertEquals(R.drawable.ic_forecast_arrow_down_red, shadowOf(arrow.getDrawable()).getCreatedFromResId());
    }

    // The expiration picker raises a time already past to the earliest expiration it allows.
    private void pickShortestExpiration() {
        main.findViewById(R.id.time_until_purchase_box).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        ((NumberPicker) picker.findViewById(R.id.expiration_picker_hours)).setValue(0);
        ((NumberPicker) picker.findViewById(R.id.expiration_picker_minutes)).setValue(0);
        picker.findViewById(R.id.expiration_picker_ok).performClick();
    }

    // Closed trades h<from>..h<to - 1> of a minute each, one a minute back from now: even ones won up, odd ones lost down.
    private void addClosedTrades(int from, int to) {
        synchronized (host.backend) {
            for (int i = from; i < to; i++) {
                // Trade i closes i + 1 minutes ago, which makes h0 the newest.
                long close = System.currentTimeMillis() - (i + 1) * 60000L;
                TradingServer.Order order = new TradingServer.Order("h" + i, new TradingServer.Session(null, ann, 0, null),
                        "EURUSD", i % 2, 10, close - 60000, close, 1.08, 85);
                order.closePrice = 1.09;
                // Profit is set by hand to match the direction: even trades win 8.5 and odd ones
                // lose 10.
                order.profit = i % 2 == 0 ? 8.5 : -10;
                host.backend.trading.closedOrders.add(order);
            }
        }
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private DataSource sound(int id) {
        // An android.resource URI with the numeric resource id, so that it equals the DataSource
        // recorded in the sounds list.
        return DataSource.toDataSource("android.resource://" + main.getPackageName() + "/" + id);
    }
}
