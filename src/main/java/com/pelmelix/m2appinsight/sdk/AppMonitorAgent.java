package com.pelmelix.m2appinsight.sdk;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.app.usage.NetworkStats;
import android.app.usage.NetworkStatsManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Debug;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;

import com.pelmelix.m2appinsight.sdk.config.ApiSettings;
import com.pelmelix.m2appinsight.sdk.controller.DataController;
import com.pelmelix.m2appinsight.sdk.database.Database;
import com.pelmelix.m2appinsight.sdk.interfaces.listener.InitialSetupListener;
import com.pelmelix.m2appinsight.sdk.messages.ApplicationDataLogMessage;
import com.pelmelix.m2appinsight.sdk.messages.ApplicationDataLogResponseMessage;
import com.pelmelix.m2appinsight.sdk.state.MonitorState;
import com.pelmelix.m2appinsight.sdk.util.DeviceCapabilities;
import com.pelmelix.m2appinsight.sdk.util.EventLogger;
import com.pelmelix.m2appinsight.sdk.util.LocationProvider;
import com.pelmelix.m2appinsight.sdk.util.Logger;
import com.pelmelix.m2appinsight.sdk.vo.MobileNetworkSignalInfo;
import com.pelmelix.m2appinsight.sdk.vo.WifiNetworkInfo;
import com.pelmelix.m2appinsight.sdk.vo.database.AppItem;
import com.pelmelix.m2appinsight.sdk.vo.database.AppLogEntry;
import com.pelmelix.m2appinsight.sdk.vo.database.ApplicationDataVO;
import com.pelmelix.m2appinsight.sdk.vo.database.DeviceSettings;
import com.pelmelix.sdk.vo.DeviceBatteryInfo;
import com.pelmelix.sdk.vo.InitialSetupNotification;
import com.pelmelix.sdk.vo.M2SdkLifeCycleInfo;
import com.squareup.wire.Wire;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Does the SDK's work inside the monitoring service: the initial setup (the installed apps into the store), the
 * collection cycles (apps, usage time, per-app traffic, device, signal and Wi-Fi points), the battery broadcast,
 * the foreground notification, the copy of the store and the transmit to the data server.
 */
public class AppMonitorAgent {

    private static final String TAG = "AppMonitorAgent";
    static final long COLLECTION_INTERVAL_MS = 15 * 60 * 1000;
    private static final String USAGE_TOTALS = "com.pelmelix.m2appinsight.sdk.usage";

    private final Service service;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private static final Logger logger = Logger.getInstance();
    private boolean monitoring = false;
    private boolean setupRunning = false;
    private long lastCycle = 0;
    private long lastLevelChange = 0;
    /** The level of the agent's last battery reading, -1 before the first. */
    private int lastLevel = -1;
    /** Percent the battery fell since the last cycle, while discharging. */
    private double cycleDrain = 0;
    private int drainRates = 0, chargeRates = 0, levelChanges = 0;
    /** CPU clock ticks of each process at the last cycle, by pid. */
    private final HashMap<Integer, Long> cpuTicks = new HashMap<>();

