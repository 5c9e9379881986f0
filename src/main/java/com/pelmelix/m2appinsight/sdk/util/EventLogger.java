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

    protected final SharedPreferences preferences;

    public EventLogger(Context context) {
        preferences = context.getSharedPreferences("MonitoringStats", Context.MODE_PRIVATE);
    }

    public void logEvent(ServiceEvent event) {
        record(event.name(), 1, true);
    }

    /** Adds the value to the event's count of this hour, or sets it. */
    protected synchronized void record(String event, int value, boolean add) {
        String key = new SimpleDateFormat("yyyyMMddHH", Locale.US).format(new Date());
        String keys = preferences.getString("MONITORING_STATS_REPORT_KEYS", "");
        SharedPreferences.Editor editor = preferences.edit();
        if (!(" " + keys + " ").contains(" " + key + " ")) {
            editor.putString("MONITORING_STATS_REPORT_KEYS", keys.isEmpty() ? key : keys + " " + key);
        }
        editor.putInt(key + event, (add ? preferences.getInt(key + event, 0) : 0) + value);
        editor.apply();
    }
}
