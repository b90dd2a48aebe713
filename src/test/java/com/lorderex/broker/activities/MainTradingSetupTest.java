/*
 * Robolectric tests of setting up a trade on the trading screen of a signed-in session. Each test
 * opens a picker, overlay or dialog, clicks a choice, and then polls with host.until until the
 * chart has reloaded and the overlay has closed. It then checks AppState, the stored preference
 * keys and the shown views. The helpers read a view's text, visibility and background resource;
 * balanceIs waits for both the balance text and candle data. The time-zone test restarts the host
 * in each zone and restores the default zone in a finally block.
 */
package com.lorderex.broker.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorderex.broker.App;
import com.lorderex.broker.Host;
import com.lorderex.broker.R;
import com.lorderex.broker.objects.TokenIsDemoPair;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDisplay;

import java.text.SimpleDateFormat;
import java.time.LocalTime;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import unnamed.AppState;
import unnamed.Asset;
import unnamed.AssetRepository;
import unnamed.BaseRenderableSeries;
import unnamed.CandlestickSeries;
import unnamed.GradientBrush;
import unnamed.OhlcSeries;
import unnamed.SolidBrush;

/** Setting up a trade on the trading screen: account, asset, chart type, timeframe, expiration, amount. */
@RunWith(RobolectricTestRunner.class)
public class MainTradingSetupTest {
    private Host host;
    private MainActivity main;

    @Before
    public void signIn() throws Exception {
        host = new Host();
        main = host.launchSignedIn(host.backend.login("ann@example.com", "secret12"));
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
        // Returns false when the view is missing, as well as when it is hidden.
        return view != null && view.getVisibility() == View.VISIBLE;
    }

    private int backgroundOf(int id) {
        // Compares the resource the background was created from, which is how the selected state
        // of a box is checked.
        return shadowOf(main.findViewById(id).getBackground()).getCreatedFromResId();
    }

    private boolean balanceIs(String text) throws Exception {
        // The balance text alone is not enough, because switching accounts also reloads the chart,
        // and the candles must have data again.
        return host.until(() -> text.equals(text(R.id.balance)) && main.candleSeries.hasData(), 10000);
    }

    @Test
    public void theAccountSwitchesBetweenRealDemoAndATournamentAndBack() throws Exception {
        // the trade-mode picker: demo
        main.findViewById(R.id.demo_real_switch_box).performClick();
        assertTrue(shown(R.id.trade_mode_picker_overlay));
        main.findViewById(R.id.quick_trading_demo_box).performClick();
        // The demo account holds 10,000.
        assertTrue(balanceIs("$ 10,000.00"));
        assertEquals(TokenIsDemoPair.TYPE_DEMO, AppState.getInstance().user.type);
        // The session's auth info marks the demo account with isDemo = 1.
        assertEquals(1, AppState.getInstance().authInfo.optInt("isDemo"));
        // The account type is also kept in preferences under account_type.
        assertEquals(TokenIsDemoPair.TYPE_DEMO, App.getPreferences().getInt("account_type", -1));
        assertTrue(host.until(() -> !shown(R.id.trade_mode_picker_overlay), 2000));

        // the account overlay: the demo account is marked, the tournaments listed; picking one
        main.findViewById(R.id.menu_tournaments_icon).performClick();
        assertTrue(shown(R.id.change_account_overlay));
        // The overlay shows balances without thousands separators, unlike the balance at the top
        // of the screen.
        assertEquals("$ 1000.00", text(R.id.switch_live_balance_value));
        assertEquals("$ 10000.00", text(R.id.switch_demo_balance_value));
        assertEquals(R.drawable.shape_account_selected, backgroundOf(R.id.switch_to_demo_box));
        RecyclerView list = main.findViewById(R.id.switch_tournaments_list);
        assertTrue(host.until(() -> list.getChildCount() > 0, 5000));
        assertEquals("Weekly cup", ((TextView) list.getChildAt(0).findViewById(R.id.tournament_name)).getText().toString());
        list.getChildAt(0).performClick();
        // A tournament balance is shown with its own symbol in place of $.
        assertTrue(balanceIs("\u0554 1,000.00"));
        assertEquals(TokenIsDemoPair.TYPE_TOURNAMENT, AppState.getInstance().user.type);
        assertEquals(1, AppState.getInstance().authInfo.optInt("tournamentId"));

        // back to the real account from the overlay
        main.findViewById(R.id.menu_tournaments_icon).performClick();
        main.findViewById(R.id.switch_to_live_box).performClick();
        assertTrue(balanceIs("$ 1,000.00"));
        assertEquals(TokenIsDemoPair.TYPE_REAL, AppState.getInstance().user.type);
        assertEquals(0, AppState.getInstance().authInfo.optInt("isDemo"));
        // After returning to the real account, tournamentId is null again.
        assertTrue(AppState.getInstance().authInfo.isNull("tournamentId"));
    }

