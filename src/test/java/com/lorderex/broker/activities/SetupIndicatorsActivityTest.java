/*
 * Robolectric tests that drive the indicator setup screen through its views and check the result
 * in AppState's shared indicator list. Each test starts from an empty list and may seed it with
 * stored(). It then opens the screen either for adding or on one indicator's id, and clicks and
 * slides. Changes are expected to reach the list only through the save, delete and delete-all
 * buttons, and the badge on tab 1 is expected to count what is in the list.
 */
package com.lorderex.broker.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorderex.broker.App;
import com.lorderex.broker.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import unnamed.AppState;
import unnamed.IndicatorConfig;

// The indicator screen, opened as MainActivity opens it (openIndicatorSetup, editIndicator).
@RunWith(RobolectricTestRunner.class)
public class SetupIndicatorsActivityTest {
    /**
     * Set by open(), and every helper reads it, so open() must come first in each test.
     */
    private SetupIndicatorsActivity activity;

    @Before
    public void setUp() {
        // A fresh list keeps indicators stored by an earlier test out of this one.
        AppState.getInstance().indicatorConfigs = new ArrayList<>();
    }

    /**
     * Read through getInstance() every time, because the first test replaces the instance and then
     * needs the new one's list.
     */
    private List<IndicatorConfig> saved() {
        return AppState.getInstance().indicatorConfigs;
    }

    /**
     * null opens the add flow, and an id opens that indicator for editing; idle() then runs
     * whatever the screen posted while starting.
     */
    private void open(Integer editId) {
        Intent intent = new Intent(App.getContext(), SetupIndicatorsActivity.class);
        if (editId != null) intent.putExtra("indicator_edit_id", editId.intValue());
        activity = Robolectric.buildActivity(SetupIndicatorsActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void tap(int id) {
        activity.findViewById(id).performClick();
        // Advancing the looper by 500 ms runs delayed posts as well, so work that a click
        // schedules is done before the next assertion.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private void tapCatalogue(int position) {
        RecyclerView list = activity.findViewById(R.id.indicators_all_list);
        // Nothing is idled here, so the row must already be laid out; otherwise the view holder is
        // null and the click throws. Position 4 is RSI.
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    // A finger lifted off the seekbar at this progress
    private void slide(int id, int progress) {
        SeekBar bar = activity.findViewById(id);
        bar.setProgress(progress);
        // setProgress does not fire onStopTrackingTouch, so it is called by hand, as a real
        // release of the thumb would.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
    }

    private static IndicatorConfig stored(int type) {
        // Bypasses the screen: the indicator goes straight into the list with a fresh id that
        // open() can pass as the edit id.
        IndicatorConfig indicator = new IndicatorConfig(type);
        indicator.id = IndicatorConfig.generateId();
        AppState.getInstance().indicatorConfigs.add(indicator);
        return indicator;
    }

    @Test
    public void addFromTheCatalogueRefusesADuplicateCountsTheBadgeAndIsKeptForTheNextStart() throws Exception {
        open(null);
        tapCatalogue(4);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.add_new_indicator_box).getVisibility());
        assertEquals("Add RSI", text(R.id.selected_indicator_full_name));
        assertEquals(View.GONE, activity.findViewById(R.id.indicator_btn_delete).getVisibility());
        tap(R.id.indicator_add_btn_ok);
        assertEquals(1, saved().size());
        assertEquals(IndicatorConfig.RSI, saved().get(0).type);
        assertEquals(View.GONE, activity.findViewById(R.id.add_new_indicator_box).getVisibility());
        assertEquals(1, activity.tabLayout.getTabAt(1).getBadge().getNumber());

        // The same type with the same default parameters must be refused with a toast, which
        // leaves both the list and the adapter at one.
        tapCatalogue(4);
        tap(R.id.indicator_add_btn_ok);
        assertEquals(activity.getString(R.string.indicator_with_same_parameters_already_added), ShadowToast.getTextOfLatestToast());
        assertEquals(1, saved().size());
        RecyclerView added = activity.findViewById(R.id.indicators_selected_list);
        assertEquals(1, added.getAdapter().getItemCount());

        // a new start reads the saved list back
        Field instance = AppState.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Clearing the private static field makes the next getInstance() build a new AppState. The
        // checks below therefore see RSI's defaults, 14 and 70, read back from storage.
        instance.set(null, null);
        assertEquals(1, saved().size());
        assertEquals(Integer.valueOf(14), saved().get(0).period1);
        assertEquals(Integer.valueOf(70), saved().get(0).overbought);
    }

    @Test
    public void editPeriodsLevelsAndColoursWhereThePickersCancelPutsTheColourBack() {
        IndicatorConfig rsi = stored(IndicatorConfig.RSI);
        stored(IndicatorConfig.WILLIAMS_R);
        int original = rsi.color;
        open(rsi.id);
        // An edit id opens the screen on tab 1, the added list.
        assertEquals(1, activity.viewPager.getCurrentItem());
        assertEquals("Edit RSI", text(R.id.selected_indicator_full_name));
        assertEquals(activity.getString(R.string.save), text(R.id.indicator_add_btn_ok));

        // Each value is read from its label: period progress 6 shows 20, overbought progress 15
        // shows 75, and oversold progress 5 shows 25.
        slide(R.id.param_1_seekbar, 6);
        assertEquals("20", text(R.id.param_1_val));
        slide(R.id.overbought_seekbar, 15);
        assertEquals("75", text(R.id.overbought_val));
        slide(R.id.oversold_seekbar, 5);
        assertEquals("25", text(R.id.oversold_val));
        ((CheckBox) activity.findViewById(R.id.oversold_checkbox)).setChecked(false);

        tap(R.id.color_1_box);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.indicator_color_picker_overlay).getVisibility());
        activity.colorSeekBar.setColor(0xFF00FF00);
        // Tapping the overlay cancels the picker, so the green picked above must not reach
        // currentIndicator.
        tap(R.id.indicator_color_picker_overlay);
        assertEquals(original, (int) activity.currentIndicator.color);
        tap(R.id.color_1_box);
        activity.colorSeekBar.setColor(0xFF00FF00);
        tap(R.id.indicator_color_picker_btn_confirm);
        assertEquals(View.GONE, activity.findViewById(R.id.indicator_color_picker_overlay).getVisibility());
        // nothing is stored before Save
        assertEquals(Integer.valueOf(14), rsi.period1);

