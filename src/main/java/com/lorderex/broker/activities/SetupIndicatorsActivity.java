/*
 * Runs the indicator setup screen: a two-tab pager lists every available indicator type and the
 * indicators already added, and onEditIndicator opens a slide-in panel that edits one
 * IndicatorConfig held in currentIndicator. Seekbars, checkboxes and a color picker overlay write
 * into that working object. The panel's OK button hands it to insertIndicator or updateIndicator,
 * which reject a duplicate of the same type and parameters before changing the shared list in
 * AppState. Panel and picker views are bound only on the first panel open, so those fields stay
 * null until then. Back navigation closes the picker first, then the panel, then the screen.
 */
package com.lorderex.broker.activities;

import android.annotation.SuppressLint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.lorderex.broker.R;
import com.lorderex.broker.customViews.ColorSeekBar;

import java.util.ArrayList;
import java.util.Objects;

import unnamed.AllIndicatorsAdapter;
import unnamed.AnalyticsUtils;
import unnamed.AppState;
import unnamed.BaseActivity;
import unnamed.IndicatorConfig;
import unnamed.IndicatorEditListener;
import unnamed.Logger;
import unnamed.NetworkUtils;
import unnamed.SelectedIndicatorsAdapter;
import unnamed.ViewFader;

/**
 * Implements IndicatorEditListener, and its onEditIndicator is the single way into the edit panel.
 * setupTabs uses it for the intent extra, and both list adapters receive this activity when they
 * are created.
 */
public class SetupIndicatorsActivity extends BaseActivity implements IndicatorEditListener {


    /**
     * Holds two pages: position 0 is the catalogue of all types and position 1 the added
     * indicators. setDeleteAllVisibility keys off this index.
     */
    public ViewPager viewPager;

    // add new indicator interactive box
    public ConstraintLayout addNewIndicatorBox;
    /**
     * The indicator the panel is editing, and null whenever the panel is hidden. Every seekbar and
     * color handler returns early on null, so events after closing change nothing. When the panel
     * is opened from the intent extra this is a copy, and the stored entry changes only when
     * updateIndicator copies the values back.
     */
    public IndicatorConfig currentIndicator = null;
    public ImageView candleIcon;
    public FrameLayout period1Box, period2Box, period3Box;
    public SeekBar param1Seekbar, param2Seekbar, param3Seekbar;
    public TextView param1Val, param2Val, param3Val;
    public ConstraintLayout overboughtBox, oversoldBox;
    public AppCompatCheckBox overboughtCheckbox, oversoldCheckbox;
    public TextView overboughtVal, oversoldVal;
    public SeekBar overboughtSeekbar, oversoldSeekbar;
    public TextView deleteIndicatorButton, addOkButton;
    public ConstraintLayout color1Box, color2Box, color3Box;
    public TextView param1Name, param2Name, param3Name, color1Name, color2Name, color3Name,
            selectedIndicatorName;
    public View indicatorColor1, indicatorColor2, indicatorColor3;
    public TabLayout tabLayout;
    //end interactive box
    //colorPickerOverlay
    public FrameLayout colorPickerOverlay;
    public TextView pickerColorName;
    public View pickedColorView;
    public ColorSeekBar colorSeekBar;
    /**
     * Color slot (1, 2 or 3) that the open picker writes into. -1 means no picker session, and
     * closeColorPicker resets it to that.
     */
    public int pickerTarget = -1;
    /**
     * Color of the target slot captured when the picker opened. closeColorPicker gets it back so
     * that cancelling restores the slot; -1 outside a session.
     */
    public int savedPickerValue = -1;
    //end colorPickerOverlay

