package com.pelmelix.optimizedevicelibrary.settings;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelmelix.m2appinsight.sdk.vo.database.ApplicationDataVO;
import com.pelmelix.utility.EventTracker;

/** The boost's state: whether a boost was started and completed (kept in preferences), the tracker, the app picked for its details. */
public class OptimizeSettings {
    private static OptimizeSettings instance;

    private final SharedPreferences preferences;

    public boolean boostStarted;
    public boolean boostCompleted;
    public EventTracker analytics = new EventTracker();
    public ApplicationDataVO selectedApp;

    private OptimizeSettings(Context context) {
        preferences = context.getSharedPreferences("optimize_settings", Context.MODE_PRIVATE);
        boostStarted = preferences.getBoolean("boostStarted", false);
        boostCompleted = preferences.getBoolean("boostCompleted", false);
    }

    public static synchronized OptimizeSettings getInstance(Context context) {
        if (instance == null) {
            instance = new OptimizeSettings(context.getApplicationContext());
        }
        return instance;
    }

    public void save() {
        preferences.edit().putBoolean("boostStarted", boostStarted).putBoolean("boostCompleted", boostCompleted).apply();
    }
}
