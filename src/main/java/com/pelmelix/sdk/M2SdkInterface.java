package com.pelmelix.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.net.Network;

import com.pelmelix.sdk.core.M2SdkController;
import com.pelmelix.sdk.data.DataExporter;
import com.pelmelix.sdk.data.DataStore;
import com.pelmelix.sdk.data.LocationLogQuery;
import com.pelmelix.sdk.events.TestBaseEvent;
import com.pelmelix.sdk.events.TestErrorEvent;
import com.pelmelix.sdk.state.ConnectionState;
import com.pelmelix.sdk.utility.LocationProvider;
import com.pelmelix.sdk.utility.M2SdkLogger;
import com.pelmelix.sdk.utility.MobileSignalInfoFiller;
import com.pelmelix.sdk.utility.MonitoringStats;
import com.pelmelix.sdk.utility.NetworkDiagnosticTestRunner;
import com.pelmelix.sdk.utility.TestStatusManager;
import com.pelmelix.sdk.vo.DeviceBatteryInfo;
import com.pelmelix.sdk.vo.LocationEx;
import com.pelmelix.sdk.vo.MobileNetworkSignalInfo;
import com.pelmelix.sdk.vo.NetworkDiagnosticTestConfig;
import com.pelmelix.sdk.vo.NetworkDiagnosticTestResults;
import com.pelmelix.sdk.vo.NoNetworkSignalInfo;
import com.pelmelix.sdk.vo.WifiNetworkInfo;
import com.pelmelix.sdk.vo.device.DeviceInfo;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

/**
 * Interface class between the SDK and the user of the SDK
 * <p>
 * This class contains static methods that provide data, manage data, and query data
 */

@SuppressWarnings("unused")
public class M2SdkInterface {

    private static final String TAG = M2SdkInterface.class.getSimpleName();
    private static M2SdkLogger logger = M2SdkLogger.getLogger();

    /**
     * Helper function to get the oldest date when data collection first started using the SDK
     *
     * @return The epoch of when data collection first started using the SDK
     */
    public static long getEarliestRunDate() {
        return DataStore.getInstance().getEarliestRunDate();
    }

    /**
     * Get an instance of the current battery state of the device
     *
     * @return The device battery info instance
     */
    public static DeviceBatteryInfo getDeviceBatteryInfo() {
        return ConnectionState.getInstance().deviceBatteryInfo;
    }

    /**
     * Get device information
     *
     * @return A DeviceInfo instance containing the device information
     */
    public static DeviceInfo getDeviceInfo() {
        return DataStore.getInstance().getDeviceInfo();
    }

    /**
     * Get the list of all exportable Table names
     *
     * @return A list of table names
     */
    public static List<String> getExportableTableNames() {
        return DataExporter.getExportableTableNames();
    }

    /**
     * Export raw data into a single zipped file
     *
     * @param queryFrom    The start time to get the data from
     * @param queryTo      The end time to get the data from
     * @param tableNames   A list of tables to export
     * @return The zipped file
     */
    public static File exportRawDataToZipFile(long queryFrom, long queryTo, List<String> tableNames) {
        return new DataExporter().exportRawDataToZipFile(queryFrom, queryTo, tableNames);
    }

    /**
     * Gets location log entries from database between the start and end time given
     *
     * @param startTime Start time to get location data
     * @param endTime   End time to get data
     * @return A list of locationEx instances
     */
    public static ArrayList<LocationEx> getLocationLogs(Calendar startTime, Calendar endTime) {
        LocationLogQuery locationLogQuery = new LocationLogQuery(DataStore.getInstance());
        // Both calendars must be non-null; they are passed on as epoch milliseconds.
        return locationLogQuery.getLocationLogs(startTime.getTimeInMillis(), endTime.getTimeInMillis());
    }

    /**
     * Queries the mobile signal info entries from database
     *
     * @param fromTimeStamp The time stamp to query the data from
     * @param toTimeStamp   The time stamp to query the data to
     * @return A list of MobileNetworkSignalInfo instances
     */

    public static ArrayList<MobileNetworkSignalInfo> getMobileSignalEntries(long fromTimeStamp, long toTimeStamp) {
        return DataStore.getInstance().getMobileSignalEntries(fromTimeStamp, toTimeStamp);
    }

