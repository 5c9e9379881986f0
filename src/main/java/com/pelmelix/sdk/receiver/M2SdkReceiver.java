/*
 * Broadcast receiver that dispatches SDK intents by their action string. Every broadcast is first
 * counted in MonitoringStats. If its action is non-null and the user has not opted out of data
 * collection, the intent goes to the network and location monitoring helpers, and the general
 * receiver helper then runs regardless of opt-out. The action checks run only when M2SdkController
 * can be obtained and reports that it is set up. Those checks route work to StatsScheduler,
 * controller data transmission, connectivity handling, logger and database commands, and stats
 * broadcasts.
 */
package com.pelmelix.sdk.receiver;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.pelmelix.sdk.M2Sdk;
import com.pelmelix.m2appinsight.sdk.M2AppInsightInterface;
import com.pelmelix.sdk.controller.M2SdkController;
import com.pelmelix.sdk.connection.ConnectionState;
import com.pelmelix.sdk.stats.DatabaseStatsOutput;
import com.pelmelix.sdk.stats.StatsScheduler;
import com.pelmelix.sdk.utility.M2SdkLogger;
import com.pelmelix.sdk.utility.MonitoringStats;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;

public class M2SdkReceiver extends BroadcastReceiver {

    public static final String ALARM_FLAG = "ALARM_FLAG";
    public static final String ACTION_EXPORT_LOGS = "com.pelmelix.sdk.action.ACTION_EXPORT_LOGS";
    public static final String ACTION_PRINT_LOGS_INFO = "com.pelmelix.sdk.action.ACTION_PRINT_LOGS_INFO";
    public static final String ACTION_PRINT_DEBUG_INFO = "com.pelmelix.sdk.action.ACTION_PRINT_DEBUG_INFO";
    public static final String ACTION_CHECK_RUNNING = "com.pelmelix.m2appinsight.sdk.action.CHECK_RUNNING";

    public static final String ALARM_TRANSMISSION_ACTION = "com.pelmelix.m2appinsight.sdk.action.ACTION_TRANSMISSION";

    public static final int ALARM_TRANSMISSION_ID = 45861;
    public static final int ALARM_MONITORING_ID = 789452;
    public static final int ALARM_UPTIME_ID = 145638;


    private static final String TAG = "M2SdkReceiver";



    /**
     * Extras read by the enableLogging control command.
     */
    private static final String EXTRA_ENABLE_CONSOLE_LOGGING = "com.pelmelix.sdk.EXTRA_ENABLE_CONSOLE_LOGGING";
    private static final String EXTRA_CONSOLE_LOGGING_LEVEL = "com.pelmelix.sdk.EXTRA_CONSOLE_LOGGING_LEVEL";
    private static final String EXTRA_MAX_LOG_FILE_SIZE = "com.pelmelix.sdk.EXTRA_MAX_LOG_FILE_SIZE";

    /**
     * Holds the last controller obtained successfully; if the lookup throws, an earlier value held
     * by this receiver instance is reused.
     */
    private M2SdkController m2SDKController = null;

    M2SdkLogger logger = M2SdkLogger.getLogger();

    /**
     * Assigned at the start of every onReceive, before any branch uses it.
     */
    MonitoringStats monitoringStats;

    /**
     * Each helper receives this receiver in its constructor and is created once per receiver
     * instance.
     */
    NetworkMonitoringHelper networkMonitoringReceiverHelper = new NetworkMonitoringHelper(this);
    LocationMonitoringHelper locationMonitoringReceiverHelper = new LocationMonitoringHelper(this);
    M2SdkReceiverHelper m2SdkReceiverHelper = new M2SdkReceiverHelper(this);


