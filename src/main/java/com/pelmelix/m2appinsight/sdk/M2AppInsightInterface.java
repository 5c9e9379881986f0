package com.pelmelix.m2appinsight.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.pelmelix.m2appinsight.sdk.controller.DataController;
import com.pelmelix.m2appinsight.sdk.database.Database;
import com.pelmelix.m2appinsight.sdk.database.ReportData;
import com.pelmelix.m2appinsight.sdk.state.MonitorState;
import com.pelmelix.m2appinsight.sdk.util.AppUpdateBatch;
import com.pelmelix.m2appinsight.sdk.util.EventLogger;
import com.pelmelix.m2appinsight.sdk.util.LocationProvider;
import com.pelmelix.m2appinsight.sdk.util.Logger;
import com.pelmelix.m2appinsight.sdk.vo.AppStorageItemVO;
import com.pelmelix.m2appinsight.sdk.vo.ApplicationLogData;
import com.pelmelix.m2appinsight.sdk.vo.AppNotification;
import com.pelmelix.sdk.vo.DeviceBatteryInfo;
import com.pelmelix.m2appinsight.sdk.vo.MetricChartData;
import com.pelmelix.m2appinsight.sdk.vo.MobileNetworkSignalInfo;
import com.pelmelix.m2appinsight.sdk.vo.ReportApplicationListItemVO;
import com.pelmelix.m2appinsight.sdk.vo.WifiNetworkInfo;
import com.pelmelix.m2appinsight.sdk.vo.database.AppItem;
import com.pelmelix.m2appinsight.sdk.vo.database.AppLogEntry;
import com.pelmelix.m2appinsight.sdk.vo.database.ApplicationDataVO;
import com.pelmelix.m2appinsight.sdk.vo.database.DeviceSettings;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Static entry point over Database, ReportData, MonitorState and DataController. Int codes for
 * metrics and sort orders are turned into database column expressions by the private tables at the
 * end of the class, and an unknown code yields null, -1, false or no action instead of a query.
 */
public class M2AppInsightInterface {

    static final String TAG = "M2AppInsightInterface";

    static Logger logger = Logger.getInstance();

    /**
     * Get the applications running in the background
     * @return ArrayList of the applications
     */
    public static ArrayList<ApplicationDataVO> getBackgroundAppsList(){
        // Returns the very list object held by MonitorState, not a copy, so changes made by the
        // caller are seen by MonitorState as well.
        return MonitorState.getInstance().backgroundApps;
    }

    /**
     * Get all the background applications
     * @return ArrayList of the applications
     */
    public static ArrayList<ApplicationDataVO> getAllBackgroundAppsList(){
        // Like getBackgroundAppsList, this hands out the MonitorState field itself.
        return MonitorState.getInstance().allBackgroundApps;
    }

    /**
     * Get a list of all the Apps
     * @param sort The sorted value
     * @return ArrayList of the sorted applications
     */
    public static ArrayList<ApplicationDataVO> getSortedApplicationList(int sort){
        // Returns null, not an empty list, when the sort code is not in getDatabaseSortString, so
        // callers must check for null.
        String sortString = getDatabaseSortString(sort);
        if(sortString != null) {
            ArrayList<ApplicationDataVO> applicationDataVOS = new ArrayList<>();
            List<AppItem> appItems = Database.getInstance().getApplications(sortString);
            // The items are copied into a new list typed as ApplicationDataVO, so adding to the
            // result leaves the list from Database untouched.
            for(AppItem item : appItems){
                applicationDataVOS.add(item);
            }
            return applicationDataVOS;
        }
        return null;
    }

    /**
     * Get all the applications
     * @return List of all the applications
     */
    public static List<AppItem> getAllApplications(int sort){
        // An unknown sort code gives null without querying the database.
        String sortString = getDatabaseSortString(sort);
        if(sortString != null) {
            return Database.getInstance().getApplications(sortString);
        }
        return null;
    }