    /**
     * Queries the mobile signal info entries from database and also points that do not contain signal data
     *
     * @param bottomLat The minimum latitude value
     * @param bottomLng The minimum longitude value
     * @param topLat    The maximum latitude value
     * @param topLng    The maximum longitude value
     * @param signalBad The bad cellular signal strength threshold
     * @param timeFrame One of TIMEFRAME_ constants defining the time frame to query data for
     * @param fromTime  If the timeframe is from a custom range, this defines the from timestamp
     * @param endTime   If the timeframe is from a custom range, this defines the end timestamp
     * @return A list of MobileNetworkSignalInfo instances
     */
    public static ArrayList<MobileNetworkSignalInfo> getMobileSignalInfoEntries(float bottomLat,
                                                                                float bottomLng, float topLat, float topLng, String signalBad,
                                                                                Integer timeFrame, Long fromTime, Long endTime) {
        return DataStore.getInstance().getMobileSignalInfoEntries(bottomLat, bottomLng, topLat, topLng,
                signalBad, timeFrame, fromTime, endTime);
    }

    /**
     * Gets all network diagnostic test results in a timeframe
     *
     * @param timeFrom Timeframe to show results from
     * @param timeTo   Timeframe to show results to
     * @param testType Type of test to show result
     * @param trigger  Test trigger to get
     * @return A list of NetworkDiagnosticTestResults instances
     */
    public static List<NetworkDiagnosticTestResults> getNetworkDiagnosticTestResults(
            long timeFrom, long timeTo,
            Integer testType, Integer trigger) {
        return DataStore.getInstance().getNetworkDiagnosticTestResults(timeFrom, timeTo,
                testType, trigger, null
        );
    }

    /**
     * Queries no signal info entries from the database
     *
     * @param fromTimeStamp The time stamp to query the data from
     * @param toTimeStamp   The time stamp to query the data to
     * @return A list of NoNetworkSignalInfo instances
     */
    public static ArrayList<NoNetworkSignalInfo> getNoSignalEntries(long fromTimeStamp, long toTimeStamp) {
        return DataStore.getInstance().getNoSignalEntries(fromTimeStamp, toTimeStamp);
    }

    /**
     * Get Wi-Fi networks info from the database
     *
     * @return The list of WifiNetworkInfo instances
     */
    public static List<WifiNetworkInfo> getWifiNetworkInfo() {
        return DataStore.getInstance().getWifiNetworkInfo(null, false);
    }