        // Save writes into the rsi object that is already in the list, so the size stays at 2.
        tap(R.id.indicator_add_btn_ok);
        assertEquals(Integer.valueOf(20), rsi.period1);
        assertEquals(Integer.valueOf(75), rsi.overbought);
        assertFalse(rsi.showLowerLevel);
        assertEquals(0xFF00FF00, (int) rsi.color);
        assertEquals(2, saved().size());

        // the next indicator edited shows its own levels, of its own range
        RecyclerView added = activity.findViewById(R.id.indicators_selected_list);
        added.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals("Edit Williams %R", text(R.id.selected_indicator_full_name));
        // The negative levels of Williams %R show that the RSI values set above were not carried
        // over.
        assertEquals("-20", text(R.id.overbought_val));
        assertEquals("-80", text(R.id.oversold_val));
    }

    @Test
    public void resetToDefaultsThenDeleteOneAndDeleteAllOnTheSecondTap() {
        IndicatorConfig sma = stored(IndicatorConfig.SMA);
        stored(IndicatorConfig.EMA);
        IndicatorConfig macd = stored(IndicatorConfig.MACD);
        macd.period1 = 20;
        // Changed on the stored object, so the editor first shows 20 rather than the default of
        // 12.
        open(macd.id);
        assertEquals("20", text(R.id.param_1_val));
        tap(R.id.indicator_btn_default_settings);
        assertEquals("12", text(R.id.param_1_val));
        assertEquals(Integer.valueOf(12), activity.currentIndicator.period1);

        tap(R.id.indicator_btn_delete);
        assertEquals(2, saved().size());
        // Delete removes this very object and closes the editor, and the badge drops to two.
        assertFalse(saved().contains(macd));
        assertEquals(View.GONE, activity.findViewById(R.id.add_new_indicator_box).getVisibility());
        assertEquals(2, activity.tabLayout.getTabAt(1).getBadge().getNumber());

        // opened on the added tab, where delete-all is
        assertEquals(View.VISIBLE, activity.deleteAllButton.getVisibility());
        // The first delete-all tap only warns and keeps everything; the second clears the list and
        // removes the badge.
        tap(R.id.indicators_btn_delete_all);
        assertEquals(activity.getString(R.string.click_again_to_remove_all_indicators), ShadowToast.getTextOfLatestToast());
        assertTrue(saved().contains(sma));
        tap(R.id.indicators_btn_delete_all);
        assertTrue(saved().isEmpty());
        assertNull(activity.tabLayout.getTabAt(1).getBadge());
    }
}