    private final BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onBatteryChanged(intent);
        }
    };

    private final Runnable collectionCycle = new Runnable() {
        @Override
        public void run() {
            collectData();
            handler.postDelayed(this, COLLECTION_INTERVAL_MS);
        }
    };

    public AppMonitorAgent(Service service) {
        this.service = service;
    }

    private SharedPreferences preferences() {
        return service.getSharedPreferences(DataController.PREFERENCES, Context.MODE_PRIVATE);
    }

    public void setApiKey(String apiKey) {
        preferences().edit().putString("api_key", apiKey).apply();
    }

    // ---- lifecycle ----

    public boolean isMonitoring() {
        return monitoring;
    }

    public boolean isInitialSetupDone() {
        return preferences().getBoolean(DataController.INITIAL_SETUP_DONE, false);
    }

    /** Registers the listener with the others (so unregisterListener removes it) and runs the setup once. */
    public void addInitialSetupListener(InitialSetupListener listener) {
        M2AppInsight.registerListener(listener);
        if (!setupRunning) {
            setupRunning = true;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    runInitialSetup();
                }
            });
        }
    }

    private void runInitialSetup() {
        DataController controller;
        try {
            controller = DataController.getInstance();
        } catch (Exception e) {
            setupRunning = false;
            return;
        }
        InitialSetupNotification notification = new InitialSetupNotification("Reading the installed apps", 0);
        controller.notifyInitialSetup(InitialSetupNotification.FLAG_SETUP_STARTED, notification);
        List<PackageInfo> packages = service.getPackageManager().getInstalledPackages(PackageManager.GET_PERMISSIONS);
        HashMap<Integer, ApplicationDataVO> apps = new HashMap<>();
        for (int i = 0; i < packages.size(); i++) {
            saveApplication(packages.get(i), apps);
            notification.updateMessage(packages.get(i).packageName, 100.0 * (i + 1) / packages.size());
            controller.notifyInitialSetup(InitialSetupNotification.FLAG_SETUP_UPDATED, notification);
        }
        DeviceCapabilities.updatePermissions(service);
        controller.setInitialSetupComplete();
        setupRunning = false;
        notification.updateMessage("Initial setup complete", 100);
        controller.notifyInitialSetup(InitialSetupNotification.FLAG_SETUP_COMPLETED, notification);
    }

    public void startMonitor() {
        if (monitoring) return;
        monitoring = true;
        MonitorState.getInstance().setState(M2SdkLifeCycleInfo.STATE_COLLECTING_DATA);
        service.registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        handler.post(collectionCycle);
    }

    public void stopMonitor() {
        if (!monitoring) return;
        monitoring = false;
        handler.removeCallbacks(collectionCycle);
        service.unregisterReceiver(batteryReceiver);
    }

    public void stop() {
        stopMonitor();
        MonitorState.getInstance().setState(M2SdkLifeCycleInfo.STATE_STOPPED);
    }

    public boolean isToSAccepted() {
        return preferences().getBoolean("tos_accepted", false);
    }

    public void setToSAccepted(boolean accepted) {
        preferences().edit().putBoolean("tos_accepted", accepted).apply();
    }

    /** In persistent mode Android restarts the service after killing it (START_STICKY). */
    public void setPersistentMonitoringMode(boolean persistMode) {
        preferences().edit().putBoolean("persistent_monitoring", persistMode).apply();
    }

    public boolean isPersistentMonitoringMode() {
        return preferences().getBoolean("persistent_monitoring", false);
    }

    public void startForeground() {
        NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.createNotificationChannel(new NotificationChannel("m2appinsight", "Monitoring", NotificationManager.IMPORTANCE_LOW));
        Notification notification = new Notification.Builder(service, "m2appinsight")
                .setSmallIcon(android.R.drawable.stat_notify_sync)
                .setContentTitle(service.getApplicationInfo().loadLabel(service.getPackageManager()))
                .setOngoing(true)
                .build();
        service.startForeground(M2AppInsightConstants.ON_GOING_NOTIFICATION_ID, notification);
    }

    public void stopForeground() {
        service.stopForeground(Service.STOP_FOREGROUND_REMOVE);
    }

    // ---- battery ----

    private void onBatteryChanged(Intent intent) {
        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1) * 100 / (scale > 0 ? scale : 100);
        int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
        MonitorState state = MonitorState.getInstance();
        DeviceBatteryInfo old = state.deviceBatteryInfo;
        int flags = 0;
        if (level != old.getBatteryLevel()) flags |= DeviceBatteryInfo.FLAG_BATTERY_LEVEL_CHANGED;
        if (plugged != old.getPluggedState()) flags |= DeviceBatteryInfo.FLAG_BATTERY_PLUGGED_STATE_CHANGED;
        if (status != old.getBatteryStatus()) flags |= DeviceBatteryInfo.FLAG_BATTERY_STATUS_CHANGED;
        double drainRate = old.getCurrentDrainRate();
        double averageChargeRate = old.getAverageChargeRate(), averageDrainRate = old.getAverageDrainRate();
        double averageChange = old.getAverageBatteryLevelChange();
        long now = SystemClock.elapsedRealtime();
        if ((flags & DeviceBatteryInfo.FLAG_BATTERY_LEVEL_CHANGED) != 0) {
            int change = level - lastLevel;
            if (lastLevel >= 0) {
                averageChange = (averageChange * levelChanges + change) / ++levelChanges;
                if (change < 0) cycleDrain -= change;
                // percent per hour since the last level change: running averages while discharging and while charging
                if (lastLevelChange > 0 && now > lastLevelChange) {
                    double rate = Math.abs(change) * 3600000.0 / (now - lastLevelChange);
                    if (change < 0) {
                        drainRate = rate;
                        averageDrainRate = (averageDrainRate * drainRates + rate) / ++drainRates;
                    } else {
                        averageChargeRate = (averageChargeRate * chargeRates + rate) / ++chargeRates;
                    }
                }
            }
            lastLevelChange = now;
        }
        if ((flags & DeviceBatteryInfo.FLAG_BATTERY_PLUGGED_STATE_CHANGED) != 0) lastLevelChange = now; // a rate starts at the plug
        lastLevel = level;
        state.deviceBatteryInfo = new DeviceBatteryInfo(averageChargeRate, averageDrainRate, drainRate, level,
                averageChange, status, plugged,
                intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0), intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0));
        if (flags != 0) {
            try {
                DataController.getInstance().notifyBatteryChanged(state.deviceBatteryInfo, flags);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // ---- collection ----

    /** Stores the package; a package sharing its uid with one saved before is joined to that app. */
    private ApplicationDataVO saveApplication(PackageInfo info, Map<Integer, ApplicationDataVO> seen) {
        PackageManager packageManager = service.getPackageManager();
        Database database = Database.getInstance();
        int uid = info.applicationInfo != null ? info.applicationInfo.uid : 0;
        ApplicationDataVO app = new ApplicationDataVO();
        app.uid = uid;
        app.package_name = info.packageName;
        app.app_label = info.applicationInfo != null ? String.valueOf(info.applicationInfo.loadLabel(packageManager)) : info.packageName;
        app.addPackageNameToList(info.packageName);
        app.addAppLabelToList(app.app_label);
        app.version_name = info.versionName == null ? "" : info.versionName;
        app.version_code = info.versionCode;
        app.install_date = info.firstInstallTime;
        app.last_update = info.lastUpdateTime;
        app.installed = true;
        app.lastTimeUsed = 0; // not seen in use until UsageStats says so
        if (info.requestedPermissions != null) app.appendNewPermissions(info.requestedPermissions);
        if (info.applicationInfo != null && info.applicationInfo.sourceDir != null) {
            app.totalStorageSize = new File(info.applicationInfo.sourceDir).length();
        }
        AppItem stored = database.getApplicationByUid(uid);
        ApplicationDataVO shared = seen.get(uid);
        if (shared != null) {
            shared.combineSharedApp(app);
            return shared;
        }
        if (stored != null) {
            // keep what the store has collected; count an update when the package changed since
            stored.version_name = app.version_name;
            stored.version_code = app.version_code;
            stored.installed = true;
            stored.app_label = app.app_label;
            if (app.last_update > stored.last_update && stored.last_update > 0) {
                stored.total_updates++;
                long days = Math.max(1, (System.currentTimeMillis() - stored.install_date) / M2AppInsightConstants.TIMEFRAME_ONE_DAY_MS);
                stored.update_frequency = stored.total_updates * 30.0 / days;
            }
            stored.last_update = app.last_update;
            stored.totalStorageSize = app.totalStorageSize;
            stored.clearPackageNameList();
            stored.addPackageNameToList(info.packageName);
            stored.appendNewPermissions(app.permissions);
            app = stored;
        }
        database.saveApplication(app);
        seen.put(uid, app);
        return app;
    }

    void collectData() {
        long now = System.currentTimeMillis();
        long since = lastCycle > 0 ? lastCycle : now - COLLECTION_INTERVAL_MS;
        Database database = Database.getInstance();

        HashMap<Integer, ApplicationDataVO> apps = new HashMap<>();
        for (PackageInfo info : service.getPackageManager().getInstalledPackages(PackageManager.GET_PERMISSIONS)) {
            saveApplication(info, apps);
        }
        DeviceCapabilities.updatePermissions(service);
        boolean usageAccess = DeviceCapabilities.hasUsageAccess(service);
        Map<String, long[]> usage = usageAccess ? readUsage(since, now) : new HashMap<String, long[]>();
        Map<Integer, double[]> traffic = usageAccess ? readTraffic(since, now) : new HashMap<Integer, double[]>();
        Map<Integer, double[]> processes = readProcesses();

        // each app's run time in the cycle: {foreground, background, last used}
        HashMap<Integer, long[]> runTimes = new HashMap<>();
        long totalRunTime = 0;
        for (ApplicationDataVO app : apps.values()) {
            long[] r = new long[3];
            for (String packageName : app.getPackageNamesList()) {
                long[] u = usage.get(packageName);
                if (u == null) continue;
                r[0] += u[0];
                r[1] += u[1];
                r[2] = Math.max(r[2], u[2]);
            }
            runTimes.put(app.uid, r);
            totalRunTime += r[0] + r[1];
        }
        // the battery the cycle used, shared among the apps by their share of its run time
        double drainPerMs = totalRunTime > 0 ? cycleDrain / totalRunTime : 0;
        cycleDrain = 0;

        MonitorState state = MonitorState.getInstance();
        state.backgroundApps.clear();
        for (ApplicationDataVO app : apps.values()) {
            long[] r = runTimes.get(app.uid);
            long front = r[0], back = r[1], lastUsed = r[2];
            double[] t = traffic.get(app.uid);
            // p: foreground CPU ms, background CPU ms, foreground PSS KB, background PSS KB
            double[] p = processes.get(app.uid);
            if (front == 0 && back == 0 && t == null && (p == null || p[0] + p[1] + p[2] + p[3] == 0)) continue;
            if (t == null) t = new double[4];
            if (p == null) p = new double[4];
            double battery = front * drainPerMs, backBattery = back * drainPerMs;
            // t: mobile foreground, mobile background, wifi foreground, wifi background (bytes)
            ContentValues log = new ContentValues();
            log.put("application_id", app.id);
            log.put("date", now);
            log.put("front_run_time", front);
            log.put("back_run_time", back);
            log.put("run_time", front + back);
            log.put("data", t[0] + t[2]);
            log.put("back_data", t[1] + t[3]);
            log.put("total_data", t[0] + t[1] + t[2] + t[3]);
            log.put("mobile", t[0] + t[1]);
            log.put("mobile_background", t[1]);
            log.put("wifi", t[2] + t[3]);
            log.put("wifi_background", t[3]);
            log.put("battery", battery);
            log.put("back_battery", backBattery);
            log.put("all_battery", battery + backBattery);
            log.put("cpu", p[0]);
            log.put("back_cpu", p[1]);
            log.put("all_cpu", p[0] + p[1]);
            log.put("memory", p[2]);
            log.put("back_memory", p[3]);
            database.insertLog(log);

            if (lastUsed > 0) app.lastTimeUsed = lastUsed;
            app.front_runtime += front;
            app.data += t[0] + t[2];
            app.back_data += t[1] + t[3];
            app.battery += battery;
            app.back_battery += backBattery;
            app.cpu += p[0];
            app.back_cpu += p[1];
            app.memory += p[2];
            app.back_memory += p[3];
            database.updateApplication(app);
            if (back > 0 && front == 0) {
                database.getWritableDatabase().execSQL("UPDATE applications SET background_apps = background_apps + 1 WHERE id = " + app.id);
                state.backgroundApps.add(app);
            }
        }
        for (ApplicationDataVO app : state.backgroundApps) {
            // each app once, with its latest figures
            for (int i = state.allBackgroundApps.size() - 1; i >= 0; i--) {
                if (state.allBackgroundApps.get(i).id == app.id) state.allBackgroundApps.remove(i);
            }
            state.allBackgroundApps.add(app);
        }

        DeviceSettings settings = new DeviceSettings();
        settings.manufacturer = Build.MANUFACTURER;
        settings.model = Build.MODEL;
        settings.os_version = Build.VERSION.RELEASE;
        settings.api_level = Build.VERSION.SDK_INT;
        settings.updated = now;
        database.saveDeviceSettings(settings);
        recordNetworkPoints(now);

        lastCycle = now;
        if (M2AppInsight.monStats != null) {
            M2AppInsight.monStats.logEvent(EventLogger.ServiceEvent.SERVICE_MONITORING_DATA_COLLECTION_CYCLES);
        }
    }

    /**
     * Per package: {foreground ms, foreground service ms, last time used} from UsageStatsManager, since the last cycle:
     * the daily totals less those read last time (kept per package and day in the usage preferences).
     */
    private Map<String, long[]> readUsage(long since, long now) {
        HashMap<String, long[]> usage = new HashMap<>();
        UsageStatsManager usageStatsManager = (UsageStatsManager) service.getSystemService(Context.USAGE_STATS_SERVICE);
        List<UsageStats> stats = usageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, since, now);
        if (stats == null) return usage;
        SharedPreferences totals = service.getSharedPreferences(USAGE_TOTALS, Context.MODE_PRIVATE);
        SharedPreferences.Editor read = totals.edit().clear();
        for (UsageStats s : stats) {
            long[] u = usage.get(s.getPackageName());
            if (u == null) usage.put(s.getPackageName(), u = new long[3]);
            String key = s.getPackageName() + "@" + s.getFirstTimeStamp();
            long foreground = s.getTotalTimeInForeground();
            long foregroundService = Build.VERSION.SDK_INT >= 29 ? s.getTotalTimeForegroundServiceUsed() : 0;
            u[0] += foreground - totals.getLong(key, 0);
            u[1] += foregroundService - totals.getLong(key + " service", 0);
            u[2] = Math.max(u[2], s.getLastTimeUsed());
            read.putLong(key, foreground).putLong(key + " service", foregroundService);
        }
        read.apply();
        return usage;
    }

    /**
     * Per uid: {foreground CPU ms, background CPU ms, foreground PSS KB, background PSS KB} of the running processes
     * Android lists (at least the app's own); the CPU time is that since the last cycle.
     */
    private Map<Integer, double[]> readProcesses() {
        HashMap<Integer, double[]> result = new HashMap<>();
        ActivityManager activityManager = (ActivityManager) service.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
        if (processes == null || processes.isEmpty()) return result;
        int[] pids = new int[processes.size()];
        for (int i = 0; i < pids.length; i++) pids[i] = processes.get(i).pid;
        Debug.MemoryInfo[] memory = activityManager.getProcessMemoryInfo(pids);
        HashMap<Integer, Long> ticks = new HashMap<>();
        for (int i = 0; i < pids.length; i++) {
            ActivityManager.RunningAppProcessInfo process = processes.get(i);
            int background = process.importance <= ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE ? 0 : 1;
            double[] r = result.get(process.uid);
            if (r == null) result.put(process.uid, r = new double[4]);
            if (memory != null) r[2 + background] += memory[i].getTotalPss(); // null where the system doesn't answer
            Long cpu = readCpuTicks(pids[i]);
            if (cpu == null) continue;
            ticks.put(pids[i], cpu);
            Long before = cpuTicks.get(pids[i]);
            // a process first seen after a cycle started since it; at the first cycle it only sets the mark
            if (before != null || lastCycle > 0) r[background] += (cpu - (before == null ? 0 : before)) * 10.0;
        }
        cpuTicks.clear();
        cpuTicks.putAll(ticks);
        return result;
    }

    /** User and system time of the process in clock ticks (100 a second) from /proc/<pid>/stat; null where it can't be read. */
    private static Long readCpuTicks(int pid) {
        try (BufferedReader in = new BufferedReader(new FileReader("/proc/" + pid + "/stat"))) {
            String line = in.readLine();
            String[] fields = line.substring(line.lastIndexOf(')') + 2).split(" ");
            return Long.parseLong(fields[11]) + Long.parseLong(fields[12]);
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    /** Per uid: {mobile fg, mobile bg, wifi fg, wifi bg} bytes from NetworkStatsManager; empty where Android gives none. */
    private Map<Integer, double[]> readTraffic(long since, long now) {
        HashMap<Integer, double[]> traffic = new HashMap<>();
        NetworkStatsManager statsManager = (NetworkStatsManager) service.getSystemService(Context.NETWORK_STATS_SERVICE);
        int[] types = {ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI};
        for (int n = 0; n < types.length; n++) {
            try {
                NetworkStats stats = statsManager.querySummary(types[n], null, since, now);
                NetworkStats.Bucket bucket = new NetworkStats.Bucket();
                while (stats.hasNextBucket()) {
                    stats.getNextBucket(bucket);
                    double[] t = traffic.get(bucket.getUid());
                    if (t == null) traffic.put(bucket.getUid(), t = new double[4]);
                    t[n * 2 + (bucket.getState() == NetworkStats.Bucket.STATE_DEFAULT ? 1 : 0)] += bucket.getRxBytes() + bucket.getTxBytes();
                }
                stats.close();
            } catch (Exception e) {
                logger.info(TAG, "No network stats: " + e);
            }
        }
        return traffic;
    }

    /** Where there is a location fix: the connected Wi-Fi and the mobile signal (or its absence) at that place. */
    private void recordNetworkPoints(long now) {
        Location location = LocationProvider.getInstance(service).getLastKnownLocation();
        if (location == null) return;
        Database database = Database.getInstance();
        WifiManager wifiManager = (WifiManager) service.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        if (wifiInfo != null && wifiInfo.getNetworkId() != -1) {
            WifiNetworkInfo wifi = new WifiNetworkInfo();
            wifi.date = now;
            wifi.ssid = wifiInfo.getSSID();
            wifi.bssid = wifiInfo.getBSSID();
            wifi.signalStrength = wifiInfo.getRssi();
            wifi.latitude = location.getLatitude();
            wifi.longitude = location.getLongitude();
            database.insertWifiPoint(wifi);
        }
        try {
            TelephonyManager telephonyManager = (TelephonyManager) service.getSystemService(Context.TELEPHONY_SERVICE);
            ServiceState serviceState = telephonyManager.getServiceState();
            if (serviceState == null) return;
            MobileNetworkSignalInfo signal = new MobileNetworkSignalInfo();
            signal.date = now;
            signal.latitude = location.getLatitude();
            signal.longitude = location.getLongitude();
            signal.network = telephonyManager.getNetworkOperatorName();
            signal.noSignal = serviceState.getState() != ServiceState.STATE_IN_SERVICE;
            if (telephonyManager.getSignalStrength() != null && !telephonyManager.getSignalStrength().getCellSignalStrengths().isEmpty()) {
                signal.signalStrength = telephonyManager.getSignalStrength().getCellSignalStrengths().get(0).getDbm();
            }
            database.insertSignalPoint(signal);
        } catch (SecurityException e) {
            logger.info(TAG, "No phone state permission");
        }
    }

    // ---- store copy and transmit ----

    /** Copies the store's file to the path (into it, when it is a folder). */
    public static void copyDatabase(String dbPathDest) {
        Cursor checkpoint = Database.getInstance().getWritableDatabase().rawQuery("PRAGMA wal_checkpoint(FULL)", null);
        checkpoint.moveToFirst();
        checkpoint.close();
        File destination = new File(dbPathDest);
        if (destination.isDirectory()) destination = new File(destination, Database.DATABASE_NAME);
        try (InputStream in = new FileInputStream(DataController.getContext().getDatabasePath(Database.DATABASE_NAME));
             OutputStream out = new FileOutputStream(destination)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        } catch (IOException e) {
            logger.e(TAG, "Copy of the database failed", e);
        }
    }

    /** Sends the untransmitted log entries, if the user lets the SDK submit data; runs off the main thread, with or without the service. */
    public static void transmitData() {
        if (!MonitorState.getInstance().submittingData) {
            logger.info(TAG, "Data submission is off - nothing transmitted");
            return;
        }
        final String apiRoot = ApiSettings.getApiRoot();
        new Thread(new Runnable() {
            @Override
            public void run() {
                transmit(apiRoot);
            }
        }).start();
    }

    /**
     * POST apiRoot/application_data_logs: an int count of ApplicationInfoMessages, then each message as an int length
     * and its bytes, the ApplicationInfoMessages first and the ApplicationDataLogMessages after. The server answers
     * with an ApplicationDataLogResponseMessage; the entries are marked sent when all were accepted.
     */
    static void transmit(String apiRoot) {
        Database database = Database.getInstance();
        List<AppLogEntry> entries = database.getLogEntries(0L, System.currentTimeMillis());
        if (entries.isEmpty()) return;
        LinkedHashMap<Integer, AppItem> apps = new LinkedHashMap<>();
        for (AppLogEntry entry : entries) {
            if (!apps.containsKey(entry.application_id)) apps.put(entry.application_id, database.getApplication(entry.application_id));
        }
        try {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(body);
            out.writeInt(apps.size());
            for (AppItem app : apps.values()) writeMessage(out, app.toMessage().toByteArray());
            for (AppLogEntry e : entries) {
                writeMessage(out, new ApplicationDataLogMessage.Builder()
                        .id(e.application_id).application_version_id(e.application_version_id).date(e.date)
                        .battery(e.battery).back_battery(e.back_battery).cpu(e.cpu).back_cpu(e.back_cpu)
                        .memory(e.memory).back_memory(e.back_memory).data(e.data).back_data(e.back_data)
                        .mobile_data(e.mobile).wifi_data(e.wifi).mobile_background_data(e.mobile_background)
                        .wifi_background_data(e.wifi_background).run_time(e.run_time).front_run_time(e.front_run_time)
                        .crash_count(e.crash_count).application_package_name(e.package_name).application_version(e.version_name)
                        .build().toByteArray());
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(apiRoot + "/application_data_logs").openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-protobuf");
            connection.setRequestProperty("X-Api-Key", DataController.getContext().getSharedPreferences(DataController.PREFERENCES, Context.MODE_PRIVATE).getString("api_key", ""));
            connection.getOutputStream().write(body.toByteArray());
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                logger.info(TAG, "Transmit refused: HTTP " + connection.getResponseCode());
                return;
            }
            ByteArrayOutputStream response = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) response.write(buffer, 0, n);
            }
            ApplicationDataLogResponseMessage answer = new Wire().parseFrom(response.toByteArray(), ApplicationDataLogResponseMessage.class);
            int accepted = answer.application_data_logs_accepted == null ? 0 : answer.application_data_logs_accepted;
            logger.info(TAG, "Transmitted " + entries.size() + " log entries, " + accepted + " accepted");
            if (accepted == entries.size()) database.setTransmitted(entries);
        } catch (IOException e) {
            logger.info(TAG, "Transmit failed: " + e);
        }
    }

    private static void writeMessage(DataOutputStream out, byte[] message) throws IOException {
        out.writeInt(message.length);
        out.write(message);
    }
}