    @Override
    @SuppressLint("NewApi")
    public void onReceive(Context context, Intent intent) {
        // The event is recorded before the null-action check, so broadcasts without an action are
        // counted too.
        monitoringStats = MonitoringStats.getInstance(context);
        monitoringStats.recordEvent(MonitoringStats.MonitoringEvent.RECEIVER_ON_RECEIVE);

        String action = intent.getAction();

        // A null action stops processing here, before any helper or controller work.
        if(action == null){
            logger.v("M2SdkReceiver", "onReceive", "null");
            return;
        } else {
            logger.v("M2SdkReceiver", "onReceive", action + " - " + this);
        }


        // The opt-out flag gates only the network and location helpers; the general helper and the
        // action branches below still run.
        if (!M2Sdk.getOptOutDataCollection()) {
            logger.v(TAG, "User has opted in to data collection, handle network and location stats");
            // statistics gathering and status checking
            networkMonitoringReceiverHelper.handle(context, intent);
            locationMonitoringReceiverHelper.handle(context, intent);
        }
        m2SdkReceiverHelper.handle(context, intent);

        // check if library is set up, need a controller to do more work
        try {
            // Getting the controller may throw. The exception is logged, and the readiness check
            // below decides whether to continue.
            m2SDKController = M2SdkController.getInstance(context);
        } catch (Exception e) {
            logger.e("M2SdkReceiver", "In onReceive and error getting controller");
            e.printStackTrace();
        }
        // Without a set-up controller, none of the actions below are handled, including boot and
        // package-replaced.
        if (m2SDKController == null || !m2SDKController.isSetUp()) {
            logger.e("M2SdkReceiver", "In onReceive and controller is not ready - " + ((m2SDKController != null)? "not setup - " + m2SDKController: "null"));
            return;
        }

        // The branches are mutually exclusive. Most compare the action ignoring case, but boot,
        // package-replaced and the two connectivity actions need an exact match.
        if (action.equalsIgnoreCase("com.pelmelix.m2appinsight.sdk.action.ACTION_SUBMIT_MONITORING_STATS")) {
            logger.v(TAG, "ACTION_SUBMIT_MONITORING_STATS");
            StatsScheduler.submitMonitoringStats(context);
        }

        else if (action.equalsIgnoreCase("com.pelmelix.m2appinsight.sdk.action.ACTION_RECORD_DEVICE_UPTIME")) {
            logger.v(TAG, "ACTION_RECORD_DEVICE_UPTIME");
            StatsScheduler.recordDeviceUptime(context);
        }

        else if (action.equalsIgnoreCase(ALARM_TRANSMISSION_ACTION) || action.equalsIgnoreCase("com.pelmelix.m2appinsight.sdk.action.TRANSMIT_DATA")) {
            // check if we want to submit first
            if (M2Sdk.getSubmitData()) {
                // Transmission happens only while M2Sdk.getSubmitData() is true; otherwise this
                // action does nothing.
                logger.v(TAG, "Transmit Data to Server");
                monitoringStats.recordEvent(MonitoringStats.MonitoringEvent.SERVICE_TRANSMIT_DATA);
                m2SDKController.transmitData();
            }
        }

        else if (action.equals("android.intent.action.BOOT_COMPLETED")) {
            StatsScheduler.onBootCompleted(context);
        }

        else if (action.equals("android.intent.action.MY_PACKAGE_REPLACED")) {
            StatsScheduler.onPackageReplaced(context);
        }

        else if (action.equals("android.net.wifi.STATE_CHANGE") || action.equals("android.net.conn.CONNECTIVITY_CHANGE")) {
            // update the current connection if its connected state changed
            monitoringStats.recordEvent(MonitoringStats.MonitoringEvent.RECEIVER_ON_RECEIVE_CONNECTION_CHANGED);

            // Wi-Fi state and connectivity broadcasts are both read through the same network-info
            // extra. Work starts only when its connected flag differs from ConnectionState, for
            // example a disconnect broadcast while ConnectionState still says connected.
            NetworkInfo ni = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
            if( ni.isConnected() != ConnectionState.getInstance().connected) {
                // try to do this in a thread so it doesn't impact current thread
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Runs off the broadcast thread, and exceptions inside are printed without
                        // reaching onReceive.
                        try {
                            // this will get the existing instance, see above controller instantiation
                            M2SdkController controller = M2SdkController.getExistingInstance();
                            if( controller != null)
                                controller.onConnectivityChanged();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            }
        }

        else if (action.equalsIgnoreCase("com.pelmelix.sdk.ControlAction")) {
            // Control commands act only when both extras are present and the package extra equals
            // this app's package name; an unrecognised command does nothing.
            String packageForAction = intent.getStringExtra("com.pelmelix.sdk.package_name");
            String command = intent.getStringExtra("com.pelmelix.sdk.action");

            if( packageForAction != null && command != null) {
                if (packageForAction.compareTo(context.getApplicationContext().getPackageName()) == 0) {
                    if (command.compareTo("exportDatabase") == 0) {
                        try {
                            // Copies the database into the app-specific external files directory
                            // and logs the returned name. Any exception, including a null external
                            // directory, is caught and logged.
                            String backupFileName = M2Sdk.copyDatabase(context.getExternalFilesDir(null).getPath());
                            logger.v(TAG, "Database Exported to " + backupFileName);
                        } catch (Exception e) {
                            logger.e(TAG, "Export Database", e);
                        }
                    } else if (command.compareTo("overwriteDatabase") == 0) {
                        // replaces the app database with a copy from the external files directory
                        File externalFile = context.getExternalFilesDir(null);
                        // Without an external files directory, the receiver returns without
                        // copying.
                        if( externalFile == null)
                            return;
                        String sourceDb = externalFile.getPath() + "/M2AppMonitorDB.sqlite";
                        // The destination is the folder holding the "appMonitor" database, and the
                        // file of that name is overwritten in place.
                        String destinationDb = context.getDatabasePath("appMonitor").getParent();

                        File sourceFile = new File(sourceDb);
                        File destinationFile = new File(destinationDb + "/appMonitor");
                        FileInputStream fromFile = null;
                        FileOutputStream toFile = null;
                        try {
                            fromFile = new FileInputStream(sourceFile);
                            toFile = new FileOutputStream(destinationFile);
                            // Copies in 1024-byte chunks until read reports no more data. If the
                            // source file is missing, FileNotFoundException is logged and nothing
                            // is written.
                            byte[] buffer = new byte[1024];
                            int length;
                            while ((length = fromFile.read(buffer)) > 0) {
                                toFile.write(buffer, 0, length);
                            }
                            logger.v(TAG, "Overwrote Database From: " + destinationDb);
                        } catch (FileNotFoundException e) {
                            logger.e(TAG, "Overwrite Database", e);
                        } catch (IOException e) {
                            logger.e(TAG, "Overwrite Database", e);
                        } finally {
                            // Each stream is closed in its own try, so a failure closing the
                            // source still lets the destination close.
                            if (fromFile != null)
                                try {
                                    fromFile.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            if (toFile != null)
                                try {
                                    toFile.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                        }
                    } else if (command.compareTo("enableLogging") == 0) {
                        // Each setting is applied only when its extra is present, so one command
                        // can change a single setting and leave the others alone.
                        if (intent.hasExtra(EXTRA_ENABLE_CONSOLE_LOGGING)) {
                            boolean enable = intent.getBooleanExtra(EXTRA_ENABLE_CONSOLE_LOGGING, false);
                            M2SdkLogger.setConsoleLoggingEnabled(context, enable);
                        }
                        if (intent.hasExtra(EXTRA_CONSOLE_LOGGING_LEVEL)) {
                            int level = intent.getIntExtra(EXTRA_CONSOLE_LOGGING_LEVEL, 0);
                            M2SdkLogger.setConsoleLoggingLevel(context, level);
                        }
                        if (intent.hasExtra(EXTRA_MAX_LOG_FILE_SIZE)) {
                            // The 1024 * 1024 byte default applies only when the extra exists but
                            // does not hold a long.
                            long size = intent.getLongExtra(EXTRA_MAX_LOG_FILE_SIZE, 1024 * 1024 * 1);
                            M2SdkLogger.setMaxLogFileSize(context, size);
                        }
                    } else if (command.compareTo("broadcastStats") == 0) {
                        // defaults to current date
                        long reportDateMillis = intent.getLongExtra("com.pelmelix.m2appinsight.sdk.reportDate", Calendar.getInstance().getTimeInMillis());
                        int reportDateHour = intent.getIntExtra("com.pelmelix.m2appinsight.sdk.reportDate.hour", -1); // hourly stats to broadcast, or daily whole

                        // A given hour replaces only HOUR_OF_DAY of the report date. For example,
                        // hour 14 on a date read at 09:30 gives 14:30 on that day.
                        Calendar reportDateCalendarized = Calendar.getInstance();
                        reportDateCalendarized.setTimeInMillis(reportDateMillis);

                        if (reportDateHour != -1){
                            reportDateCalendarized.set(Calendar.HOUR_OF_DAY, reportDateHour);
                        }

                        // -1 selects the daily broadcast, and any other value selects the hourly
                        // one.
                        if (reportDateHour != -1) {
                            // hour 0-23
                            MonitoringStats.getInstance(context).broadcastStatsHourly(reportDateCalendarized.getTime());
                        } else {
                            // normal daily broadcast
                            MonitoringStats.getInstance(context).broadcastStatsDaily(reportDateCalendarized.getTime());
                        }
                    }
                }
            }
        }

        // screen on
        else if (action.equalsIgnoreCase("android.intent.action.SCREEN_ON")) {
            // Screen on and screen off events are only logged.
            logger.d(TAG, "SCREEN ON");
        }

        // screen off event
        else if (action.equalsIgnoreCase("android.intent.action.SCREEN_OFF")) {
            logger.d(TAG, "SCREEN OFF");
        }

        // event to tell SDK to print logs info
        else if (action.equalsIgnoreCase(ACTION_PRINT_LOGS_INFO)) {
            // The logger commands below act on the SDK log files through static M2SdkLogger calls
            // with the receiving context.
            M2SdkLogger.printLogsInfo(context);
        }

        // event to tell SDK to export logs
        else if (action.equalsIgnoreCase(ACTION_EXPORT_LOGS)) {
            M2SdkLogger.exportLogs(context);
        }

        // event to tell SDK to print debug info
        else if (action.equalsIgnoreCase(ACTION_PRINT_DEBUG_INFO)) {
            // Debug output is printed through M2AppInsightInterface rather than the logger.
            M2AppInsightInterface.printDebug();
        }

        // action to output DB stats
        else if (action.equalsIgnoreCase("com.pelmelix.sdk.status.action.OUTPUT_DATABASE_STATS")) {
            DatabaseStatsOutput.outputDatabaseStats(context);
        }

        else if (action.equalsIgnoreCase(ACTION_CHECK_RUNNING)) {
            logger.v(TAG, "ACTION_CHECK_RUNNING");
            // Check-running requests are handed to StatsScheduler. Like every branch here, they
            // are reached only with a set-up controller.
            StatsScheduler.checkRunning(context);
        }
    }

}
