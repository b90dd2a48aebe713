package com.lorderex.broker;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import adid.AdvertisingIdClient;

/**
 * The application: holds the one SharedPreferences file of the whole program, and the
 * data-collection consent that the advertising id depends on.
 */
public class App extends Application {

    private static App instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static App getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance.getApplicationContext();
    }

    public static SharedPreferences getPreferences() {
        return instance.getSharedPreferences("broker", Context.MODE_PRIVATE);
    }

    /** Records the user's consent to data collection (the disclosure screen). */
    public static void enableDataCollection() {
        getPreferences().edit().putBoolean("data_collection", true).apply();
    }

    /** Stores the advertising id under "gaid", only once data collection is consented to. */
    public static void loadAdvertisingId(Context context) {
        if (!getPreferences().getBoolean("data_collection", false)) {
            return;
        }
        Context appContext = context.getApplicationContext();
        new Thread(() -> {
            String id = AdvertisingIdClient.getId(appContext);
            if (id != null) {
                getPreferences().edit().putString("gaid", id).apply();
            }
        }).start();
    }
}