    @Test
    public void anAssetPickedFromEachCategoryTabIsChartedAndThePickerCloses() throws Exception {
        // Tabs and category names are parallel arrays, matched by index.
        int[] tabs = {R.id.asset_category_currencies, R.id.asset_category_cryptocurrencies, R.id.asset_category_commodities,
                R.id.asset_category_stocks, R.id.asset_category_indices};
        String[] categories = {"currency", "cryptocurrency", "commodity", "stock", "index"};
        for (int i = 0; i < tabs.length; i++) {
            main.findViewById(R.id.asset_menu_picker_box).performClick();
            assertTrue(shown(R.id.asset_picker_overlay));
            // the picker opens on the current asset's category
            assertEquals(main.getColor(R.color.asset_picker_yellow),
                    ((TextView) main.findViewById(tabs[Math.max(0, i - 1)])).getCurrentTextColor());
            main.findViewById(tabs[i]).performClick();
            RecyclerView list = main.findViewById(R.id.asset_list);
            List<Asset> assets = AssetRepository.getInstance().getAssets(categories[i]);
            // The category's last asset, so the check covers the whole list being bound.
            Asset asset = assets.get(assets.size() - 1);
            assertTrue(host.until(() -> list.getChildCount() == assets.size()
                    && asset.name.equals(((TextView) list.getChildAt(assets.size() - 1)).getText().toString()), 2000));
            list.getChildAt(assets.size() - 1).performClick();
            assertTrue(host.until(() -> main.candleSeries.hasData() && !shown(R.id.asset_picker_overlay), 10000));
            assertEquals(asset.symbol, MainActivity.currentSymbol);
            assertEquals(asset.name, text(R.id.current_asset));
            assertEquals(categories[i], AppState.getInstance().currentAsset.category);
        }
    }

