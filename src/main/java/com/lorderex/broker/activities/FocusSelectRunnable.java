/*
 * Runnable that focuses the activity's amount input and selects its text from index 0 up to
 * selectionEnd.
 */
package com.lorderex.broker.activities;

public class FocusSelectRunnable implements Runnable {

    public final MainActivity mainActivity;
    public final int selectionEnd;

    public FocusSelectRunnable(MainActivity mainActivity, int selectionEnd) {
        this.mainActivity = mainActivity;
        this.selectionEnd = selectionEnd;
    }

    @Override
    public void run() {
        MainActivity.getAmountInput(mainActivity).requestFocus();
        // selectionEnd must not exceed the length of the input's text.
        MainActivity.getAmountInput(mainActivity).setSelection(0, selectionEnd);
    }
}