    /**
     * Get a list of all the applications
     * @param sort The sorted value
     * @return List of the sorted apps
     */
    public static List<AppItem> getAllApplications(String sort){
        // The string goes straight to Database as the sort expression, so it should be one of the
        // column expressions getDatabaseSortString produces.
        return Database.getInstance().getApplications(sort);
    }

    /**
     * Update the Opt Out entry
     * @param appId The app ID
     * @param excluded If the app is excluded
     * @param excludedPermanent If the app is permanently excluded
     * @return The number of rows that are affected
     */
    public static int updateOptOuts(int appId, boolean excluded, boolean excludedPermanent){
        return Database.getInstance().updateOptOuts(appId, excluded, excludedPermanent);
    }

    /**
     * Get the device info
     * @return The DeviceSettings of the device info
     */
    public static DeviceSettings getDeviceInfo(){
        return Database.getInstance().getDeviceInfo();
    }

    /**
     * Update the Application entry
     * @param appItem Application item
     * @return Rows affected
     */
    public static int updateApplication(AppItem appItem){
        return Database.getInstance().updateApplication(appItem);
    }

    /**
     * Get the application entry
     * @param appId The application ID
     * @return The Application data
     */
    public static AppItem getApplication(int appId){
        return Database.getInstance().getApplication(appId);
    }

    /**
     * Reset the red notification flags
     */
    public static void resetViewedNotifications(){
        Database.getInstance().resetViewedNotifications();
    }

    /**
     * Count the flags of all the apps
     * @param flag The flag type
     * @return The number of entries
     */
    public static int countFlags(int flag){
        return Database.getInstance().countFlags(flag);
    }

    /**
     * Count all the excluded apps
     * @return The number of excluded entries
     */
    public static int countExcludedApps(){
        return Database.getInstance().countExcludedApps();
    }

    /**
     * Count the notifications of the metric
     * @param metric The metric
     * @return The number of entries
     */
    public static int getAppNotificationsCountOfMetric(int metric){
        // -1 marks an unknown metric code, so it cannot be confused with a real count of zero.
        String metricString = getDatabaseMetricString(metric);
        if(metricString != null) {
            return Database.getInstance().countAppNotificationsOfMetric(metricString);
        }
        return -1;
    }

    /**
     * Set a red application as a notification
     * @param packageName The app package name
     * @param sort The sort value
     * @param metricCol The metric column
     * @param metricValue The metric value
     */
    public static void setRedMetricFlags(String packageName, int sort, String metricCol, String metricValue){
        Database.getInstance().setRedMetricFlags(packageName, sort, metricCol, metricValue);
    }

    /**
     * Get the count of all the red flags of the metric
     * @param metric The metric
     * @return The number of red flags
     */
    public static int getRedAppCountByMetric(String metric){
        return Database.getInstance().getRedAppCountByMetric(metric);
    }

    /**
     * Get the application UID of the flag type
     * @param sort The sort method
     * @return The UID of the app
     */
    public static int getApplicationUIDByFlagType(int sort){
        return Database.getInstance().getApplicationUIDByFlagType(sort);
    }

    /**
     * Get the application UID of the sort
     * @param metric The metric
     * @param metricValue The metric Value
     * @return The UID of the app
     */
    public static int getApplicationUIDByFlagType(int metric, int metricValue){
        return Database.getInstance().getApplicationUIDByFlagTypeAndValue(metric, metricValue);
    }

    /**
     * Get the exclude info
     * @param uid The UID of the app
     * @return The exclude value
     */
    public static int getExcluded(String uid){
        return Database.getInstance().getExcluded(uid);
    }

    /**
     * Update the App category
     * @param uid The UID of the app
     * @param category The category that it falls in
     */
    public static void updateAppCategory(int uid, int category){
        Database.getInstance().updateAppCategory(uid, category);
    }

    /**
     * Get all the applications in the category sorted by rank
     * @param category The category
     * @return A list of all the applications in that category
     */
    public static List<AppItem> getCategoryRankApplications(int category){
        return Database.getInstance().getCategoryRankApplications(category);
    }

