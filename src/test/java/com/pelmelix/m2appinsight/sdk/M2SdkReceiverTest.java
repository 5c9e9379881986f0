package com.pelmelix.m2appinsight.sdk;

import static com.pelmelix.m2appinsight.sdk.SdkTestSupport.*;
import static com.pelmelix.m2appinsight.sdk.TransmitTest.logRow;
import static com.pelmelix.m2appinsight.sdk.TransmitTest.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.pelmelix.m2appinsight.sdk.database.Database;
import com.pelmelix.m2appinsight.sdk.service.AppMonitorService;
import com.pelmelix.m2appinsight.server.DataServer;
import com.pelmelix.sdk.connection.ConnectionState;
import com.pelmelix.sdk.receiver.M2SdkReceiver;
import com.pelmelix.sdk.receiver.M2SdkReceiverHelper;
import com.pelmelix.sdk.utility.M2SdkLogger;
import com.pelmelix.sdk.utility.MonitoringStats;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class M2SdkReceiverTest {

    private DataServer server;

    @Before
    public void startServer() throws Exception {
        server = new DataServer(0);
        M2AppInsight.setApiRoot(server.getApiRoot());
    }

    @After
    public void stopServer() {
        server.stop();
        // controlActionsAndDumps turns console logging on, so each test turns it off again.
        M2SdkLogger.setConsoleLoggingEnabled(app(), false);
    }

    /**
     * The receiver runs on the main looper, so idle() makes it finish before the caller asserts.
     */
    private static void send(Intent intent) {
        app().sendBroadcast(intent);
        idle();
    }

    private static Intent control(String packageName, String command) {
        return new Intent("com.pelmelix.sdk.ControlAction").putExtra("com.pelmelix.sdk.package_name", packageName)
                .putExtra("com.pelmelix.sdk.action", command);
    }

    private static Map<String, PendingIntent> alarms() {
        Map<String, PendingIntent> alarms = new java.util.TreeMap<>();
        for (org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm alarm
                : shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(M2SdkReceiver.class.getName())) {
                alarms.put(intent.getAction().replaceAll(".*\\.", ""), alarm.operation);
            }
        }
        return alarms;
    }

    private static String logFile(String name) throws Exception {
        File file = new File(app().getFilesDir(), "logs/" + app().getPackageName() + "_" + name + ".log");
        waitFor(file::exists);
        // The file can exist before the logger's thread has finished writing it.
        Thread.sleep(300); // the logger's thread appends
        return new String(Files.readAllBytes(file.toPath()));
    }

    /** The SDK's alarms reach the receiver: transmit, stats submit, uptime; set again after boot and update; check running; connectivity. */
    @Test
    public void alarmsAndSystemActions() throws Exception {
        install("com.example.maps", 10121, "Maps");
        startSdk();
        assertEquals("[ACTION_RECORD_DEVICE_UPTIME, ACTION_SUBMIT_MONITORING_STATS, ACTION_TRANSMISSION]", alarms().keySet().toString());

        // Dated one second in the past so the transmission alarm finds an entry to send.
        logRow("com.example.maps", System.currentTimeMillis() - 1000);
        alarms().get("ACTION_TRANSMISSION").send();
        idle();
        waitFor(() -> server.getAcceptedLogs().size() == 1);

        alarms().get("ACTION_RECORD_DEVICE_UPTIME").send();
        idle();
        alarms().get("ACTION_SUBMIT_MONITORING_STATS").send();
        idle();
        waitFor(() -> server.getMonitoringStats().size() >= 3);
        String stats = server.getMonitoringStats().toString();
        // RECEIVER_ON_RECEIVE is 3 because the receiver got three alarms: transmission, uptime and
        // stats submit.
        assertTrue(stats, stats.contains(" RECEIVER_ON_RECEIVE 3") && stats.contains(" SERVICE_TRANSMIT_DATA 1") && stats.contains(" DEVICE_UPTIME_MINUTES "));
        // A successful submit clears the local counts.
        waitFor(() -> MonitoringStats.getInstance(app()).counts().isEmpty()); // what was submitted is not sent again

        AlarmManager alarmManager = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
        // Every alarm is cancelled first, so the three that follow must have been set again by the
        // boot or package-replaced broadcast.
        for (String action : new String[]{Intent.ACTION_BOOT_COMPLETED, Intent.ACTION_MY_PACKAGE_REPLACED}) {
            for (PendingIntent alarm : alarms().values()) alarmManager.cancel(alarm);
            assertTrue(alarms().isEmpty());
            send(new Intent(action));
            assertEquals(action, 3, alarms().size());
        }

        shadowOf(app()).clearBroadcastIntents();
        // A query of type 12300 must be answered by a broadcast of type 12301. Earlier broadcasts
        // are cleared so only the reply can match.
        send(new Intent(M2SdkReceiverHelper.SDK_INSTANCES_COMMUNICATION).putExtra(M2SdkReceiverHelper.COMMUNICATION_TYPE, 12300));
        assertTrue("another SDK asks, this one says it runs", shadowOf(app()).getBroadcastIntents().stream().anyMatch(i ->
                M2SdkReceiverHelper.SDK_INSTANCES_COMMUNICATION.equals(i.getAction()) && i.getIntExtra(M2SdkReceiverHelper.COMMUNICATION_TYPE, 0) == 12301));

        // While monitoring, CHECK_RUNNING starts nothing. After stopMonitoring it must start
        // AppMonitorService.
        shadowOf(app()).clearStartedServices();
        send(new Intent("com.pelmelix.m2appinsight.sdk.action.CHECK_RUNNING"));
        assertNull("running: nothing to start", shadowOf(app()).getNextStartedService());
        M2AppInsight.stopMonitoring();
        send(new Intent("com.pelmelix.m2appinsight.sdk.action.CHECK_RUNNING"));
        assertEquals(AppMonitorService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());

        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
        // Reset so that waitFor can only pass once the receiver has set the flag again.
        ConnectionState.getInstance().connected = false;
        send(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, wifi));
        waitFor(() -> ConnectionState.getInstance().connected);
        send(new Intent(LocationManager.PROVIDERS_CHANGED_ACTION));
        String counts = MonitoringStats.getInstance(app()).counts().toString();
        // Each system broadcast above adds exactly one to its count.
        assertTrue(counts, counts.contains("NETWORK_CONNECTED=1") && counts.contains("LOCATION_PROVIDERS_CHANGED=1"));
    }

    /**
     * Trigger times of all scheduled alarms, in AlarmManager's order.
     */
    private static List<Long> alarmTimes() {
        List<Long> times = new ArrayList<>();
        for (org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm alarm
                : shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) times.add(alarm.getTriggerAtMs());
        return times;
    }

    /** The alarms keep their times when the service starts again, and do their work in a new process before its service runs. */
    @Test
    public void alarmsInNewProcess() throws Exception {
        install("com.example.maps", 10123, "Maps");
        startSdk();
        List<Long> times = alarmTimes();
        org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofHours(7));
        logRow("com.example.maps", System.currentTimeMillis() - 1000);

        // A null agent after initialize stands for a new process in which the app's start has run
        // but the service has not. The transmission alarm must still send.
        M2AppInsight.appMonitorAgent = null; // a new process: the app's start has run, the service not yet
        M2AppInsight.initialize(app(), "key");
        alarms().get("ACTION_TRANSMISSION").send();
        idle();
        waitFor(() -> server.getAcceptedLogs().size() == 1);
        startSdk();
        assertEquals("a set alarm keeps its time", times, alarmTimes());

        // With no agent and no alarms, a boot broadcast alone must set all three alarms.
        M2AppInsight.appMonitorAgent = null;
        for (PendingIntent alarm : alarms().values()) ((AlarmManager) app().getSystemService(Context.ALARM_SERVICE)).cancel(alarm);
        send(new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(3, alarms().size());
    }

    /** Opted out, the stats alarm sends nothing and keeps the counts; opted in again, the next one sends them. */
    @Test
    public void monitoringStatsKeptWhileOptedOut() throws Exception {
        startSdk();
        M2AppInsight.setSubmitData(false);
        // Sent while opted out: the receive is counted but not submitted, so the next submit
        // carries 2, and a submit carrying 1 would mean the opted-out alarm sent data.
        alarms().get("ACTION_SUBMIT_MONITORING_STATS").send();
        idle();
        M2AppInsight.setSubmitData(true);
        alarms().get("ACTION_SUBMIT_MONITORING_STATS").send();
        idle();
        waitFor(() -> !server.getMonitoringStats().isEmpty());
        String stats = server.getMonitoringStats().toString();
        assertTrue(stats, stats.contains(" RECEIVER_ON_RECEIVE 2") && !stats.contains(" RECEIVER_ON_RECEIVE 1"));
    }

    /** The adb control actions (for this package only) and the debug dumps. */
    @Test
    public void controlActionsAndDumps() throws Exception {
        install("com.example.maps", 10122, "Maps");
        startSdk();
        String me = app().getPackageName();
        File export = new File(app().getExternalFilesDir(null), "M2AppMonitorDB.sqlite");

        // Control actions name a package, and only this app's package is acted on.
        send(control("com.example.other", "exportDatabase"));
        assertFalse("another package's action is ignored", export.exists());
        send(control(me, "exportDatabase"));
        try (SQLiteDatabase copy = SQLiteDatabase.openDatabase(export.getPath(), null, SQLiteDatabase.OPEN_READWRITE)) {
            assertTrue(android.database.DatabaseUtils.queryNumEntries(copy, "applications") > 0);
            // The copy is altered so that the overwrite can be seen: the live database must then
            // equal the export byte for byte.
            copy.execSQL("UPDATE applications SET name = 'Overwritten'");
        }
        send(control(me, "overwriteDatabase"));
        assertArrayEquals(Files.readAllBytes(export.toPath()), Files.readAllBytes(app().getDatabasePath(Database.DATABASE_NAME).toPath()));

        // With the level at ERROR, the warning is filtered and only the error reaches logcat.
        // Log.ERROR is 6, giving "[6 an error]".
        send(control(me, "enableLogging").putExtra("com.pelmelix.sdk.EXTRA_ENABLE_CONSOLE_LOGGING", true)
                .putExtra("com.pelmelix.sdk.EXTRA_CONSOLE_LOGGING_LEVEL", M2SdkLogger.ERROR));
        M2SdkLogger.getLogger().w("ConsoleCheck", "a warning");
        M2SdkLogger.getLogger().e("ConsoleCheck", "an error", (String) null);
        List<String> console = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ConsoleCheck")) console.add(item.type + " " + item.msg);
        assertEquals("[" + Log.ERROR + " an error]", console.toString());

        shadowOf(app()).clearBroadcastIntents();
        send(control(me, "broadcastStats").putExtra("com.pelmelix.m2appinsight.sdk.reportDate.hour", Calendar.getInstance().get(Calendar.HOUR_OF_DAY)));
        send(control(me, "broadcastStats"));
        List<String> broadcasts = new ArrayList<>();
        for (Intent intent : shadowOf(app()).getBroadcastIntents()) {
            if (MonitoringStats.ACTION_MONITORING_STATS.equals(intent.getAction())) {
                broadcasts.add(intent.getIntExtra("com.pelmelix.m2appinsight.sdk.reportDate.hour", -2) + ":" + intent.getIntExtra("RECEIVER_ON_RECEIVE", 0));
            }
        }
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        assertEquals("hourly then daily, each counting the receiver's broadcasts", "[" + hour + ":5, -1:6]", broadcasts.toString());

        send(new Intent("com.pelmelix.sdk.action.ACTION_PRINT_DEBUG_INFO"));
        send(new Intent("com.pelmelix.sdk.status.action.OUTPUT_DATABASE_STATS"));
        send(new Intent("com.pelmelix.sdk.action.ACTION_PRINT_LOGS_INFO"));
        // The table and log-file dumps go to the main log; the local file listing goes to the
        // M2AppInsight log.
        String main = logFile("main");
        assertTrue(main, main.contains("Table applications - 2 rows") && main.contains("Log file - " + me + "_M2AppInsight.log"));
        assertTrue(logFile("M2AppInsight").contains("Local File - " + Database.DATABASE_NAME + ", "));
        send(new Intent("com.pelmelix.sdk.action.ACTION_EXPORT_LOGS"));
        assertTrue(new File(app().getExternalFilesDir(null), me + "_main.log").exists());
    }
}
