package com.pelmelix.sdk.stats;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.pelmelix.m2appinsight.sdk.M2AppInsight;
import com.pelmelix.m2appinsight.sdk.config.ApiSettings;
import com.pelmelix.m2appinsight.sdk.service.AppMonitorService;
import com.pelmelix.sdk.M2Sdk;
import com.pelmelix.sdk.receiver.M2SdkReceiver;
import com.pelmelix.sdk.utility.M2SdkLogger;
import com.pelmelix.sdk.utility.MonitoringStats;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * The alarms that reach M2SdkReceiver (transmission, monitoring stats, device uptime), set when the SDK's service
 * starts and again after boot and update; the monitoring stats submit, the uptime record and the running check.
 */
public class StatsScheduler {

    public static final String ACTION_SUBMIT_MONITORING_STATS = "com.pelmelix.m2appinsight.sdk.action.ACTION_SUBMIT_MONITORING_STATS";
    public static final String ACTION_RECORD_DEVICE_UPTIME = "com.pelmelix.m2appinsight.sdk.action.ACTION_RECORD_DEVICE_UPTIME";

    private static final String TAG = "StatsScheduler";
    private static final M2SdkLogger logger = M2SdkLogger.getLogger();

    /** Sets the alarms that are not set yet; those already set keep their times. */
    public static void scheduleAlarms(Context context) {
        scheduleAlarms(context, false);
    }

    private static void scheduleAlarms(Context context, boolean again) {
        setAlarm(context, M2SdkReceiver.ALARM_TRANSMISSION_ID, M2SdkReceiver.ALARM_TRANSMISSION_ACTION, AlarmManager.INTERVAL_DAY, again);
        setAlarm(context, M2SdkReceiver.ALARM_MONITORING_ID, ACTION_SUBMIT_MONITORING_STATS, AlarmManager.INTERVAL_DAY, again);
        setAlarm(context, M2SdkReceiver.ALARM_UPTIME_ID, ACTION_RECORD_DEVICE_UPTIME, AlarmManager.INTERVAL_HOUR, again);
    }

    private static void setAlarm(Context context, int id, String action, long interval, boolean again) {
        Intent intent = new Intent(action).setClass(context, M2SdkReceiver.class);
        // FLAG_NO_CREATE returns null when no matching PendingIntent exists. The match is by id
        // together with the intent's action and class, so a found one counts as an alarm already
        // set.
        if (!again && PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE) != null) return;
        PendingIntent operation = PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // ELAPSED_REALTIME does not wake the device, and inexact repeating lets the system batch
        // the alarm. The first alarm fires one interval after now, not at once.
        alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + interval, interval, operation);
    }

    public static void onBootCompleted(Context context) {
        // Passes again = true so that every alarm is set anew even when a matching PendingIntent
        // is still found.
        scheduleAlarms(context, true);
    }

    public static void onPackageReplaced(Context context) {
        scheduleAlarms(context, true);
    }

    /** Records the device's uptime, in minutes, for this hour. */
    public static void recordDeviceUptime(Context context) {
        // elapsedRealtime counts from boot and includes deep sleep. For example, 90,000,000 ms /
        // 60,000 gives 1500 minutes.
        MonitoringStats.getInstance(context).recordValue(MonitoringStats.MonitoringEvent.DEVICE_UPTIME_MINUTES, (int) (SystemClock.elapsedRealtime() / 60000));
    }

    /** Starts the SDK's service again when it no longer monitors. */
    public static void checkRunning(Context context) {
        if (M2AppInsight.isMonitoring()) return;
        logger.w(TAG, "Monitoring is not running - starting the SDK's service");
        context.startService(new Intent(context, AppMonitorService.class));
    }

    /**
     * POSTs the counts kept since the last submit to apiRoot/monitoring_stats, one "hourKey event count" line each,
     * off the main thread; the counts the server took are taken off the store.
     */
    public static void submitMonitoringStats(Context context) {
        if (M2Sdk.getOptOutDataCollection()) return; // opted out: the counts are kept
        final MonitoringStats stats = MonitoringStats.getInstance(context);
        final String apiRoot = ApiSettings.getApiRoot();
        // The network request runs on its own thread because Android refuses network access on the
        // main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, Integer> counts = stats.counts();
                // With nothing counted, no request is sent.
                if (counts.isEmpty()) return;
                StringBuilder body = new StringBuilder();
                for (Map.Entry<String, Integer> count : counts.entrySet()) {
                    // Each key must start with the 10-character hour key, followed directly by the
                    // event name; a shorter key throws here. For example, a count of 5 becomes
                    // "hourKey event 5".
                    body.append(count.getKey(), 0, 10).append(' ').append(count.getKey().substring(10)).append(' ').append(count.getValue()).append('\n');
                }
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(apiRoot + "/monitoring_stats").openConnection();
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "text/plain");
                    connection.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
                    if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        // Removes only the snapshot read at the start of this submit. A refused or
                        // failed request leaves the counts in place for the next submit.
                        stats.remove(counts);
                        logger.i(TAG, "Monitoring stats submitted", counts.size() + " counts");
                    } else {
                        logger.w(TAG, "Monitoring stats refused: HTTP " + connection.getResponseCode());
                    }
                } catch (IOException e) {
                    logger.w(TAG, "Monitoring stats submit failed: " + e);
                } finally {
                    if (connection != null) connection.disconnect();
                }
            }
        }).start();
    }
}