    /**
     * Set the application as excluded
     * @param uid The UID of the app
     * @param excluded If the app is excluded
     */
    public static void setExcluded(String uid, int excluded){
        Database.getInstance().setExcluded(uid, excluded);
    }

    /**
     * Get an app's metric notification check
     * @param metric The metric
     * @param uid The UID
     * @return If the notification is valid
     */
    public static boolean getAppMetricNotificationFlag(int metric, int uid){
        String metricStr = getDatabaseMetricString(metric);
        if(metricStr != null) {
            // The flag column is the metric name with a "bool_" prefix, e.g. METRIC_CPU reads
            // "bool_cpu".
            String column = "bool_" + metricStr;
            return Database.getInstance().getAppMetricNotificationFlag(column, uid);
        }
        // An unknown metric reports false without touching the database.
        return false;
    }

    /**
     * Get an app's metric notification check
     * @param column The metric
     * @param uid The UID
     * @return If the notification is valid
     */
    public static boolean getAppMetricNotificationFlag(String column, int uid){
        // The column name is used as given, so it must already carry the "bool_" prefix.
        return Database.getInstance().getAppMetricNotificationFlag(column, uid);
    }

    /**
     * Update an app's metric notification check
     * @param metric The metric
     * @param uid The UID
     */
    public static void updateAppMetricNotificationFlag(int metric, int uid, int val){
        String metricStr = getDatabaseMetricString(metric);
        if(metricStr != null) {
            // The same "bool_" naming as getAppMetricNotificationFlag. An unknown metric code
            // means nothing is written and no error is raised.
            String column = "bool_" + metricStr;
            Database.getInstance().updateAppMetricNotificationFlag(column, uid, val);
        }
    }

    /**
     * Update an app's metric notification check
     * @param column The metric
     * @param uid The UID
     */
    public static void updateAppMetricNotificationFlag(String column, int uid, int val){
        Database.getInstance().updateAppMetricNotificationFlag(column, uid, val);
    }

    /**
     * Count how many apps have entries
     * @return The number of apps
     */
    public static int countApplications(){
        return Database.getInstance().countApplications();
    }

    /**
     * Count the number of unused apps
     * @return The number of unused apps
     */
    public static int countUnusedApplications(){
        return Database.getInstance().countUnusedApplications();
    }

    /**
     * Collect the logs between the two Unix timestamps
     * @param startTime Starting time
     * @param endTime Ending time
     * @return The number of entries
     */
    public static int countLogEntriesInTimeFrame(Long startTime, Long endTime){
        return Database.getInstance().countLogEntriesInTimeFrame(startTime, endTime);
    }

    /**
     * Get the notification history of the application
     * @param uid The UID of the app
     * @return The notification history
     */
    public static ArrayList<AppNotification> getAppNotifications(int uid){
        return Database.getInstance().getAppNotifications(uid);
    }

    /**
     * Get the latest notification of the application
     * @param uid The UID of the app
     * @return The latest notification
     */
    public static AppNotification getNotificationAppItemVO(int uid){
        return Database.getInstance().getLatestAppNotification(uid);
    }

    /**
     * Get the last weeks foreground data
     * @param uid The UID of the app
     * @return The last weeks data
     */
    public static double getLastWeeksData(int uid){
        return Database.getInstance().getLastWeeksData(uid);
    }

    /**
     * Get the last weeks background data
     * @param uid The UID of the app
     * @return The last weeks data
     */
    public static double getLastWeeksBackData(int uid){
        return Database.getInstance().getLastWeeksBackData(uid);
    }

    /**
     * Get the last weeks wifi data
     * @param uid The UID of the app
     * @return The last weeks data
     */
    public static double getLastWeeksWifiData(int uid){
        return Database.getInstance().getLastWeeksWifiData(uid);
    }

