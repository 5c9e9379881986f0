package com.pelmelix.m2appinsight.sdk.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.pelmelix.m2appinsight.sdk.controller.DataController;
import com.pelmelix.m2appinsight.sdk.vo.AppNotification;
import com.pelmelix.m2appinsight.sdk.vo.ApplicationLogData;
import com.pelmelix.m2appinsight.sdk.vo.MobileNetworkSignalInfo;
import com.pelmelix.m2appinsight.sdk.vo.ReportApplicationListItemVO;
import com.pelmelix.m2appinsight.sdk.vo.WifiNetworkInfo;
import com.pelmelix.m2appinsight.sdk.vo.database.AppItem;
import com.pelmelix.m2appinsight.sdk.vo.database.AppLogEntry;
import com.pelmelix.m2appinsight.sdk.vo.database.ApplicationDataVO;
import com.pelmelix.m2appinsight.sdk.vo.database.DeviceSettings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The SDK's SQLite store: the apps (one row per uid), the per-app log of each collection cycle, the red-flag
 * notifications, the mobile signal and Wi-Fi points, the device and the permission flags.
 */
public class Database extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "appMonitor";
    static final long DAY_MS = 24L * 60 * 60 * 1000;
    static final String[] METRIC_FLAGS = {"battery", "cpu", "data", "memory", "storage", "analytics", "permissions", "notification", "crashes", "update"};
    private static final String[] DANGEROUS_PERMISSIONS = {"LOCATION", "CAMERA", "RECORD_AUDIO", "CONTACTS", "SMS", "CALL_LOG", "PHONE", "CALENDAR", "STORAGE", "BODY_SENSORS", "ACCOUNTS"};

    private static Database instance;
    private final Context context;

    private Database(Context context) {
        super(context, DATABASE_NAME, null, 1);
        this.context = context;
    }

    public static synchronized Database getInstance() {
        Context context = DataController.getContext();
        if (instance == null || instance.context != context) {
            instance = new Database(context);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        StringBuilder flags = new StringBuilder();
        for (String metric : METRIC_FLAGS) flags.append(", bool_").append(metric).append(" INTEGER DEFAULT 1");
        db.execSQL("CREATE TABLE applications (id INTEGER PRIMARY KEY AUTOINCREMENT, uid INTEGER UNIQUE, name TEXT, package_name TEXT,"
                + " package_names TEXT, app_labels TEXT, version_name TEXT, version_code INTEGER, application_version_id INTEGER,"
                + " permissions TEXT DEFAULT '', analytics TEXT DEFAULT '', install_date INTEGER DEFAULT 0, last_update INTEGER DEFAULT 0,"
                + " last_time_used INTEGER DEFAULT 0, apk_size INTEGER DEFAULT 0, code_size INTEGER DEFAULT 0, data_size INTEGER DEFAULT 0,"
                + " cache_size INTEGER DEFAULT 0, other_size INTEGER DEFAULT 0, update_frequency REAL DEFAULT 0, total_updates INTEGER DEFAULT 0,"
                + " excluded INTEGER DEFAULT 0, excluded_permanent INTEGER DEFAULT 0, category INTEGER DEFAULT 0, m2_category INTEGER DEFAULT 0,"
                + " crash_count INTEGER DEFAULT 0, battery REAL DEFAULT 0, back_battery REAL DEFAULT 0, cpu REAL DEFAULT 0, back_cpu REAL DEFAULT 0,"
                + " memory REAL DEFAULT 0, back_memory REAL DEFAULT 0, data REAL DEFAULT 0, back_data REAL DEFAULT 0, front_run_time INTEGER DEFAULT 0,"
                + " notification_score INTEGER DEFAULT 0, background_apps INTEGER DEFAULT 0, permission_weight INTEGER DEFAULT 0,"
                + " installed INTEGER DEFAULT 1, flag_status INTEGER DEFAULT 0, flag_message TEXT DEFAULT ''" + flags + ")");
        db.execSQL("CREATE TABLE logs (id INTEGER PRIMARY KEY AUTOINCREMENT, application_id INTEGER, date INTEGER,"
                + " battery REAL DEFAULT 0, back_battery REAL DEFAULT 0, all_battery REAL DEFAULT 0, cpu REAL DEFAULT 0, back_cpu REAL DEFAULT 0,"
                + " all_cpu REAL DEFAULT 0, memory REAL DEFAULT 0, back_memory REAL DEFAULT 0, data REAL DEFAULT 0, back_data REAL DEFAULT 0,"
                + " total_data REAL DEFAULT 0, mobile REAL DEFAULT 0, wifi REAL DEFAULT 0, mobile_background REAL DEFAULT 0,"
                + " wifi_background REAL DEFAULT 0, run_time INTEGER DEFAULT 0, front_run_time INTEGER DEFAULT 0, back_run_time INTEGER DEFAULT 0,"
                + " crash_count INTEGER DEFAULT 0, transmitted INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE notifications (id INTEGER PRIMARY KEY AUTOINCREMENT, uid INTEGER, sort INTEGER, metric TEXT, value TEXT,"
                + " date INTEGER, viewed INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE signal_points (id INTEGER PRIMARY KEY AUTOINCREMENT, date INTEGER, latitude REAL, longitude REAL,"
                + " network TEXT, network_type TEXT, signal_strength INTEGER, no_signal INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE wifi_points (id INTEGER PRIMARY KEY AUTOINCREMENT, date INTEGER, ssid TEXT, bssid TEXT,"
                + " signal_strength INTEGER, latitude REAL, longitude REAL)");
        db.execSQL("CREATE TABLE device_settings (id INTEGER PRIMARY KEY, manufacturer TEXT, model TEXT, os_version TEXT, api_level INTEGER, updated INTEGER)");
        db.execSQL("CREATE TABLE permission_flags (permission TEXT PRIMARY KEY, granted INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** Weight of an app's dangerous permissions: each permission naming a dangerous group counts once. */
    public static int calculatePermissionWeight(String[] permissions) {
        int weight = 0;
        for (String permission : permissions) {
            for (String dangerous : DANGEROUS_PERMISSIONS) {
                if (permission.contains(dangerous)) {
                    weight++;
                    break;
                }
            }
        }
        return weight;
    }

    // ---- applications ----

    public List<AppItem> getApplications(String orderBy) {
        String order = orderBy.equals("*") ? "" : " ORDER BY " + orderBy + (orderBy.startsWith("UPPER(name)") ? " ASC" : " DESC");
        return queryApps("SELECT * FROM applications WHERE installed = 1" + order);
    }

    public AppItem getApplication(int appId) {
        List<AppItem> apps = queryApps("SELECT * FROM applications WHERE id = ?", String.valueOf(appId));
        return apps.isEmpty() ? null : apps.get(0);
    }

    public AppItem getApplicationByUid(int uid) {
        List<AppItem> apps = queryApps("SELECT * FROM applications WHERE uid = ?", String.valueOf(uid));
        return apps.isEmpty() ? null : apps.get(0);
    }

    /** Inserts the app, or updates the row of its uid; returns the row id. */
    public int saveApplication(ApplicationDataVO app) {
        AppItem stored = getApplicationByUid(app.uid);
        if (stored == null) {
            app.id = (int) getWritableDatabase().insert("applications", null, values(app));
        } else {
            app.id = stored.id;
            updateApplication(app);
        }
        return app.id;
    }

    public int updateApplication(ApplicationDataVO app) {
        return getWritableDatabase().update("applications", values(app), "id = ?", new String[]{String.valueOf(app.id)});
    }

    public int updateOptOuts(int appId, boolean excluded, boolean excludedPermanent) {
        ContentValues values = new ContentValues();
        values.put("excluded", excluded ? 1 : 0);
        values.put("excluded_permanent", excludedPermanent ? 1 : 0);
        return getWritableDatabase().update("applications", values, "id = ?", new String[]{String.valueOf(appId)});
    }

    public int getExcluded(String uid) {
        return (int) queryLong("SELECT excluded FROM applications WHERE uid = ?", uid);
    }

    public void setExcluded(String uid, int excluded) {
        ContentValues values = new ContentValues();
        values.put("excluded", excluded);
        getWritableDatabase().update("applications", values, "uid = ?", new String[]{uid});
    }

    public int countExcludedApps() {
        return (int) queryLong("SELECT COUNT(*) FROM applications WHERE installed = 1 AND excluded != 0");
    }

    public void updateAppCategory(int uid, int category) {
        ContentValues values = new ContentValues();
        values.put("category", category);
        getWritableDatabase().update("applications", values, "uid = ?", new String[]{String.valueOf(uid)});
    }

    /** The apps of a category, the heaviest consumers first. */
    public List<AppItem> getCategoryRankApplications(int category) {
        return queryApps("SELECT * FROM applications WHERE installed = 1 AND category = ?"
                + " ORDER BY (battery + back_battery + cpu + back_cpu + memory + data + back_data) DESC", String.valueOf(category));
    }

    public int countApplications() {
        return (int) queryLong("SELECT COUNT(*) FROM applications WHERE installed = 1");
    }

    /** Apps never seen in the foreground. */
    public int countUnusedApplications() {
        return (int) queryLong("SELECT COUNT(*) FROM applications WHERE installed = 1 AND last_time_used = 0");
    }

    /** Apps not used in the last 30 days. */
    public int countUnusedApps() {
        return (int) queryLong("SELECT COUNT(*) FROM applications WHERE installed = 1 AND last_time_used < ?",
                String.valueOf(System.currentTimeMillis() - 30 * DAY_MS));
    }

    public ArrayList<AppItem> getTopFiveResourceScoringApps() {
        return queryApps("SELECT * FROM applications WHERE installed = 1 AND excluded = 0"
                + " ORDER BY (battery + back_battery + cpu + back_cpu + memory + data + back_data) DESC LIMIT 5");
    }

    /** The apps scoring in a report metric (an expression over the app columns), highest first. */
    public List<ReportApplicationListItemVO> getTopAppsForReport(String metric) {
        return ReportData.queryReport(getReadableDatabase(), "SELECT id, uid, name, package_name, " + metric + " AS value"
                + " FROM applications WHERE installed = 1 AND excluded = 0 AND value > 0 ORDER BY value DESC");
    }

    // ---- red flags and notifications ----

    /** Raises a red flag on the app of the package: the app's flag_status becomes sort, and a notification is kept. */
    public void setRedMetricFlags(String packageName, int sort, String metricCol, String metricValue) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues app = new ContentValues();
        app.put("flag_status", sort);
        app.put("flag_message", metricCol);
        db.update("applications", app, "package_name = ?", new String[]{packageName});
        ContentValues notification = new ContentValues();
        notification.put("uid", queryLong("SELECT uid FROM applications WHERE package_name = ?", packageName));
        notification.put("sort", sort);
        notification.put("metric", metricCol);
        notification.put("value", metricValue);
        notification.put("date", System.currentTimeMillis());
        db.insert("notifications", null, notification);
    }

    public void resetViewedNotifications() {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues viewed = new ContentValues();
        viewed.put("viewed", 1);
        db.update("notifications", viewed, null, null);
        ContentValues flags = new ContentValues();
        flags.put("flag_status", 0);
        db.update("applications", flags, null, null);
    }

    public int countFlags(int flag) {
        return (int) queryLong("SELECT COUNT(*) FROM applications WHERE flag_status = ?", String.valueOf(flag));
    }

    public int countAppNotificationsOfMetric(String metric) {
        return (int) queryLong("SELECT COUNT(*) FROM notifications WHERE metric = ?", metric);
    }

    public int getRedAppCountByMetric(String metric) {
        return (int) queryLong("SELECT COUNT(DISTINCT uid) FROM notifications WHERE metric = ? AND viewed = 0", metric);
    }

    public int getApplicationUIDByFlagType(int sort) {
        return (int) queryLong("SELECT uid FROM applications WHERE flag_status = ? LIMIT 1", String.valueOf(sort));
    }

    public int getApplicationUIDByFlagTypeAndValue(int metric, int metricValue) {
        return (int) queryLong("SELECT uid FROM notifications WHERE sort = ? AND value = ? ORDER BY date DESC LIMIT 1",
                String.valueOf(metric), String.valueOf(metricValue));
    }

    public boolean getAppMetricNotificationFlag(String column, int uid) {
        return queryLong("SELECT " + column + " FROM applications WHERE uid = ?", String.valueOf(uid)) > 0;
    }

    public void updateAppMetricNotificationFlag(String column, int uid, int value) {
        ContentValues values = new ContentValues();
        values.put(column, value);
        getWritableDatabase().update("applications", values, "uid = ?", new String[]{String.valueOf(uid)});
    }

    public ArrayList<AppNotification> getAppNotifications(int uid) {
        ArrayList<AppNotification> notifications = new ArrayList<>();
        try (Cursor c = getReadableDatabase().rawQuery("SELECT uid, sort, metric, value, date, viewed FROM notifications"
                + " WHERE uid = ? ORDER BY date DESC, id DESC", new String[]{String.valueOf(uid)})) {
            while (c.moveToNext()) {
                AppNotification n = new AppNotification();
                n.uid = c.getInt(0);
                n.sort = c.getInt(1);
                n.metric = c.getString(2);
                n.value = c.getString(3);
                n.date = c.getLong(4);
                n.viewed = c.getInt(5) != 0;
                notifications.add(n);
            }
        }
        return notifications;
    }

    public AppNotification getLatestAppNotification(int uid) {
        ArrayList<AppNotification> notifications = getAppNotifications(uid);
        return notifications.isEmpty() ? null : notifications.get(0);
    }

    // ---- per-app log ----

    public long insertLog(ContentValues values) {
        return getWritableDatabase().insert("logs", null, values);
    }

    public int countLogEntriesInTimeFrame(Long startTime, Long endTime) {
        return (int) queryLong("SELECT COUNT(*) FROM logs WHERE date BETWEEN ? AND ?", String.valueOf(startTime), String.valueOf(endTime));
    }

    public double getLastWeeksData(int uid) {
        return lastWeekSum("data", uid);
    }

    public double getLastWeeksBackData(int uid) {
        return lastWeekSum("back_data", uid);
    }

    public double getLastWeeksWifiData(int uid) {
        return lastWeekSum("wifi", uid);
    }

    public double getLastWeeksMobileData(int uid) {
        return lastWeekSum("mobile", uid);
    }

    private double lastWeekSum(String column, int uid) {
        return queryDouble("SELECT SUM(" + column + ") FROM logs WHERE date >= ? AND application_id IN (SELECT id FROM applications WHERE uid = ?)",
                String.valueOf(System.currentTimeMillis() - 7 * DAY_MS), String.valueOf(uid));
    }

    public long getEarliestRunDate() {
        return Math.max(queryLong("SELECT MIN(date) FROM logs"), 0);
    }

    /** Days since the first logged cycle (the last one when descending); -1 with no log. */
    public int checkEarliestRunDate(boolean isDescending) {
        return daysSinceLog(isDescending ? "DESC" : "ASC");
    }

    /** Days since the last logged cycle (the first one when descending); -1 with no log. */
    public int checkLatestRunDate(boolean isDescending) {
        return daysSinceLog(isDescending ? "ASC" : "DESC");
    }

    private int daysSinceLog(String order) {
        long date = queryLong("SELECT date FROM logs ORDER BY date " + order + " LIMIT 1");
        return date < 0 ? -1 : (int) ((System.currentTimeMillis() - date) / DAY_MS);
    }

    public int getLogTransmitEntriesCount(Long startTime, Long endTime) {
        return (int) queryLong("SELECT COUNT(*) FROM logs WHERE transmitted = 0 AND date BETWEEN ? AND ?",
                String.valueOf(startTime), String.valueOf(endTime));
    }

    /** The log rows not transmitted yet, with their app's package and version. */
    public List<AppLogEntry> getLogEntries(Long startTime, Long endTime) {
        List<AppLogEntry> entries = new ArrayList<>();
        try (Cursor c = getReadableDatabase().rawQuery("SELECT l.*, a.package_name, a.version_name, a.application_version_id"
                + " FROM logs l JOIN applications a ON a.id = l.application_id WHERE l.transmitted = 0 AND l.date BETWEEN ? AND ?"
                + " ORDER BY l.date", new String[]{String.valueOf(startTime), String.valueOf(endTime)})) {
            while (c.moveToNext()) {
                AppLogEntry e = new AppLogEntry();
                e.id = c.getLong(c.getColumnIndexOrThrow("id"));
                e.application_id = c.getInt(c.getColumnIndexOrThrow("application_id"));
                e.application_version_id = c.getInt(c.getColumnIndexOrThrow("application_version_id"));
                e.package_name = c.getString(c.getColumnIndexOrThrow("package_name"));
                e.version_name = c.getString(c.getColumnIndexOrThrow("version_name"));
                e.date = c.getLong(c.getColumnIndexOrThrow("date"));
                e.battery = c.getDouble(c.getColumnIndexOrThrow("battery"));
                e.back_battery = c.getDouble(c.getColumnIndexOrThrow("back_battery"));
                e.cpu = c.getDouble(c.getColumnIndexOrThrow("cpu"));
                e.back_cpu = c.getDouble(c.getColumnIndexOrThrow("back_cpu"));
                e.memory = c.getDouble(c.getColumnIndexOrThrow("memory"));
                e.back_memory = c.getDouble(c.getColumnIndexOrThrow("back_memory"));
                e.data = c.getDouble(c.getColumnIndexOrThrow("data"));
                e.back_data = c.getDouble(c.getColumnIndexOrThrow("back_data"));
                e.mobile = c.getDouble(c.getColumnIndexOrThrow("mobile"));
                e.wifi = c.getDouble(c.getColumnIndexOrThrow("wifi"));
                e.mobile_background = c.getDouble(c.getColumnIndexOrThrow("mobile_background"));
                e.wifi_background = c.getDouble(c.getColumnIndexOrThrow("wifi_background"));
                e.run_time = c.getLong(c.getColumnIndexOrThrow("run_time"));
                e.front_run_time = c.getLong(c.getColumnIndexOrThrow("front_run_time"));
                e.crash_count = c.getInt(c.getColumnIndexOrThrow("crash_count"));
                entries.add(e);
            }
        }
        return entries;
    }

    public void setTransmitted(List<AppLogEntry> entries) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("transmitted", 1);
        for (AppLogEntry entry : entries) {
            db.update("logs", values, "id = ?", new String[]{String.valueOf(entry.id)});
        }
    }

    public HashMap<Long, ApplicationLogData> getForegroundRunTimes(Long startTime, Long endTime) {
        HashMap<Long, ApplicationLogData> map = new HashMap<>();
        for (ApplicationLogData data : sumLogs(startTime, endTime, null, false)) {
            ApplicationLogData runTime = new ApplicationLogData();
            runTime.applicationId = data.applicationId;
            runTime.totalForegroundRunTime = data.totalForegroundRunTime;
            map.put(data.applicationId, runTime);
        }
        return map;
    }

    public HashMap<Long, ApplicationLogData> getDataUsages(Long startTime, Long endTime) {
        HashMap<Long, ApplicationLogData> map = new HashMap<>();
        for (ApplicationLogData data : sumLogs(startTime, endTime, null, false)) {
            ApplicationLogData usage = new ApplicationLogData();
            usage.applicationId = data.applicationId;
            usage.totalMobileDataUsage = data.totalMobileDataUsage;
            usage.totalMobileBackgroundDataUsage = data.totalMobileBackgroundDataUsage;
            usage.totalWifiDataUsage = data.totalWifiDataUsage;
            usage.totalWifiBackgroundDataUsage = data.totalWifiBackgroundDataUsage;
            map.put(data.applicationId, usage);
        }
        return map;
    }

    public ArrayList<ApplicationLogData> getAppData(Long startTime, Long endTime, ArrayList<ApplicationDataVO> list, boolean isBackgroundFiltered) {
        return sumLogs(startTime, endTime, list, isBackgroundFiltered);
    }

    /** Each app's log totals in the range, for the apps of the list (all when null), background users only if asked. */
    private ArrayList<ApplicationLogData> sumLogs(Long startTime, Long endTime, ArrayList<ApplicationDataVO> list, boolean backgroundOnly) {
        StringBuilder sql = new StringBuilder("SELECT l.application_id, a.package_name, SUM(l.battery), SUM(l.back_battery), SUM(l.cpu),"
                + " SUM(l.memory), SUM(l.front_run_time), SUM(l.back_run_time), SUM(l.mobile), SUM(l.mobile_background), SUM(l.wifi),"
                + " SUM(l.wifi_background), SUM(l.total_data), SUM(l.back_data)"
                + " FROM logs l JOIN applications a ON a.id = l.application_id WHERE l.date BETWEEN ? AND ?");
        if (list != null) {
            sql.append(" AND l.application_id IN (0");
            for (ApplicationDataVO app : list) sql.append(',').append(app.id);
            sql.append(')');
        }
        sql.append(" GROUP BY l.application_id");
        if (backgroundOnly) sql.append(" HAVING SUM(l.back_run_time) > 0 OR SUM(l.back_data) > 0");
        ArrayList<ApplicationLogData> result = new ArrayList<>();
        try (Cursor c = getReadableDatabase().rawQuery(sql.toString(), new String[]{String.valueOf(startTime), String.valueOf(endTime)})) {
            while (c.moveToNext()) {
                ApplicationLogData d = new ApplicationLogData();
                d.applicationId = c.getLong(0);
                d.packageName = c.getString(1);
                d.totalBattery = c.getDouble(2);
                d.totalBackgroundBattery = c.getDouble(3);
                d.totalCpu = c.getDouble(4);
                d.totalMemory = c.getDouble(5);
                d.totalForegroundRunTime = c.getDouble(6);
                d.totalBackgroundRunTime = c.getDouble(7);
                d.totalMobileDataUsage = c.getDouble(8);
                d.totalMobileBackgroundDataUsage = c.getDouble(9);
                d.totalWifiDataUsage = c.getDouble(10);
                d.totalWifiBackgroundDataUsage = c.getDouble(11);
                d.totalDataUsage = c.getDouble(12);
                d.totalBackgroundDataUsage = c.getDouble(13);
                result.add(d);
            }
        }
        return result;
    }

    /** Wi-Fi and mobile bytes of all apps in the range: {wifi, mobile}. */
    public Double[] getWifiVsMobileData(Long startTime, Long endTime) {
        String[] range = {String.valueOf(startTime == null ? 0 : startTime), String.valueOf(endTime == null ? Long.MAX_VALUE : endTime)};
        return new Double[]{queryDouble("SELECT SUM(wifi) FROM logs WHERE date BETWEEN ? AND ?", range),
                queryDouble("SELECT SUM(mobile) FROM logs WHERE date BETWEEN ? AND ?", range)};
    }

    // ---- signal and Wi-Fi points ----

    public void insertSignalPoint(MobileNetworkSignalInfo info) {
        ContentValues values = new ContentValues();
        values.put("date", info.date);
        values.put("latitude", info.latitude);
        values.put("longitude", info.longitude);
        values.put("network", info.network);
        values.put("network_type", info.networkType);
        values.put("signal_strength", info.signalStrength);
        values.put("no_signal", info.noSignal ? 1 : 0);
        getWritableDatabase().insert("signal_points", null, values);
    }

    public void insertWifiPoint(WifiNetworkInfo info) {
        ContentValues values = new ContentValues();
        values.put("date", info.date);
        values.put("ssid", info.ssid);
        values.put("bssid", info.bssid);
        values.put("signal_strength", info.signalStrength);
        values.put("latitude", info.latitude);
        values.put("longitude", info.longitude);
        getWritableDatabase().insert("wifi_points", null, values);
    }

    public ArrayList<MobileNetworkSignalInfo> getMobileSignalInfoEntries(float startLat, float endLat, float startLon, float endLon,
                                                                        String network, Integer limit, Long startTime, Long endTime) {
        ArrayList<String> args = new ArrayList<>();
        StringBuilder where = new StringBuilder("no_signal = 0 AND latitude BETWEEN ? AND ? AND longitude BETWEEN ? AND ?");
        args.add(String.valueOf(Math.min(startLat, endLat)));
        args.add(String.valueOf(Math.max(startLat, endLat)));
        args.add(String.valueOf(Math.min(startLon, endLon)));
        args.add(String.valueOf(Math.max(startLon, endLon)));
        if (network != null) {
            where.append(" AND network = ?");
            args.add(network);
        }
        return querySignals(where, args, limit, startTime, endTime);
    }

    public ArrayList<MobileNetworkSignalInfo> getLimitedMobileSignalEntries(int limit, Long startTime, Long endTime) {
        return querySignals(new StringBuilder("no_signal = 0"), new ArrayList<String>(), limit, startTime, endTime);
    }

    public ArrayList<MobileNetworkSignalInfo> getMobileSignalEntries(long startTime, long endTime) {
        return querySignals(new StringBuilder("no_signal = 0"), new ArrayList<String>(), null, startTime, endTime);
    }

    public ArrayList<MobileNetworkSignalInfo> getNoSignalEntries(long startTime, long endTime) {
        return querySignals(new StringBuilder("no_signal = 1"), new ArrayList<String>(), null, startTime, endTime);
    }

    private ArrayList<MobileNetworkSignalInfo> querySignals(StringBuilder where, ArrayList<String> args, Integer limit, Long startTime, Long endTime) {
        if (startTime != null && endTime != null) {
            where.append(" AND date BETWEEN ? AND ?");
            args.add(String.valueOf(startTime));
            args.add(String.valueOf(endTime));
        }
        ArrayList<MobileNetworkSignalInfo> points = new ArrayList<>();
        try (Cursor c = getReadableDatabase().rawQuery("SELECT date, latitude, longitude, network, network_type, signal_strength, no_signal"
                + " FROM signal_points WHERE " + where + " ORDER BY date DESC" + (limit != null ? " LIMIT " + limit : ""), args.toArray(new String[0]))) {
            while (c.moveToNext()) {
                MobileNetworkSignalInfo p = new MobileNetworkSignalInfo();
                p.date = c.getLong(0);
                p.latitude = c.getDouble(1);
                p.longitude = c.getDouble(2);
                p.network = c.getString(3);
                p.networkType = c.getString(4);
                p.signalStrength = c.getInt(5);
                p.noSignal = c.getInt(6) != 0;
                points.add(p);
            }
        }
        return points;
    }

    /** The Wi-Fi points, newest first; only those of one SSID when ssid is not null. */
    public ArrayList<WifiNetworkInfo> getWifiNetworkInfo(String ssid) {
        ArrayList<WifiNetworkInfo> points = new ArrayList<>();
        try (Cursor c = getReadableDatabase().rawQuery("SELECT date, ssid, bssid, signal_strength, latitude, longitude FROM wifi_points"
                + (ssid != null ? " WHERE ssid = ?" : "") + " ORDER BY date DESC", ssid != null ? new String[]{ssid} : null)) {
            while (c.moveToNext()) {
                WifiNetworkInfo w = new WifiNetworkInfo();
                w.date = c.getLong(0);
                w.ssid = c.getString(1);
                w.bssid = c.getString(2);
                w.signalStrength = c.getInt(3);
                w.latitude = c.getDouble(4);
                w.longitude = c.getDouble(5);
                points.add(w);
            }
        }
        return points;
    }

    // ---- device and permissions ----

    public void saveDeviceSettings(DeviceSettings settings) {
        ContentValues values = new ContentValues();
        values.put("id", 1);
        values.put("manufacturer", settings.manufacturer);
        values.put("model", settings.model);
        values.put("os_version", settings.os_version);
        values.put("api_level", settings.api_level);
        values.put("updated", settings.updated);
        getWritableDatabase().insertWithOnConflict("device_settings", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public DeviceSettings getDeviceInfo() {
        try (Cursor c = getReadableDatabase().rawQuery("SELECT manufacturer, model, os_version, api_level, updated FROM device_settings", null)) {
            if (!c.moveToFirst()) return null;
            DeviceSettings settings = new DeviceSettings();
            settings.manufacturer = c.getString(0);
            settings.model = c.getString(1);
            settings.os_version = c.getString(2);
            settings.api_level = c.getInt(3);
            settings.updated = c.getLong(4);
            return settings;
        }
    }

    public void setPermissionFlag(String permission, boolean granted) {
        ContentValues values = new ContentValues();
        values.put("permission", permission);
        values.put("granted", granted ? 1 : 0);
        getWritableDatabase().insertWithOnConflict("permission_flags", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public boolean checkPermissionFlag(String permission) {
        return queryLong("SELECT granted FROM permission_flags WHERE permission = ?", permission) > 0;
    }

    // ---- helpers ----

    /** The first column of the first row, -1 when there is no row or it is null. */
    long queryLong(String sql, String... args) {
        try (Cursor c = getReadableDatabase().rawQuery(sql, args)) {
            return c.moveToFirst() && !c.isNull(0) ? c.getLong(0) : -1;
        }
    }

    double queryDouble(String sql, String... args) {
        try (Cursor c = getReadableDatabase().rawQuery(sql, args)) {
            return c.moveToFirst() && !c.isNull(0) ? c.getDouble(0) : 0;
        }
    }

    private ArrayList<AppItem> queryApps(String sql, String... args) {
        ArrayList<AppItem> apps = new ArrayList<>();
        try (Cursor c = getReadableDatabase().rawQuery(sql, args)) {
            while (c.moveToNext()) {
                AppItem a = new AppItem();
                a.id = c.getInt(c.getColumnIndexOrThrow("id"));
                a.uid = c.getInt(c.getColumnIndexOrThrow("uid"));
                a.app_label = c.getString(c.getColumnIndexOrThrow("name"));
                a.package_name = c.getString(c.getColumnIndexOrThrow("package_name"));
                a.setPackageNamesList(c.getString(c.getColumnIndexOrThrow("package_names")));
                a.setAppLabelsList(c.getString(c.getColumnIndexOrThrow("app_labels")));
                a.version_name = c.getString(c.getColumnIndexOrThrow("version_name"));
                a.version_code = c.getInt(c.getColumnIndexOrThrow("version_code"));
                a.application_version_id = c.getInt(c.getColumnIndexOrThrow("application_version_id"));
                a.permissions = c.getString(c.getColumnIndexOrThrow("permissions"));
                a.analytic_providers = c.getString(c.getColumnIndexOrThrow("analytics"));
                a.install_date = c.getLong(c.getColumnIndexOrThrow("install_date"));
                a.last_update = c.getLong(c.getColumnIndexOrThrow("last_update"));
                a.lastTimeUsed = c.getLong(c.getColumnIndexOrThrow("last_time_used"));
                a.totalStorageSize = c.getLong(c.getColumnIndexOrThrow("apk_size"));
                a.code_size = c.getLong(c.getColumnIndexOrThrow("code_size"));
                a.data_size = c.getLong(c.getColumnIndexOrThrow("data_size"));
                a.cache_size = c.getLong(c.getColumnIndexOrThrow("cache_size"));
                a.other_size = c.getLong(c.getColumnIndexOrThrow("other_size"));
                a.update_frequency = c.getDouble(c.getColumnIndexOrThrow("update_frequency"));
                a.total_updates = c.getInt(c.getColumnIndexOrThrow("total_updates"));
                a.exclude = c.getInt(c.getColumnIndexOrThrow("excluded"));
                a.category = c.getInt(c.getColumnIndexOrThrow("category"));
                a.m2_category = c.getInt(c.getColumnIndexOrThrow("m2_category"));
                a.crash_count = c.getInt(c.getColumnIndexOrThrow("crash_count"));
                a.battery = c.getDouble(c.getColumnIndexOrThrow("battery"));
                a.back_battery = c.getDouble(c.getColumnIndexOrThrow("back_battery"));
                a.cpu = c.getDouble(c.getColumnIndexOrThrow("cpu"));
                a.back_cpu = c.getDouble(c.getColumnIndexOrThrow("back_cpu"));
                a.memory = c.getDouble(c.getColumnIndexOrThrow("memory"));
                a.back_memory = c.getDouble(c.getColumnIndexOrThrow("back_memory"));
                a.data = c.getDouble(c.getColumnIndexOrThrow("data"));
                a.back_data = c.getDouble(c.getColumnIndexOrThrow("back_data"));
                a.front_runtime = c.getLong(c.getColumnIndexOrThrow("front_run_time"));
                a.installed = c.getInt(c.getColumnIndexOrThrow("installed")) != 0;
                a.flag_status = c.getInt(c.getColumnIndexOrThrow("flag_status"));
                a.flag_message = c.getString(c.getColumnIndexOrThrow("flag_message"));
                apps.add(a);
            }
        }
        return apps;
    }

    private static ContentValues values(ApplicationDataVO a) {
        ContentValues v = new ContentValues();
        v.put("uid", a.uid);
        v.put("name", a.app_label);
        v.put("package_name", a.package_name);
        v.put("package_names", a.getPackageNamesListAsString());
        v.put("app_labels", a.getAppLabelsListAsString());
        v.put("version_name", a.version_name);
        v.put("version_code", a.version_code);
        v.put("application_version_id", a.application_version_id);
        v.put("permissions", a.permissions);
        v.put("analytics", a.analytic_providers);
        v.put("install_date", a.install_date);
        v.put("last_update", a.last_update);
        v.put("last_time_used", a.lastTimeUsed);
        v.put("apk_size", a.totalStorageSize);
        v.put("code_size", a.code_size);
        v.put("data_size", a.data_size);
        v.put("cache_size", a.cache_size);
        v.put("other_size", a.other_size);
        v.put("update_frequency", a.update_frequency);
        v.put("total_updates", a.total_updates);
        v.put("excluded", a.exclude);
        v.put("category", a.category);
        v.put("m2_category", a.m2_category);
        v.put("crash_count", a.crash_count);
        v.put("battery", a.battery);
        v.put("back_battery", a.back_battery);
        v.put("cpu", a.cpu);
        v.put("back_cpu", a.back_cpu);
        v.put("memory", a.memory);
        v.put("back_memory", a.back_memory);
        v.put("data", a.data);
        v.put("back_data", a.back_data);
        v.put("front_run_time", a.front_runtime);
        v.put("notification_score", a.getNotificationScore());
        v.put("permission_weight", calculatePermissionWeight(a.permissions.split(" ")));
        v.put("installed", a.installed ? 1 : 0);
        v.put("flag_status", a.flag_status);
        v.put("flag_message", a.flag_message);
        return v;
    }
}