    @Test
    public void eachChartTypeFromThePickerShowsItsSeriesAndIsStored() throws Exception {
        // The box index is the chart type stored under ch_st, from 0 to 4.
        int[] boxes = {R.id.chart_style_filled_box, R.id.chart_style_line_box, R.id.chart_style_candles_box,
                R.id.chart_style_bars_box, R.id.chart_style_heiken_ashi_box};
        // Filled and line both use LineAnimator, and Heiken Ashi draws with CandlestickSeries like
        // plain candles.
        Class<?>[] renderables = {MainActivity.LineAnimator.class, MainActivity.LineAnimator.class, CandlestickSeries.class,
                OhlcSeries.class, CandlestickSeries.class};
        for (int type = 0; type < boxes.length; type++) {
            main.findViewById(R.id.menu_current_chart_style).performClick();
            assertTrue(shown(R.id.chart_style_picker_overlay));
            // The previously picked type is highlighted; before the first pick that is candles
            // (index 2).
            assertEquals(R.drawable.shape_menu_picker_selected, backgroundOf(boxes[type == 0 ? 2 : type - 1]));
            main.findViewById(boxes[type]).performClick();
            assertEquals(type, App.getPreferences().getInt("ch_st", -1));
            assertTrue(host.until(() -> main.chartSurface.getRenderableSeries().size() == 1
                    && main.chartSurface.getRenderableSeries().get(0).getDataSeries().hasData()
                    && !shown(R.id.chart_style_picker_overlay), 10000));
            BaseRenderableSeries series = main.chartSurface.getRenderableSeries().get(0);
            assertEquals(renderables[type], series.getClass());
            // The two line types chart priceSeries at a 1 s timeframe; the candle types chart
            // candleSeries at 60 s.
            assertEquals(type < 2 ? main.priceSeries : main.candleSeries, series.getDataSeries());
            assertEquals(type < 2 ? 1 : 60, main.chartTimeframe);
            if (type < 2) {
                // areaStyle is private, so it is read by reflection: a gradient for filled, a
                // solid brush for line.
                java.lang.reflect.Field area = BaseRenderableSeries.class.getDeclaredField("areaStyle");
                area.setAccessible(true);
                assertEquals(type == 0 ? GradientBrush.class : SolidBrush.class, area.get(series).getClass());
            } else {
                List<Double> opens = main.candleSeries.getOpenValues();
                List<Double> closes = main.candleSeries.getCloseValues();
                // Only Heiken Ashi opens each candle at the midpoint of the previous open and
                // close, e.g. open 1.0 and close 1.2 give a next open of 1.1.
                assertEquals(type == 4, Math.abs(opens.get(1) - (opens.get(0) + closes.get(0)) / 2) < 1e-9);
            }
        }
    }

    @Test
    public void eachTimeframeFromThePickerLoadsItsHistoryAndIsStored() throws Exception {
        int[] boxes = {R.id.tf_s5_box, R.id.tf_s10_box, R.id.tf_s15_box, R.id.tf_s30_box, R.id.tf_m1_box, R.id.tf_m2_box,
                R.id.tf_m3_box, R.id.tf_m5_box, R.id.tf_m10_box, R.id.tf_m15_box, R.id.tf_m30_box, R.id.tf_h1_box,
                R.id.tf_h4_box, R.id.tf_d1_box};
        // Periods in seconds, parallel to boxes and labels.
        int[] periods = {5, 10, 15, 30, 60, 120, 180, 300, 600, 900, 1800, 3600, 14400, 86400};
        String[] labels = {"5s", "10s", "15s", "30s", "1m", "2m", "3m", "5m", "10m", "15m", "30m", "1h", "4h", "1d"};
        // Index 4 is the 1m box, which matches the 60 s timeframe the screen starts with.
        int previous = 4;
        for (int i = 0; i < boxes.length; i++) {
            main.findViewById(R.id.menu_timeframe_box).performClick();
            assertTrue(shown(R.id.timeframe_picker_overlay));
            assertEquals(R.drawable.shape_menu_picker_selected, backgroundOf(boxes[previous]));
            main.findViewById(boxes[i]).performClick();
            assertTrue(host.until(() -> main.candleSeries.hasData() && !shown(R.id.timeframe_picker_overlay), 10000));
            assertEquals(periods[i], main.chartTimeframe);
            assertEquals(periods[i], App.getPreferences().getInt("ch_tf", -1));
            assertEquals(labels[i], text(R.id.menu_timeframe));
            List<Date> dates = main.candleSeries.getXValues();
            // Every candle starts on a multiple of the period, e.g. with 300 s every time divides
            // by 300000 ms.
            for (Date date : dates) assertEquals(0, date.getTime() % (periods[i] * 1000L));
            // Neighbouring candles are exactly one period apart.
            if (dates.size() > 1) assertEquals(periods[i] * 1000L, dates.get(1).getTime() - dates.get(0).getTime());
            previous = i;
        }
    }