    /**
     * Get the last weeks mobile data
     * @param uid The UID of the app
     * @return The last weeks data
     */
    public static double getLastWeeksMobileData(int uid){
        return Database.getInstance().getLastWeeksMobileData(uid);
    }

    /**
     * Get the specified permission flag
     * @param permission The app's permission
     * @return The permission flag
     */
    public static boolean checkPermissionFlag(String permission){
        return Database.getInstance().checkPermissionFlag(permission);
    }

    /**
     * Get the earliest run date
     * @return The earliest run date
     */
    public static long getEarliestRunDate(){
        return Database.getInstance().getEarliestRunDate();
    }

    /**
     * Check the earliest run date
     * @param isDescending Sort direction
     * @return The earliest run date
     */
    public static int checkEarliestRunDate(boolean isDescending){
        return Database.getInstance().checkEarliestRunDate(isDescending);
    }

    /**
     * Check the latest run date
     * @param isDescending Sort direction
     * @return The latest run date
     */
    public static int checkLatestRunDate(boolean isDescending){
        return Database.getInstance().checkLatestRunDate(isDescending);
    }

    /**
     * Count the unused apps
     * @return The number of unused apps
     */
    public static int countUnusedApps(){
        return Database.getInstance().countUnusedApps();
    }

    public static Double getDataUsage(int usage, Long range){
        return ReportData.getInstance().getDataUsage(usage, range);
    }

    public static Double getBatteryUsage(int usage, Long range){
        return ReportData.getInstance().getBatteryUsage(usage, range);
    }

    /**
     * Get data chart entries
     * @param uid The application UID
     * @param metric The metric
     * @return An array of all the entries
     */
    public static ArrayList<MetricChartData> getMetricChartData(int uid, int metric){
        // An unknown chart code returns null rather than an empty list.
        String metricString = getDatabaseChartDataString(metric);
        if(metricString != null) {
            return ReportData.getInstance().getMetricChartData(uid, metricString);
        }
        return null;
    }

    public static ArrayList<ReportApplicationListItemVO> getTempAppList(String flag, boolean isFiltered, boolean isBackgroundFiltered){
        return ReportData.getInstance().getTempAppList(flag, isFiltered, isBackgroundFiltered);
    }

    /**
     * Count amount of entries are available for logging
     * @param startTime The earliest log
     * @param endTime The Latest log
     * @return Count of the logs
     */
    public static int getLogTransmitEntriesCount(Long startTime, Long endTime){
        return Database.getInstance().getLogTransmitEntriesCount(startTime, endTime);
    }

    public static List<AppLogEntry> getLogEntries(Long startTime, Long endTime){
        return Database.getInstance().getLogEntries(startTime, endTime);
    }

