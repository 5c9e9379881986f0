package com.pelmelix.sdk.utility;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.pelmelix.m2appinsight.sdk.util.EventLogger;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * The M2 SDK's event counters: the same store as M2AppInsight's EventLogger (the "MonitoringStats" preferences,
 * counts per hour key and event name), with the hourly and daily stats broadcast and the counts taken for submission.
 */
public class MonitoringStats extends EventLogger {

    /** Broadcast with the stats of an hour or a day: the report date extras, then each event's count as an int extra. */
    public static final String ACTION_MONITORING_STATS = "com.pelmelix.sdk.MonitoringStats";

    public enum MonitoringEvent {
        RECEIVER_ON_RECEIVE, RECEIVER_ON_RECEIVE_CONNECTION_CHANGED, SERVICE_TRANSMIT_DATA,
        NETWORK_CONNECTED, NETWORK_DISCONNECTED, LOCATION_PROVIDERS_CHANGED, DEVICE_UPTIME_MINUTES
    }

    private static MonitoringStats instance;
    private final Context context;

    private MonitoringStats(Context context) {
        super(context);
        this.context = context;
    }

    public static synchronized MonitoringStats getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new MonitoringStats(context.getApplicationContext());
        }
        return instance;
    }

    public void recordEvent(MonitoringEvent event) {
        record(event.name(), 1, true);
    }

    /** Sets the event's value for this hour (a reading rather than a count). */
    public void recordValue(MonitoringEvent event, int value) {
        record(event.name(), value, false);
    }

    public void broadcastStatsHourly(Date date) {
        broadcast(date, new SimpleDateFormat("yyyyMMddHH", Locale.US).format(date), Integer.parseInt(new SimpleDateFormat("H", Locale.US).format(date)));
    }

    public void broadcastStatsDaily(Date date) {
        broadcast(date, new SimpleDateFormat("yyyyMMdd", Locale.US).format(date), -1);
    }

    private void broadcast(Date date, String prefix, int hour) {
        Intent intent = new Intent(ACTION_MONITORING_STATS);
        intent.putExtra("com.pelmelix.m2appinsight.sdk.reportDate", date.getTime());
        intent.putExtra("com.pelmelix.m2appinsight.sdk.reportDate.hour", hour);
        for (Map.Entry<String, Integer> count : sum(counts(), prefix).entrySet()) intent.putExtra(count.getKey(), (int) count.getValue());
        context.sendBroadcast(intent);
    }

    /** The counts by hour key + event name. */
    public synchronized Map<String, Integer> counts() {
        TreeMap<String, Integer> counts = new TreeMap<>();
        for (Map.Entry<String, ?> entry : preferences.getAll().entrySet()) {
            if (entry.getValue() instanceof Integer && entry.getKey().matches("\\d{10}\\D.*")) counts.put(entry.getKey(), (Integer) entry.getValue());
        }
        return counts;
    }

    /** Each event's total over the hour keys that start with the prefix. */
    private static Map<String, Integer> sum(Map<String, Integer> counts, String prefix) {
        TreeMap<String, Integer> sums = new TreeMap<>();
        for (Map.Entry<String, Integer> count : counts.entrySet()) {
            if (!count.getKey().startsWith(prefix)) continue;
            String event = count.getKey().substring(10);
            sums.put(event, (sums.containsKey(event) ? sums.get(event) : 0) + count.getValue());
        }
        return sums;
    }

    /** Takes the submitted counts off the store; hours left with nothing are dropped from the report keys. */
    public synchronized void remove(Map<String, Integer> submitted) {
        SharedPreferences.Editor editor = preferences.edit();
        for (Map.Entry<String, Integer> count : submitted.entrySet()) {
            int left = preferences.getInt(count.getKey(), 0) - count.getValue();
            if (left > 0) editor.putInt(count.getKey(), left);
            else editor.remove(count.getKey());
        }
        editor.commit();
        StringBuilder keys = new StringBuilder();
        for (String key : preferences.getString("MONITORING_STATS_REPORT_KEYS", "").split(" ")) {
            for (String counted : counts().keySet()) {
                if (counted.startsWith(key)) {
                    keys.append(keys.length() == 0 ? "" : " ").append(key);
                    break;
                }
            }
        }
        preferences.edit().putString("MONITORING_STATS_REPORT_KEYS", keys.toString()).apply();
    }
}