    @Test
    public void theExpirationPickedInFixedAndQuickModeIsShownAndClosesTheNextOrderInAnyTimeZone() throws Exception {
        // the stand-in's clock and server day are UTC's; the device is in UTC, then east and then west of it
        TimeZone zone = TimeZone.getDefault();
        TimeZone utc = TimeZone.getTimeZone("UTC");
        try {
            for (String id : new String[] {"UTC", "Asia/Tokyo", "America/Los_Angeles"}) {
                TimeZone device = TimeZone.getTimeZone(id);
                TimeZone.setDefault(device);
                // the program starts anew on a device in that zone
                host.controller.pause().stop().destroy();
                host.stop();
                host = new Host();
                main = host.launchSignedIn(host.backend.login("ann@example.com", "secret12"));
                // the picker offers times of today only (the device's day for a fixed time, the server's
                // for a quick one): a run just before either midnight waits for the new day
                while (Math.max(daySeconds(System.currentTimeMillis() / 1000, utc),
                        daySeconds(System.currentTimeMillis() / 1000, device)) > 86400 - 300) host.run(1000);
                // fixed time (trade mode 2, the default): a clock time today, picked and shown in the device's zone
                assertEquals(main.getString(R.string.time) + " (UTC+2)", text(R.id.time_until_purchase_title));
                // Four minutes after server time, floored to a whole minute: 1000 s gives 1240 /
                // 60 * 60 = 1200.
                long fixed = (main.serverTime.time / 1000 + 240) / 60 * 60;
                pickExpiration(fixed, device);
                // lastServerTime holds the picked expiration in milliseconds.
                assertEquals(fixed * 1000, main.lastServerTime);
                assertEquals(clock(fixed, device), text(R.id.time_until_purchase_timer));
                int orders = main.openOrders.size();
                main.findViewById(R.id.buy_btn_box).performClick();
                assertTrue(host.until(() -> main.openOrders.size() == orders + 1, 5000));
                // The new order closes exactly at the picked time.
                assertEquals(fixed * 1000, main.openOrders.get(orders).closeTime);

                // the toggle: quick time (trade mode 1), a time of the day three minutes after the chart's time label
                main.findViewById(R.id.time_until_purchase_mode_icon).performClick();
                assertEquals(1, App.getPreferences().getInt("trade_mode", -1));
                assertEquals(main.getString(R.string.time), text(R.id.time_until_purchase_title));
                // The expire-time label is parsed to seconds of the day, 180 is added, and the
                // result is floored to a minute: 10:00:30 gives 36030 + 180 = 36210, then 36180
                // (10:03:00).
                long picked = (LocalTime.parse(text(R.id.annotation_expire_time_value)).toSecondOfDay() + 180) / 60 * 60;
                // Quick times count on the server's day, so the picker is set in UTC.
                pickExpiration(picked, utc);
                // The picked time is stored as seconds of the day under qt_time_seconds.
                assertEquals(picked, App.getPreferences().getLong("qt_time_seconds", -1));
                assertEquals(clock(picked, utc), text(R.id.time_until_purchase_timer));
                main.findViewById(R.id.buy_btn_box).performClick();
                assertTrue(host.until(() -> main.openOrders.size() == orders + 2, 5000));
                // The start of the server's day plus the picked seconds of the day.
                long quick = main.serverTime.time / 1000 / 86400 * 86400 + picked;
                assertEquals(quick * 1000, main.openOrders.get(orders + 1).closeTime);
                // Switches back to fixed mode so the next zone starts in the default mode.
                main.findViewById(R.id.time_until_purchase_mode_icon).performClick();
            }
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    private static long daySeconds(long seconds, TimeZone zone) {
        // Adds the zone's offset at that instant before taking the seconds of the day; e.g. Tokyo
        // (+9 h) turns 0 s UTC into 32400.
        return (seconds + zone.getOffset(seconds * 1000) / 1000) % 86400;
    }

    private static String clock(long seconds, TimeZone zone) {
        SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss", Locale.US);
        format.setTimeZone(zone);
        // Formats the time as HH:mm:ss in the given zone, the format the timer text is compared
        // against.
        return format.format(new Date(seconds * 1000));
    }

    // The expiration picker: opened from the time box, set to the hour and minute of the time in the zone, confirmed.
    private void pickExpiration(long seconds, TimeZone zone) throws Exception {
        main.findViewById(R.id.time_until_purchase_box).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The pickers take hour and minute only; seconds of the day are dropped, so callers pass
        // whole minutes.
        long day = daySeconds(seconds, zone);
        ((NumberPicker) dialog.findViewById(R.id.expiration_picker_hours)).setValue((int) (day / 3600));
        ((NumberPicker) dialog.findViewById(R.id.expiration_picker_minutes)).setValue((int) (day % 3600 / 60));
        dialog.findViewById(R.id.expiration_picker_ok).performClick();
        // Gives the program time to apply the pick before the caller checks it.
        host.run(100);
    }

    @Test
    public void theAmountIsSetAsAValueOrAPercentWithinTheLimitsAndUsedByTheNextOrder() throws Exception {
        // a value: kept within the limits (1 to 1000); empty is the least
        String[][] values = {{"25", "25.00 $"}, {"12,5", "12.50 $"}, {"0.4", "1.00 $"}, {"", "1.00 $"}, {"5000", "1000.00 $"}};
        for (String[] value : values) {
            typeAmount(value[0]);
            assertEquals(value[1], text(R.id.trade_amount_input));
        }
        // AppState holds the last value entered, the capped 1000.
        assertEquals(1000.0, AppState.getInstance().tradeAmount, 0);
        assertEquals("$", text(R.id.trade_amount_type_btn));

        // the $/% sheet: a percent of the real balance
        main.findViewById(R.id.trade_amount_type_btn).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        sheet.findViewById(R.id.trade_mode_percent).performClick();
        // The percent type is stored as 1 under trade_amount_type.
        assertEquals(1, App.getPreferences().getInt("trade_amount_type", -1));
        assertEquals("100.00 %", text(R.id.trade_amount_input));
        assertEquals("%", text(R.id.trade_amount_type_btn));
        typeAmount("5");
        assertEquals("5.00 %", text(R.id.trade_amount_input));
        // 5 % of the real balance of 1000 is $50.00.
        assertEquals("Trade $50.00", text(R.id.trade_amount_title));

        // the next order takes the amount; the new balance gives the next amount
        main.findViewById(R.id.buy_btn_box).performClick();
        // After the order the balance is 950, and 5 % of it gives $47.50.
        assertTrue(host.until(() -> main.openOrders.size() == 1 && "Trade $47.50".equals(text(R.id.trade_amount_title)), 5000));
        // The order uses the converted dollar amount, not the percent.
        assertEquals(50.0, main.openOrders.get(0).amount, 0);
        assertEquals("$ 950.00", text(R.id.balance));

        // a tournament: the percent of its balance, within its fixed amount (10 of 1000)
        main.findViewById(R.id.menu_tournaments_icon).performClick();
        RecyclerView list = main.findViewById(R.id.switch_tournaments_list);
        assertTrue(host.until(() -> list.getChildCount() > 0, 5000));
        list.getChildAt(0).performClick();
        assertTrue(balanceIs("\u0554 1,000.00"));
        host.run(500);
        // The tournament's fixed amount of 10 out of its 1000 balance is shown as 1 %.
        assertEquals("1.00 %", text(R.id.trade_amount_input));
    }

    // Typing into the amount field with the soft keyboard open (the window's visible part, the
    // display here, shrinks), then closing it.
    private void typeAmount(String amount) {
        View content = main.findViewById(android.R.id.content);
        ShadowDisplay display = shadowOf(ShadowDisplay.getDefaultDisplay());
        int height = content.getRootView().getHeight();
        // Half the root height stands in for the visible part of the window when the keyboard is
        // up.
        display.setHeight(height / 2);
        content.getViewTreeObserver().dispatchOnGlobalLayout();
        ((TextView) main.findViewById(R.id.trade_amount_input)).setText(amount);
        // Restoring the full height and dispatching layout again stands for the keyboard closing;
        // the tests then read the formatted amount.
        display.setHeight(height);
        content.getViewTreeObserver().dispatchOnGlobalLayout();
    }
}