    /**
     * Check to see if the SDK initial setup is complete
     *
     * @return true if the initial app setup is complete
     */
    public static boolean isInitialSetupComplete() {
        // Any exception from the controller is printed and reported as false, so a failure looks
        // the same as an unfinished setup.
        try {
            return M2SdkController.getInstance().isInitialSetupComplete();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Helper method to print debug statements
     */
    public static void printDebug() {
        Context context = M2SdkController.getContext();
        final SharedPreferences monitoringStats = context.getSharedPreferences("MonitoringStats", Context.MODE_PRIVATE);
        // Report keys are kept as one space-separated string; an empty value means none are
        // stored.
        String keys = monitoringStats.getString("MONITORING_STATS_REPORT_KEYS", "");
        if (!keys.equalsIgnoreCase("")) {

            // Splitting "a b" gives ["a", "b"]. A double space yields an empty key, which finds no
            // count and logs 0.
            ArrayList<String> reportKeysList = new
                    ArrayList<>(Arrays.asList(keys.split(" ")));

            for (int id = 0; id < reportKeysList.size(); id++) {
                String key = reportKeysList.get(id);
                // The stored count's key is the report key with the event constant appended; a
                // missing entry reads as 0.
                int cycles = monitoringStats.getInt(key + MonitoringStats.MonitoringEvent.SERVICE_MONITORING_DATA_COLLECTION_CYCLES, 0);
                logger.v(TAG, "Data Collection Cycles", "Key: " + key + " - Cycles: " + cycles);
            }
        }
        // hh is the 12-hour clock, so the a marker is needed to tell morning from afternoon;
        // Locale.US fixes its text.
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss a", Locale.US);
        File filesDir = context.getFilesDir();
        // listFiles returns null when the path is not a readable directory, hence the null checks
        // below.
        File[] fileArray = filesDir.listFiles();
        logger.v(TAG, "Local File", filesDir.getPath());
        if (fileArray != null) {
            for (File file : fileArray) {
                logger.v(TAG, "Local File", file.getName() + ", " + file.length() + ", " + sdf.format(file.lastModified()));
            }
        }
        // getDataDir needs API 24. databases and shared_prefs are where Android keeps SQLite and
        // SharedPreferences files.
        File dataDir = new File(context.getDataDir(), "databases");
        File[] dataFileArray = dataDir.listFiles();
        logger.v(TAG, "Local File", dataDir.getPath());
        if (dataFileArray != null) {
            for (File file : dataFileArray) {
                logger.v(TAG, "Local File", file.getName() + ", " + file.length() + ", " + sdf.format(file.lastModified()));
            }
        }
        File sharedPrefDir = new File(context.getDataDir(), "shared_prefs");
        File[] prefFileArray = sharedPrefDir.listFiles();
        logger.v(TAG, "Local File", sharedPrefDir.getPath());
        if (prefFileArray != null) {
            for (File file : prefFileArray) {
                logger.v(TAG, "Local File", file.getName() + ", " + file.length() + ", " + sdf.format(file.lastModified()));
            }
        }

        ArrayList<LocationEx> locArray = LocationProvider.getInstance().getLocations();

        logger.v(TAG, "Location points", Integer.toString(locArray.size()));
    }

    /**
     * Uses the caller's context, unlike the neighbouring methods, which take the controller's.
     */
    public static NetworkDiagnosticTestConfig getCurrentRunningTestConfiguration(Context context) {
        return NetworkDiagnosticTestRunner.getInstance(context).getCurrentRunningTestConfiguration();
    }

    /**
     * If a test is running, this call will return an NDT object representing that test
     *
     * @return The current NDT object
     */
    public static NetworkDiagnosticTestResults getCurrentNDTTestObject() {
        return NetworkDiagnosticTestRunner
                .getInstance(M2SdkController.getContext()).getCurrentNDTTestObject();
    }

    /**
     * Returns the runner's last event, which may be any TestBaseEvent subclass.
     */
    public static TestBaseEvent getLastNDTEvent() {
        return NetworkDiagnosticTestRunner
                .getInstance(M2SdkController.getContext()).getLastNDTEvent();
    }

    /**
     * Updates location object in running test
     *
     * @param testId Test Id
     * @param location Valid location object
     */
    public static void updateNDTObjectLocation(long testId, Location location) {
        NetworkDiagnosticTestRunner
                .getInstance(M2SdkController.getContext()).updateNDTObjectLocation(testId, location);
    }

    /**
     * Returns the runner's test id, or -1 when the test is refused. A refusal is posted as a
     * TestErrorEvent on the default EventBus. config must be non-null on both paths.
     */
    public static long runManualThroughputTest(Context context,
                                               NetworkDiagnosticTestConfig config,
                                               Location location, Network network) {
        TestStatusManager statusManager = TestStatusManager.getInstance();
        // Location is checked first, so a null location is reported as such even while a test is
        // running.
        if (location != null && !statusManager.isTestRunning()) {
            logger.d("Throughput", "Run manual test");
            MobileSignalInfoFiller mobileSignalInfoFiller = MobileSignalInfoFiller.getInstance(context);
            // Only testType and maxDataSize are copied from the caller's config into the one
            // actually run.
            NetworkDiagnosticTestConfig networkDiagnosticTestConfig
                    = new NetworkDiagnosticTestConfig(config.testType, config.maxDataSize);

            MobileNetworkSignalInfo mobileSignalInfo = mobileSignalInfoFiller.getMobileSignalInfo(null,
                    true,
                    false);

            return NetworkDiagnosticTestRunner.getInstance(context).runTest(networkDiagnosticTestConfig,
                    mobileSignalInfo, location, network);
        } else {
            TestErrorEvent errorEvent;
            if (location == null) {
                logger.d("Throughput", "Test location is null, do not run manual test");
                // The two refusals differ only in the fourth argument (0 here, 1 below) and the
                // message; the trigger comes from the caller's config.
                errorEvent = new TestErrorEvent(-1, System.currentTimeMillis(),
                        -1, 0, "Location null", -1, -1, config.getTrigger());

            } else {
                logger.d("Throughput", "Test already in progress, do not run manual test");
                errorEvent = new TestErrorEvent(-1, System.currentTimeMillis(),
                        -1, 1, "Test is already running", -1, -1, config.getTrigger());
            }
            EventBus.getDefault().post(errorEvent);
            return -1;
        }
    }

    /**
     * Single result by id; the other overload with this name returns a list for a time range.
     */
    public static NetworkDiagnosticTestResults getNetworkDiagnosticTestResults(long selectedTestId) {
        return DataStore.getInstance().getNetworkDiagnosticTestResult(selectedTestId);
    }

    /**
     * The upload flag is passed to the store unchanged.
     */
    public static int checkEarliestRunDate(boolean upload) {
        return DataStore.getInstance().checkEarliestRunDate(upload);
    }

    public static int checkLatestRunDate(boolean upload){
        return DataStore.getInstance().checkLatestRunDate(upload);
    }
}