    // delete all button and indicator list adapters
    public boolean deleteAllPending = false;
    public TextView deleteAllButton;
    /**
     * Both adapters are created in IndicatorsPagerAdapter.instantiateItem, so they are null until
     * the pager builds their page.
     */
    public AllIndicatorsAdapter allIndicatorsAdapter;
    public SelectedIndicatorsAdapter selectedIndicatorsAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setup_indicators);
        // Must follow setContentView because it looks up views, and must precede the next line
        // because it assigns viewPager and deleteAllButton.
        setupTabs();
        // Delete-all is shown on the added tab only (the pager starts there when an indicator is edited).
        setDeleteAllVisibility(viewPager.getCurrentItem());
        AppState.getInstance().indicatorsOpen = true;

    }

    // Closes the color picker, then the add panel, before leaving the screen
    public final void handleBackNavigation() {
        // Cancelling the picker passes savedPickerValue, so the slot's color reverts to what it
        // was before the picker opened.
        if (NetworkUtils.isVisible(colorPickerOverlay)) {
            closeColorPicker(false, savedPickerValue);
        } else if (NetworkUtils.isVisible(addNewIndicatorBox)) {
            // Hiding the panel only drops currentIndicator; nothing is written to the shared list
            // here.
            hideAddPanel();
        } else {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        handleBackNavigation();
    }

    /**
     * Clearing currentIndicator first makes seekbar and color callbacks that fire during the
     * fade-out return early.
     */
    public final void hideAddPanel() {
        currentIndicator = null;
        ViewFader.hide(addNewIndicatorBox, true);
    }

    /**
     * Ends a picker session. applyPickedColor has already written each seekbar move into
     * currentIndicator, so apply only refreshes the target swatch and reports the list, while
     * cancel writes originalColor back into the slot. Example: slot 2 opened at red, dragged to
     * blue, then the overlay is tapped, and secondaryColor returns to red.
     */
    public final void closeColorPicker(boolean apply, int originalColor) {
        if (apply) {

            // Reports the whole shared list, not just the indicator being edited.
            AnalyticsUtils.trackIndicators(AppState.getInstance().indicatorConfigs);

            // Refresh the color swatch with the picked color
            if (currentIndicator != null) {
                switch (pickerTarget) {
                    case 1:
                        indicatorColor1.setBackgroundColor(currentIndicator.color);
                        break;
                    case 2:
                        indicatorColor2.setBackgroundColor(currentIndicator.secondaryColor);
                        break;
                    case 3:
                        indicatorColor3.setBackgroundColor(currentIndicator.color3);
                        break;
                }
            }
        } else {
            // Revert to original color
            if (currentIndicator != null && pickerTarget != -1) {
                // The pickerTarget check skips a close that has no session; an unknown target
                // leaves every slot alone.
                switch (pickerTarget) {
                    case 1:
                        currentIndicator.color = originalColor;
                        break;
                    case 2:
                        currentIndicator.secondaryColor = originalColor;
                        break;
                    case 3:
                        currentIndicator.color3 = originalColor;
                        break;
                }
            }
        }

        // Resetting both markers ends the session, so a later close with no open picker reverts
        // nothing.
        pickerTarget = -1;
        savedPickerValue = -1;
        ViewFader.hide(colorPickerOverlay, true);
    }

    /**
     * Looks up every panel and picker view and wires their listeners. showEditPanel calls it only
     * while addNewIndicatorBox is still null, so binding happens on first use.
     */
    @SuppressLint("WrongViewCast")
    public final void bindViews() {
        //interactive box
        addNewIndicatorBox = findViewById(R.id.add_new_indicator_box);
        selectedIndicatorName = findViewById(R.id.selected_indicator_full_name);
        candleIcon = findViewById(R.id.candle_icon);
        period1Box = findViewById(R.id.period_1_box);
        period2Box = findViewById(R.id.period_2_box);
        period3Box = findViewById(R.id.period_3_box);
        param1Seekbar = findViewById(R.id.param_1_seekbar);
        param2Seekbar = findViewById(R.id.param_2_seekbar);
        param3Seekbar = findViewById(R.id.param_3_seekbar);
        param1Val = findViewById(R.id.param_1_val);
        param2Val = findViewById(R.id.param_2_val);
        param3Val = findViewById(R.id.param_3_val);
        overboughtBox = findViewById(R.id.overbought_box);
        overboughtCheckbox = findViewById(R.id.overbought_checkbox);
        overboughtVal = findViewById(R.id.overbought_val);
        overboughtSeekbar = findViewById(R.id.overbought_seekbar);
        oversoldBox = findViewById(R.id.oversold_box);
        oversoldCheckbox = findViewById(R.id.oversold_checkbox);
        oversoldVal = findViewById(R.id.oversold_val);
        oversoldSeekbar = findViewById(R.id.oversold_seekbar);
        deleteIndicatorButton = findViewById(R.id.indicator_btn_delete);
        addOkButton = findViewById(R.id.indicator_add_btn_ok);

        color1Box = findViewById(R.id.color_1_box);
        color2Box = findViewById(R.id.color_2_box);
        color3Box = findViewById(R.id.color_3_box);

        param1Name = findViewById(R.id.param_1_name);
        param2Name = findViewById(R.id.param_2_name);
        param3Name = findViewById(R.id.param_3_name);
        color1Name = findViewById(R.id.color_1_name);
        color2Name = findViewById(R.id.color_2_name);
        color3Name = findViewById(R.id.color_3_name);

        indicatorColor1 = findViewById(R.id.indicator_color_1);
        indicatorColor2 = findViewById(R.id.indicator_color_2);
        indicatorColor3 = findViewById(R.id.indicator_color_3);
        // Color picker overlay
        colorPickerOverlay = findViewById(R.id.indicator_color_picker_overlay);
        pickerColorName = findViewById(R.id.indicator_picker_color_name);
        pickedColorView = findViewById(R.id.indicator_picker_selected_color);
        colorSeekBar = findViewById(R.id.indicator_color_seek_bar);
        // end interactive box end

        //color picker overlay
        findViewById(R.id.indicator_add_btn_cancel)
                .setOnClickListener(this::onAddCancelClick);
        // Tapping the overlay itself cancels the picker, the same as back does.
        colorPickerOverlay.setOnClickListener(this::onPickerOverlayClick);
        findViewById(R.id.indicator_color_picker_btn_confirm)
                .setOnClickListener(this::onPickerConfirmClick);


        color1Box.setOnClickListener(this::onColor1Click);
        color2Box.setOnClickListener(this::onColor2Click);
        color3Box.setOnClickListener(this::onColor3Click);

        // Each color change from the seekbar goes straight into the target slot of
        // currentIndicator, so the edit is live before confirm.
        colorSeekBar.setOnColorChangeListener(this::applyPickedColor);

        //Change seekbar color
        int seekColor = ContextCompat.getColor(this, R.color.indicator_picker_seekbar_color);
        param1Seekbar.getThumb().setColorFilter(seekColor, PorterDuff.Mode.SRC_IN);
        param1Seekbar.getProgressDrawable().setColorFilter(seekColor, PorterDuff.Mode.SRC_IN);
        param2Seekbar.getThumb().setColorFilter(seekColor, PorterDuff.Mode.SRC_IN);
        param2Seekbar.getProgressDrawable().setColorFilter(seekColor, PorterDuff.Mode.SRC_IN);
        param3Seekbar.getThumb().setColorFilter(seekColor, PorterDuff.Mode.SRC_IN);
        param3Seekbar.getProgressDrawable().setColorFilter(seekColor, PorterDuff.Mode.SRC_IN);
        overboughtSeekbar.getThumb().setColorFilter(seekColor, PorterDuff.Mode.SRC_IN);
        overboughtSeekbar.getProgressDrawable().setColorFilter(seekColor, PorterDuff.Mode.SRC_IN);
        oversoldSeekbar.getThumb().setColorFilter(seekColor, PorterDuff.Mode.SRC_IN);
        oversoldSeekbar.getProgressDrawable().setColorFilter(seekColor, PorterDuff.Mode.SRC_IN);

        // Progress is an offset from the parameter's default, so value = progress +
        // paramDefault(1). Example: with a default of 14 and progress 6, the label shows 20.
        param1Seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // setProgress in bindIndicatorToPanel also lands here. The label follows the drag
                // live, but the model is written only when the touch stops.
                if (currentIndicator == null)
                    return;
                int value = progress + currentIndicator.paramDefault(1);
                param1Val.setText(String.valueOf(value));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (currentIndicator == null)
                    return;
                int value = seekBar.getProgress() + currentIndicator.paramDefault(1);
                param1Val.setText(String.valueOf(value));
                // A null period means the indicator has no such parameter, so the slot stays null
                // and is not created.
                if (currentIndicator.period1 != null)
                    currentIndicator.period1 = value;
            }
        });
        // Uses the same offset scheme for parameter 2 and writes period2 when the drag ends.
        param2Seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (currentIndicator == null)
                    return;
                int value = progress + currentIndicator.paramDefault(2);
                param2Val.setText(String.valueOf(value));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (currentIndicator == null)
                    return;
                int value = seekBar.getProgress() + currentIndicator.paramDefault(2);
                param2Val.setText(String.valueOf(value));
                if (currentIndicator.period2 != null)
                    currentIndicator.period2 = value;
            }
        });
        // Uses the same offset scheme for parameter 3 and writes period3 when the drag ends.
        param3Seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (currentIndicator == null)
                    return;
                int value = progress + currentIndicator.paramDefault(3);
                param3Val.setText(String.valueOf(value));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (currentIndicator == null)
                    return;
                int value = seekBar.getProgress() + currentIndicator.paramDefault(3);
                param3Val.setText(String.valueOf(value));
                if (currentIndicator.period3 != null)
                    currentIndicator.period3 = value;
            }
        });
    }

    /**
     * Wires the screen-level buttons and builds the pager and its tabs. When the intent carries
     * indicator_edit_id, it then opens that indicator in edit mode on the added tab. Stored
     * matches are copied, so panel edits stay off the list until saved.
     */
    public final void setupTabs() {
        deleteAllButton = findViewById(R.id.indicators_btn_delete_all);
        deleteAllButton.setOnClickListener(this::onDeleteAllClick);
        findViewById(R.id.indicators_btn_cancel)
                .setOnClickListener(this::onCancelClick);
        findViewById(R.id.back_arrow).setOnClickListener(this::onBackArrowClick);

        viewPager = findViewById(R.id.viewpager_indicators);

        // A limit of 1 keeps the neighbouring page alive; with two pages, both lists stay
        // instantiated.
        viewPager.setOffscreenPageLimit(1); // how many pages are kept offscreen

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Refresh once the pager is idle or settling on a page
                if (state == ViewPager.SCROLL_STATE_IDLE || state == ViewPager.SCROLL_STATE_SETTLING)
                    setDeleteAllVisibility(viewPager.getCurrentItem());

            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
            }

        });

        // The pager adapter creates both list adapters in instantiateItem, so the adapter fields
        // exist only after the pager lays out its pages.
        viewPager.setAdapter(new IndicatorsPagerAdapter());

        tabLayout = findViewById(R.id.indicators_tabs);
        // Tab titles come from getPageTitle. Tab 1 carries the count badge.
        tabLayout.setupWithViewPager(viewPager);

        if (getIntent() != null && getIntent().getExtras() != null) {
            // -1 stands for a missing extra and skips the lookup.
            int indicatorId = getIntent().getExtras().getInt("indicator_edit_id", -1);
            if (indicatorId != -1) {
                for (IndicatorConfig indicator : AppState.getInstance().indicatorConfigs) {
                    // A matching entry opens as a copy in edit mode, and the pager jumps to the
                    // added tab. onCreate then reads that tab to show delete-all.
                    if (indicator.id == indicatorId) {
                        onEditIndicator(indicator.copy(), true);
                        viewPager.setCurrentItem(1);
                    }
                }
            }
        }

        // Show the badge for already added indicators
        updateDeleteAllBadge();
    }

    private void onCancelClick(View v) {
        finish();
    }

    private void onBackArrowClick(View v) {
        handleBackNavigation();
    }

    // Removes every added indicator
    public final void clearAllIndicators() {
        // Reset data model
        AppState.getInstance().indicatorConfigs = new ArrayList<>();

        // The shared list was replaced by a new object rather than cleared, so every holder must
        // be handed it again, as setItems does next.
        AnalyticsUtils.trackIndicators(AppState.getInstance().indicatorConfigs);

        // Update UI: selected list
        selectedIndicatorsAdapter.setItems(AppState.getInstance().indicatorConfigs);

        // Update All list
        if (allIndicatorsAdapter != null) {
            allIndicatorsAdapter.notifyDataSetChanged();

            //Make sure to also hide the badge
            try {
                // getTabAt returns null when the tab is missing; any failure is logged instead of
                // ending the screen.
                tabLayout.getTabAt(1).removeBadge();
            } catch (Exception ex) {
                Logger.error((ex.getMessage()));

            }
        }
    }

    /**
     * Run by the delayed handler to close the confirmation window.
     */
    private void resetDeleteAllPending() {
        deleteAllPending = false;
    }

    /**
     * Removes the stored indicator whose id matches the panel's indicator. The match is by id
     * because the panel may hold a copy rather than the list object. A null indicator or an id not
     * in the list changes nothing; otherwise both lists, the badge and the panel are refreshed.
     */
    private void deleteIndicator(IndicatorConfig indicator, View view) {

        if (indicator == null) {
            return;
        }
        // Find the stored indicator by id
        IndicatorConfig target = null;
        for (IndicatorConfig i : AppState.getInstance().indicatorConfigs) {
            // Calls equals on each stored id, so stored entries are expected to carry a non-null
            // id.
            if (i.id.equals(indicator.id)) {
                target = i;
                break;

            }
        }
        if (target == null) {
            return;
        }
        AppState.getInstance().indicatorConfigs.remove(target);

        AnalyticsUtils.trackIndicators(AppState.getInstance().indicatorConfigs);

        if (allIndicatorsAdapter != null) {
            allIndicatorsAdapter.notifyDataSetChanged();
        }

        if (selectedIndicatorsAdapter != null) {
            selectedIndicatorsAdapter.setItems(AppState.getInstance().indicatorConfigs);
        }
        updateDeleteAllBadge();

        hideAddPanel();

    }

    /**
     * OK handler in edit mode; the duplicate check and the write-back happen in updateIndicator.
     */
    private void saveEditedIndicator(IndicatorConfig indicator, View view) {
        updateIndicator(indicator);
    }

    /**
     * OK handler in add mode; insertIndicator assigns the id and appends the entry.
     */
    private void addIndicator(IndicatorConfig indicator, View view) {
        insertIndicator(indicator);
    }

    /**
     * Live handler for the color seekbar: it writes the color into the slot named by pickerTarget
     * and tints the preview. With no panel indicator it returns before touching the preview, and
     * with target -1 only the preview changes.
     */
    private void applyPickedColor(int color) {
        if (currentIndicator == null) {
            return;
        }
        switch (pickerTarget) {
            case 1:
                currentIndicator.color = color;
                break;
            case 2:
                currentIndicator.secondaryColor = color;
                break;
            case 3:
                currentIndicator.color3 = color;
                break;
        }
        PorterDuffColorFilter colorFilter = new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN);
        pickedColorView.getBackground().setColorFilter(colorFilter);
    }

    /**
     * Moves the color seekbar to a color. openColorPicker runs it through post instead of calling
     * it directly.
     */
    private void setPickerColor(int color) {
        colorSeekBar.setColor(color);
    }

    /**
     * Shows the slot's default color in the preview and moves the seekbar to it. This method does
     * not write the indicator itself; the slot follows only through applyPickedColor.
     */
    private void onDefaultColorClick(IndicatorConfig indicator, int colorIndex, View view) {
        int defaultColor = indicator.defaultColor(colorIndex);
        PorterDuffColorFilter colorFilter =
                new PorterDuffColorFilter(defaultColor, PorterDuff.Mode.SRC_IN);
        pickedColorView.getBackground().setColorFilter(colorFilter);
        colorSeekBar.setColor(defaultColor);
    }

    /**
     * An overlay tap cancels and restores the color saved when the picker opened.
     */
    private void onPickerOverlayClick(View v) {
        closeColorPicker(false, savedPickerValue);
    }

    /**
     * Confirm keeps the color that applyPickedColor already wrote.
     */
    private void onPickerConfirmClick(View v) {
        closeColorPicker(true, savedPickerValue);
    }

    private void onAddCancelClick(View v) {
        hideAddPanel();
    }

    /**
     * Two-tap confirmation: the first tap arms deleteAllPending and shows a toast, and a second
     * tap before the reset clears the list. Example: taps at 0 s and 1.5 s clear the list, while
     * taps at 0 s and 2.5 s only arm it again because the reset ran at 2 s. An empty list ignores
     * taps entirely.
     */
    private void onDeleteAllClick(View v) {

        // Early return if nothing to delete
        if (AppState.getInstance().indicatorConfigs.isEmpty()) {
            return;
        }

        if (deleteAllPending) {
            // On second click: trigger delete
            deleteAllPending = false;
            clearAllIndicators();
        } else {
            // First tap: ask for confirmation and set state
            deleteAllPending = true;
            Toast.makeText(this, getResources().getString(R.string.click_again_to_remove_all_indicators), Toast.LENGTH_SHORT).show();

            // Reset after 2 seconds if not pressed again
            new Handler().postDelayed(() -> resetDeleteAllPending(), 2000);

        }

    }

    /**
     * Each swatch opens the picker for its own slot number, matching pickerTarget 1, 2 or 3.
     */
    private void onColor1Click(View v) {
        openColorPicker(currentIndicator, 1);
    }

    private void onColor2Click(View v) {
        openColorPicker(currentIndicator, 2);
    }

    private void onColor3Click(View v) {
        openColorPicker(currentIndicator, 3);
    }

    /**
     * Static so the lambda in bindIndicatorToPanel can pass the indicator it bound. The flag it
     * stores is one of the fields that the duplicate checks compare.
     */
    public static void setOverboughtChecked(IndicatorConfig indicator, CompoundButton compoundButton, boolean isChecked) {
        indicator.showUpperLevel = isChecked;
    }

    /**
     * Lower-level counterpart of setOverboughtChecked; it stores showLowerLevel.
     */
    public static void setOversoldChecked(IndicatorConfig indicator, CompoundButton compoundButton, boolean isChecked) {
        indicator.showLowerLevel = isChecked;
    }

    /**
     * Resets the indicator in place, then rebinds the whole panel so seekbars, rows and swatches
     * show the defaults.
     */
    private void resetIndicatorDefaults(IndicatorConfig indicator, View view) {
        indicator.resetToDefaults();
        bindIndicatorToPanel(indicator);
    }

    // Listener Implementation
    @Override
    public void onEditIndicator(IndicatorConfig indicator, boolean isEditMode) {
        // Both modes use the same panel; isEditMode decides which title, buttons and handlers
        // appear.
        showEditPanel(indicator, isEditMode);
    }

    /**
     * Saves panel edits into the stored indicator with the same id, unless another indicator of
     * the same type already has identical periods, levels and level flags. The same-id entry is
     * skipped, so saving unchanged values is not a duplicate. Colors are not compared, so two
     * entries that differ only in color count as duplicates. On success the panel closes; on a
     * duplicate a toast shows and the panel stays open.
     */
    public final void updateIndicator(IndicatorConfig indicator) {
        boolean unique = true;
        for (IndicatorConfig i : AppState.getInstance().indicatorConfigs) {
            if (i.type != indicator.type) {
                continue;
            }
            if (i.id.equals(indicator.id)) {
                continue;
            }
            // Objects.equals treats two nulls as equal, so absent parameters match each other.
            // Example: two entries of one type with period1 14, the other periods null, and equal
            // levels and flags collide.
            if (
                    Objects.equals(i.period1, indicator.period1)
                            && Objects.equals(i.period2, indicator.period2)
                            && Objects.equals(i.period3, indicator.period3)
                            && Objects.equals(i.overbought, indicator.overbought)
                            && Objects.equals(i.oversold, indicator.oversold)
                            && Objects.equals(i.showUpperLevel, indicator.showUpperLevel)
                            && Objects.equals(i.showLowerLevel, indicator.showLowerLevel)
            ) {
                unique = false;
                break;
            }
        }
        // copy the edited values into the stored indicator with the same id
        if (unique) {
            IndicatorConfig target = null;
            for (IndicatorConfig i : AppState.getInstance().indicatorConfigs) {
                if (i.id.equals(indicator.id)) {
                    target = i;
                    break;
                }
            }
            // If no stored entry has this id, nothing is saved and the panel stays open.
            if (target == null) {
                return;
            }
            // Writes into the existing list object instead of replacing it, so list holders keep
            // the same instance.
            target.copyFrom(indicator);
            AnalyticsUtils.trackIndicators(AppState.getInstance().indicatorConfigs);

            // Notify adapters
            allIndicatorsAdapter.notifyDataSetChanged();
            if (selectedIndicatorsAdapter != null)
                selectedIndicatorsAdapter.setItems(AppState.getInstance().indicatorConfigs);

            // Reset and hide add panel
            hideAddPanel();
        } else {
            Toast.makeText(this, getString(R.string.indicator_with_same_parameters_already_added), Toast.LENGTH_SHORT).show();
        }

    }


    /**
     * Appends a new indicator after the same duplicate check as updateIndicator, without the
     * same-id skip because the candidate is not in the list yet. The id is assigned only on
     * success.
     */
    public final void insertIndicator(IndicatorConfig indicator) {

        boolean unique = true;
        for (IndicatorConfig i : AppState.getInstance().indicatorConfigs) {
            if (i.type != indicator.type) {
                continue;
            }
            if (
                    Objects.equals(i.period1, indicator.period1)
                            && Objects.equals(i.period2, indicator.period2)
                            && Objects.equals(i.period3, indicator.period3)
                            && Objects.equals(i.overbought, indicator.overbought)
                            && Objects.equals(i.oversold, indicator.oversold)
                            && Objects.equals(i.showUpperLevel, indicator.showUpperLevel)
                            && Objects.equals(i.showLowerLevel, indicator.showLowerLevel)
            ) {
                unique = false;
                break;
            }
        }
        if (unique) {
            // add indicator to model
            indicator.id = IndicatorConfig.generateId();
            AppState.getInstance().indicatorConfigs.add(indicator);
            AnalyticsUtils.trackIndicators(AppState.getInstance().indicatorConfigs);

            allIndicatorsAdapter.notifyDataSetChanged();
            // The badge count is refreshed only together with the selected list.
            if (selectedIndicatorsAdapter != null) {
                selectedIndicatorsAdapter.setItems(AppState.getInstance().indicatorConfigs);
                //Show Badge
                updateDeleteAllBadge();
            }
            // Reset and hide add panel
            hideAddPanel();
        } else {
            Toast.makeText(this, getString(R.string.indicator_with_same_parameters_already_added), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Sets tab 1's badge to the number of added indicators, so 3 entries show 3, and removes the
     * badge for an empty list. A missing tab makes getTabAt return null, and the resulting
     * exception is logged.
     */
    public final void updateDeleteAllBadge() {
        //Show Badge
        try {
            if (!AppState.getInstance().indicatorConfigs.isEmpty())
                tabLayout.getTabAt(1).getOrCreateBadge().setNumber(AppState.getInstance().indicatorConfigs.size());
            else
                tabLayout.getTabAt(1).removeBadge();
        } catch (Exception ex) {
            Logger.error((ex.getMessage()));
        }
    }

    // ---- Pager setup ----

    public final void setDeleteAllVisibility(int position) {
        // Any page other than 0 shows delete-all; with two pages, that means only the added tab.
        boolean show = position != 0;
        deleteAllButton.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    // ---- Panel logic ----
    public final void showEditPanel(IndicatorConfig indicator, boolean isEditMode) {
        // The controls edit this very object, so whatever the caller passed is what changes.
        currentIndicator = indicator;
        // Views are looked up on the first panel open only.
        if (addNewIndicatorBox == null) {
            bindViews();
        }

        if (isEditMode) {
            deleteIndicatorButton.setVisibility(View.VISIBLE);
            // Listeners are replaced on each open, so the buttons act on the indicator passed in
            // now and not an earlier one.
            deleteIndicatorButton.setOnClickListener(v -> deleteIndicator(indicator, v));
            selectedIndicatorName.setText(getString(R.string.edit_indicator_param_name, IndicatorConfig.typeName(indicator.type)));
            addOkButton.setText(getString(R.string.save));
            addOkButton.setOnClickListener(v -> saveEditedIndicator(indicator, v));
        } else {
            deleteIndicatorButton.setVisibility(View.GONE);
            selectedIndicatorName.setText(getString(R.string.add_indicator_param_name, IndicatorConfig.typeName(indicator.type)));
            addOkButton.setText(getString(R.string.add));
            addOkButton.setOnClickListener(v -> addIndicator(indicator, v));
        }

        // Binding runs before the fade-in, so the panel appears with this indicator's values.
        bindIndicatorToPanel(currentIndicator);
        ViewFader.show(addNewIndicatorBox, true);
    }

    /**
     * Starts a picker session for slot 1, 2 or 3. It records the target and its current color for
     * cancelling, shows the overlay, sets the title and preview, and positions the seekbar. A null
     * indicator opens nothing. An index outside 1 to 3 sets pickerTarget but leaves
     * savedPickerValue as it was.
     */
    public final void openColorPicker(IndicatorConfig indicator, int targetColorIndex) {
        if (indicator == null) return;
        pickerTarget = targetColorIndex;

        // Save original color for the target index
        switch (targetColorIndex) {
            case 1:
                savedPickerValue = currentIndicator.color;
                break;
            case 2:
                savedPickerValue = currentIndicator.secondaryColor;
                break;
            case 3:
                savedPickerValue = currentIndicator.color3;
                break;
        }

        // The overlay is shown at once with setVisibility, while closing fades it out through
        // ViewFader.
        colorPickerOverlay.setVisibility(View.VISIBLE);
        pickerColorName.setText(indicator.colorName(this, targetColorIndex));

        int current = indicator.colorFor(targetColorIndex);
        // The preview is tinted immediately, while the seekbar is positioned later through post.
        PorterDuffColorFilter colorFilter = new PorterDuffColorFilter(current, PorterDuff.Mode.SRC_IN);
        pickedColorView.getBackground().setColorFilter(colorFilter);

        // Init color picker with current color
        colorSeekBar.post(() -> setPickerColor(current));

        // Default button resets the preview and the picker to the default color
        View btnDefault = findViewById(R.id.indicator_color_picker_btn_default);
        // Rebound each time, so the default button targets the slot that was just opened.
        btnDefault.setOnClickListener(v -> onDefaultColorClick(indicator, targetColorIndex, v));
    }

    /**
     * Fills the panel from one indicator. Each null period, level pair or color hides its row, and
     * each present one sets its label, range and position. Seekbar progress is the value minus a
     * base, and the listeners recover the value by adding the base back.
     */
    public final void bindIndicatorToPanel(IndicatorConfig indicator) {
        candleIcon.setVisibility(indicator.showCandleIcon ? View.VISIBLE : View.GONE);

        // Periods
        if (indicator.period1 == null) {
            period1Box.setVisibility(View.GONE);
        } else {
            period1Box.setVisibility(View.VISIBLE);
            param1Name.setText(indicator.paramName(this, 1));
            // Progress runs from 0 to max, so the reachable values run from paramDefault to
            // paramDefault plus max. Example: max 100 and default 14 give 14 to 114.
            int max = IndicatorConfig.maxFor(indicator.type);
            param1Seekbar.setMax(max);
            int p1def = indicator.paramDefault(1);
            // This setProgress also fires the param listener's onProgressChanged, which reads
            // currentIndicator. A period below the default gives negative progress, which SeekBar
            // clamps to 0.
            param1Seekbar.setProgress(indicator.period1 - p1def);
            param1Val.setText(String.valueOf(indicator.period1));
        }
        if (indicator.period2 == null) {
            period2Box.setVisibility(View.GONE);
        } else {
            period2Box.setVisibility(View.VISIBLE);
            param2Name.setText(indicator.paramName(this, 2));
            int max = IndicatorConfig.maxFor(indicator.type);
            param2Seekbar.setMax(max);
            int p2def = indicator.paramDefault(2);
            param2Seekbar.setProgress(indicator.period2 - p2def);
            param2Val.setText(String.valueOf(indicator.period2));
        }
        if (indicator.period3 == null) {
            period3Box.setVisibility(View.GONE);
        } else {
            period3Box.setVisibility(View.VISIBLE);
            param3Name.setText(indicator.paramName(this, 3));
            int max = IndicatorConfig.maxFor(indicator.type);
            param3Seekbar.setMax(max);
            int p3def = indicator.paramDefault(3);
            param3Seekbar.setProgress(indicator.period3 - p3def);
            param3Val.setText(String.valueOf(indicator.period3));
        }

        // Overbought / Oversold
        if (indicator.overbought == null || indicator.oversold == null) {
            // The level rows appear only when both levels exist; either one being null hides both.
            overboughtBox.setVisibility(View.GONE);
            oversoldBox.setVisibility(View.GONE);
        } else {
            overboughtBox.setVisibility(View.VISIBLE);
            oversoldBox.setVisibility(View.VISIBLE);
            // Each type has a fixed window for each level, with max = upper minus lower and
            // progress = level minus lower. Example for RSI: overbought 70 gives progress 10 on a
            // 0 to 20 bar, and dragging to the end sets 80.
            int obMin, obMax, osMin, osMax;
            switch (indicator.type) {
                // These windows lie below zero, but progress still starts at 0. Example:
                // overbought -20 is progress 10 in -30 to -10.
                case IndicatorConfig.WILLIAMS_R:
                    obMin = -30;
                    obMax = -10;
                    osMin = -90;
                    osMax = -70;
                    break;
                case IndicatorConfig.RSI:
                    obMin = 60;
                    obMax = 80;
                    osMin = 20;
                    osMax = 40;
                    break;
                case IndicatorConfig.STOCHASTIC:
                    obMin = 70;
                    obMax = 90;
                    osMin = 10;
                    osMax = 30;
                    break;
                default:
                    // other types have no level ranges; the rest of the panel stays as it was
                    return;
            }
            // The listener is attached before setChecked, so binding writes the current flag back
            // into the same indicator.
            overboughtCheckbox.setOnCheckedChangeListener((buttonView, isChecked) -> SetupIndicatorsActivity.setOverboughtChecked(indicator, buttonView, isChecked));
            overboughtCheckbox.setChecked(indicator.showUpperLevel);
            overboughtVal.setText(String.valueOf(indicator.overbought));
            // The listener of the indicator bound before, with its own minimum, hears none of this.
            overboughtSeekbar.setOnSeekBarChangeListener(null);
            overboughtSeekbar.setMax(obMax - obMin);
            overboughtSeekbar.setProgress(indicator.overbought - obMin);

            // Adds the obMin captured from the switch above. Only a finished drag writes
            // indicator.overbought.
            overboughtSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    int value = progress + obMin;
                    overboughtVal.setText(String.valueOf(value));
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    int value = seekBar.getProgress() + obMin;
                    overboughtVal.setText(String.valueOf(value));
                    indicator.overbought = value;
                }
            });
            // Same pattern for the lower level, using osMin and osMax.
            oversoldCheckbox.setOnCheckedChangeListener((buttonView, isChecked) -> SetupIndicatorsActivity.setOversoldChecked(indicator, buttonView, isChecked));
            oversoldCheckbox.setChecked(indicator.showLowerLevel);
            oversoldVal.setText(String.valueOf(indicator.oversold));
            oversoldSeekbar.setOnSeekBarChangeListener(null);
            oversoldSeekbar.setMax(osMax - osMin);
            oversoldSeekbar.setProgress(indicator.oversold - osMin);
            oversoldSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    int value = progress + osMin;
                    oversoldVal.setText(String.valueOf(value));
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    int value = seekBar.getProgress() + osMin;
                    oversoldVal.setText(String.valueOf(value));
                    indicator.oversold = value;
                }
            });
        }

        // Colors
        if (indicator.color == null) {
            // A null color hides its swatch row, so that slot's picker cannot be opened from the
            // panel.
            color1Box.setVisibility(View.GONE);
        } else {
            color1Box.setVisibility(View.VISIBLE);
            color1Name.setText(indicator.colorName(this, 1));
            indicatorColor1.setBackgroundColor(indicator.color);
        }
        if (indicator.secondaryColor == null) {
            color2Box.setVisibility(View.GONE);
        } else {
            color2Box.setVisibility(View.VISIBLE);
            color2Name.setText(indicator.colorName(this, 2));
            indicatorColor2.setBackgroundColor(indicator.secondaryColor);
        }
        if (indicator.color3 == null) {
            color3Box.setVisibility(View.GONE);
        } else {
            color3Box.setVisibility(View.VISIBLE);
            color3Name.setText(indicator.colorName(this, 3));
            indicatorColor3.setBackgroundColor(indicator.color3);
        }

        // Set btn_default to reset the indicator panel fields to default
        View btnDefault = findViewById(R.id.indicator_btn_default_settings);
        // Rebound on each bind, so the reset button acts on this indicator.
        btnDefault.setOnClickListener(v -> resetIndicatorDefaults(indicator, v));
    }

    // ---- Pager Adapter ----
    public class IndicatorsPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // A fixed two pages, one for each list view looked up in instantiateItem.
            return 2;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // instantiateItem returns the page view itself as the key, so matching is by identity.
            return view == object;
        }

        @Override
        public CharSequence getPageTitle(int position) {

            switch (position) {
                case 0:
                    return getResources().getString(R.string.tab_indicators_all_title);
                case 1:
                    return getResources().getString(R.string.tab_indicators_added_title);
                default:
                    // Positions other than 0 and 1 fall back to an empty title.
                    return "";
            }

        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // Pages are not inflated: both lists already live in the activity layout and are only
            // looked up, configured and given fresh adapters here. Each call replaces the stored
            // adapter field, so the activity refers to the adapter attached last.
            View view = null;
            switch (position) {
                case 0:
                    view = findViewById(R.id.indicators_all_list);
                    RecyclerView allList = (RecyclerView) view;
                    allList.setLayoutManager(new LinearLayoutManager(SetupIndicatorsActivity.this));
                    allIndicatorsAdapter = new AllIndicatorsAdapter(SetupIndicatorsActivity.this);
                    // List every available indicator type
                    allIndicatorsAdapter.setItems(IndicatorConfig.defaultList());
                    allList.setAdapter(allIndicatorsAdapter);
                    break;
                case 1:
                    view = findViewById(R.id.indicators_selected_list);
                    RecyclerView selectedList = (RecyclerView) view;
                    selectedList.setLayoutManager(new LinearLayoutManager(SetupIndicatorsActivity.this));
                    selectedIndicatorsAdapter = new SelectedIndicatorsAdapter(SetupIndicatorsActivity.this);
                    // The selected adapter gets the shared list object itself. clearAllIndicators
                    // replaces that object and therefore calls setItems again.
                    selectedIndicatorsAdapter.setItems(AppState.getInstance().indicatorConfigs);
                    selectedList.setAdapter(selectedIndicatorsAdapter);
                    break;
            }

            return view;

        }


        /**
         * Does nothing, since the list views belong to the activity layout.
         */
        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        }
    }

}
