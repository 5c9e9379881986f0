package com.pelmelix.m2appinsight.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Counts the service's events per hour in the "MonitoringStats" preferences: the hour keys are listed,
 * space separated, under MONITORING_STATS_REPORT_KEYS and each count is kept under key + event name.
 */
public class EventLogger {

    public enum ServiceEvent { START, STOP, SERVICE_MONITORING_DATA_COLLECTION_CYCLES }

    private final SharedPreferences preferences;

    public EventLogger(Context context) {
        preferences = context.getSharedPreferences("MonitoringStats", Context.MODE_PRIVATE);
    }

    public synchronized void logEvent(ServiceEvent event) {
        String key = new SimpleDateFormat("yyyyMMddHH", Locale.US).format(new Date());
        String keys = preferences.getString("MONITORING_STATS_REPORT_KEYS", "");
        SharedPreferences.Editor editor = preferences.edit();
        if (!(" " + keys + " ").contains(" " + key + " ")) {
            editor.putString("MONITORING_STATS_REPORT_KEYS", keys.isEmpty() ? key : keys + " " + key);
        }
        editor.putInt(key + event, preferences.getInt(key + event, 0) + 1);
        editor.apply();
    }
}