    /**
     * Get the app log data in the time range; on API 23 and above the foreground run time
     * and data usage are taken from separate queries
     */
    public static ArrayList<ApplicationLogData> getAppData(Long startTime, Long endTime, ArrayList<ApplicationDataVO> list, boolean isBackgroundFiltered){
        Database db = Database.getInstance();
        // From API 23 the foreground run time and data usage replace the values from getAppData.
        // Below that, the getAppData result is returned unchanged.
        if (Build.VERSION.SDK_INT >= 23) {
            // Despite their names, databackdata holds the foreground run times and foregrounddata
            // holds the data usages. Both are keyed by applicationId.
            HashMap<Long, ApplicationLogData> databackdata = db.getForegroundRunTimes(startTime, endTime);
            HashMap<Long, ApplicationLogData> foregrounddata = db.getDataUsages(startTime, endTime);
            ArrayList<ApplicationLogData> logdata = Database.getInstance().getAppData(startTime, endTime, list, isBackgroundFiltered);
            for (ApplicationLogData log : logdata) {
                // An app with no entry in the run time query keeps the run time that getAppData
                // gave it.
                if (databackdata.get(log.applicationId) != null) {
                    log.totalForegroundRunTime = databackdata.get(log.applicationId).totalForegroundRunTime;
                }
                if (foregrounddata.get(log.applicationId) != null) {
                    log.totalMobileBackgroundDataUsage = foregrounddata.get(log.applicationId).totalMobileBackgroundDataUsage;
                    log.totalMobileDataUsage = foregrounddata.get(log.applicationId).totalMobileDataUsage;
                    log.totalWifiBackgroundDataUsage = foregrounddata.get(log.applicationId).totalWifiBackgroundDataUsage;
                    log.totalWifiDataUsage = foregrounddata.get(log.applicationId).totalWifiDataUsage;
                    // The totals are rebuilt from the copied parts so they stay consistent, e.g.
                    // mobile 120 plus wifi 80 gives totalDataUsage 200.
                    log.totalDataUsage = log.totalMobileDataUsage + log.totalWifiDataUsage;
                    log.totalBackgroundDataUsage = log.totalMobileBackgroundDataUsage + log.totalWifiBackgroundDataUsage;
                }
            }

            return logdata;
        } else {
            return Database.getInstance().getAppData(startTime, endTime, list, isBackgroundFiltered);
        }
    }
    /**
     * Get the mobile signal entries within the range
     * @param startLat The start latitude bound
     * @param endLat The end latitude bound
     * @param startLon The start longitude bound
     * @param endLon The end longitude bound
     * @return A list of the mobile signal entries
     */
    public static ArrayList<MobileNetworkSignalInfo> getMobileSignalInfoEntries(float startLat, float endLat,
                                                                                float startLon, float endLon,
                                                                                String network, Integer limit,
                                                                                Long startTime, Long endTime){
        return Database.getInstance().getMobileSignalInfoEntries(startLat, endLat, startLon, endLon, network, limit, startTime, endTime);
    }

    /**
     * Get the mobile signal entries, at most 3000
     * @return A list of the mobile signal entries
     */
    public static ArrayList<MobileNetworkSignalInfo> getMobileSignalEntries(){
        // The number of entries returned is limited to 3000, and the two remaining criteria are
        // left null.
        return Database.getInstance().getLimitedMobileSignalEntries(3000, null, null);
    }

    /**
     * Get the mobile signal entries between the two times
     * @param endTime The earliest time
     * @param startTime The latest time
     * @return A list of mobile signal entries
     */
    public static ArrayList<MobileNetworkSignalInfo> getMobileSignalEntries(long endTime, long startTime){
        // The end time comes first in the parameter list and is passed on in the same order.
        ArrayList<MobileNetworkSignalInfo> mobileSignalInfos = new ArrayList<>();
        return Database.getInstance().getMobileSignalEntries(endTime, startTime);
    }

    /**
     * Get the entries without signal between the two times
     * @param endTime The earliest time
     * @param startTime The latest time
     * @return A list of mobile signal entries
     */
    public static ArrayList<MobileNetworkSignalInfo> getNoSignalEntries(long endTime, long startTime){
        return Database.getInstance().getNoSignalEntries(endTime, startTime);
    }

    /**
     * Get the wifi network entries
     * @return A list of wifi network entries
     */
    public static ArrayList<WifiNetworkInfo> getWifiNetworkInfo(){
        return Database.getInstance().getWifiNetworkInfo(null);
    }

    /**
     * Get the last active battery data
     * @return The last active battery data
     */
    public static DeviceBatteryInfo getDeviceBatteryInfo(){
        return MonitorState.getInstance().deviceBatteryInfo;
    }

