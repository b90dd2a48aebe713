/*
 * Timer job that checks connectivity each time it fires. When NetworkUtils reports no network, it
 * shows a short connection-error toast on the activity.
 */
package com.lorderex.broker.activities;

import android.widget.Toast;

import com.lorderex.broker.R;

import java.util.TimerTask;

import unnamed.NetworkUtils;

/**
 * Shows a connection error toast when the network is unavailable.
 */
public class ConnectionCheckTask extends TimerTask {

    public final MainActivity mainActivity;

    public ConnectionCheckTask(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    private void showConnectionError(){
        Toast.makeText(mainActivity, mainActivity.getString(R.string.connection_error), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void run() {
        if (!NetworkUtils.isNetworkAvailable(mainActivity)) {
            // run executes on the timer's own thread, so the toast is posted to the UI thread
            // instead of being shown directly.
            mainActivity.runOnUiThread(this::showConnectionError);
        }
    }

}