    /**
     * Get if the initial setup is completed
     * @return The boolean flag
     */
    public static boolean isInitialSetupComplete(){
        // Any exception from DataController counts as setup not complete, so callers never see the
        // failure.
        try {
            return DataController.getInstance().isInitialSetupComplete();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Get the storage for the selected list of apps
     * @param apps Package names of the apps to check
     * @return An array of the storage of each app
     */
    public static ArrayList<AppStorageItemVO> getStorageDetails(ArrayList<String> apps) {
        return new AppUpdateBatch().getStorageDetails(apps, DataController.getContext());
    }

    /**
     * Log the data collection cycles, the local files and the number of location points
     */
    public static void printDebug() {
        // The "MonitoringStats" preferences store a space-separated list of report keys, and each
        // key has its cycle count stored under the key plus a service event suffix.
        SharedPreferences preferences = DataController.getContext().getSharedPreferences("MonitoringStats", Context.MODE_PRIVATE);
        String monitorStatsKeys = preferences.getString("MONITORING_STATS_REPORT_KEYS", "");
        // An empty key list skips the cycle log. Without this check, splitting "" would yield one
        // empty key.
        if (!monitorStatsKeys.equalsIgnoreCase("")) {
            ArrayList<String> keys = new ArrayList<>(Arrays.asList(monitorStatsKeys.split(" ")));

            for (int i = 0; i < keys.size(); i++) {
                String key = keys.get(i);
                // A key with no stored count logs 0 cycles.
                long cycles = preferences.getInt(key + EventLogger.ServiceEvent.SERVICE_MONITORING_DATA_COLLECTION_CYCLES, 0);

                logger.log(TAG, "Data Collection Cycles", "Key: " +  key + " - Cycles: " + cycles);
            }
        }

        // Locale.US keeps the AM/PM marker of this 12-hour format the same on every device.
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss a", Locale.US);

        File internalFiles = DataController.getContext().getFilesDir();
        File[] internalFilesList = internalFiles.listFiles();
        logger.log(TAG, "Local File", internalFiles.getPath());

        // listFiles returns null when the directory is missing or unreadable, so each listing is
        // guarded.
        if (internalFilesList != null) {
            for (File file: internalFilesList) {
                logger.log(TAG, "Local File", file.getName() + ", " + file.length() + ", " + dateFormat.format(file.lastModified()));
            }
        }

        // The databases and shared_prefs directories are siblings of the files directory inside
        // the app's data directory.
        File dbFiles = new File(DataController.getContext().getFilesDir().getParentFile(), "databases");
        File[] dbFilesList = dbFiles.listFiles();
        logger.log(TAG, "Local File", dbFiles.getPath());

        if (dbFilesList != null) {
            for (File f: dbFilesList) {
                logger.log(TAG, "Local File", f.getName() + ", " + f.length() + ", " + dateFormat.format(f.lastModified()));

            }
        }

        File prefFiles = new File(DataController.getContext().getFilesDir().getParentFile(), "shared_prefs");
        File[] prefFilesList = prefFiles.listFiles();
        logger.log(TAG, "Local File", prefFiles.getPath());

        if (prefFilesList != null) {
            for (File f: prefFilesList) {
                logger.log(TAG, "Local File", f.getName() + ", " + f.length() + ", " + dateFormat.format(f.lastModified()));
            }
        }

        // Logs only how many location points the provider holds, not the points themselves.
        logger.log(TAG, "Location points", Integer.toString(LocationProvider.getInstance(DataController.getContext()).getLocationPoints().size()));
    }

    /**
     * Get the database's column String from the metric value
     * @param metric The metric
     * @return The database's column
     */
    private static String getDatabaseChartDataString(int metric) {
        // Maps a CHART_DATA code to a column expression for ReportData. Unknown codes return null.
        switch (metric) {
            case M2AppInsightConstants.CHART_DATA_FRONT_BATTERY: {
                return "battery";
            }
            case M2AppInsightConstants.CHART_DATA_BACKGROUND_BATTERY: {
                return "back_battery";
            }
            case M2AppInsightConstants.CHART_DATA_ALL_BATTERY: {
                // The sum is wrapped in parentheses so it can stand anywhere a single column
                // could.
                return "(battery + back_battery)";
            }
            case M2AppInsightConstants.CHART_DATA_CPU: {
                return "cpu";
            }
            case M2AppInsightConstants.CHART_DATA_DATA_USAGE: {
                return "data";
            }
            case M2AppInsightConstants.CHART_DATA_MEMORY: {
                return "memory";
            }
            default:
                return null;
        }
    }

    /**
     * Get the default value of the app metrics
     * @param metric The metric
     * @return The value
     */
    private static String getDatabaseMetricString(int metric) {
        // Maps a METRIC code to its base column name, which is also the suffix of its "bool_" flag
        // column.
        switch (metric) {
            case M2AppInsightConstants.METRIC_BATTERY: {
                return "battery";
            }
            case M2AppInsightConstants.METRIC_CPU: {
                return "cpu";
            }
            case M2AppInsightConstants.METRIC_DATA_USAGE: {
                return "data";
            }
            case M2AppInsightConstants.METRIC_MEMORY: {
                return "memory";
            }
            case M2AppInsightConstants.METRIC_STORAGE: {
                return "storage";
            }
            case M2AppInsightConstants.METRIC_ANALYTICS: {
                return "analytics";
            }
            case M2AppInsightConstants.METRIC_PERMISSIONS: {
                return "permissions";
            }
            case M2AppInsightConstants.METRIC_NOTIFICATION: {
                return "notification";
            }
            case M2AppInsightConstants.METRIC_CRASHES: {
                return "crashes";
            }
            // Java matches cases regardless of their order, so METRIC_UPDATE below still returns
            // "update" even though it comes after default.
            default: {
                return null;
            }
            case M2AppInsightConstants.METRIC_UPDATE: {
                return "update";
            }
        }
    }

    /**
     * Get the value of a sort type
     * @param sort The sort type
     * @return The String of the sort type
     */
    private static String getDatabaseSortString(int sort){
        // Maps a SORT_BY code to an ordering expression. Unknown codes return null, and callers
        // then skip the query.
        switch (sort){
            case M2AppInsightConstants.SORT_BY_ALPHABETICAL:{
                // Upper-casing makes the alphabetical order ignore letter case.
                return "UPPER(name)";
            }
            case M2AppInsightConstants.SORT_BY_NOTIFICATIONS_OFF:{
                return "excluded";
            }
            case M2AppInsightConstants.SORT_BY_BATTERY:{
                return "battery";
            }
            case M2AppInsightConstants.SORT_BY_DATA_USAGE:{
                return "data";
            }
            case M2AppInsightConstants.SORT_BY_MEMORY:{
                return "memory";
            }
            case M2AppInsightConstants.SORT_BY_CPU:{
                return "cpu";
            }
            case M2AppInsightConstants.SORT_BY_CRASHES:{
                return "crash_count";
            }
            case M2AppInsightConstants.SORT_BY_NOTIFICATION_ACCESS:{
                return "notification_score";
            }
            case M2AppInsightConstants.SORT_BY_BACKGROUND_APPS_NOT_USED:{
                return "background_apps";
            }
            case M2AppInsightConstants.SORT_BY_PERMISSIONS: {
                return "permission_weight";
            }
            case M2AppInsightConstants.SORT_BY_ANALYTICS:{
                // Counts the spaces in analytics, e.g. "a b c" is 5 characters long and 3 without
                // spaces, which gives 2.
                return "(LENGTH(analytics) - LENGTH(REPLACE(analytics, ' ', '')))";
            }
            case M2AppInsightConstants.SORT_BY_LAST_USED:{
                return "last_time_used";
            }
            case M2AppInsightConstants.SORT_BY_INSTALL_DATE:{
                return "install_date";
            }
            case M2AppInsightConstants.SORT_BY_STORAGE_SPACE:{
                return "apk_size";
            }
            case M2AppInsightConstants.SORT_BY_UPDATE_FREQUENCY:{
                return "update_frequency";
            }
            case M2AppInsightConstants.SORT_BY_ALL_APPS:{
                // Unlike the other codes, this one returns "*" instead of a column.
                return "*";
            }
            default:{
                return null;
            }
        }
    }
}
