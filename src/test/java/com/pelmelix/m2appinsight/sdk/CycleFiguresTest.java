package com.pelmelix.m2appinsight.sdk;

import static com.pelmelix.m2appinsight.sdk.M2AppInsightConstants.*;
import static com.pelmelix.m2appinsight.sdk.SdkTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Debug;
import android.os.Looper;
import android.os.Process;

import com.pelmelix.m2appinsight.sdk.vo.ApplicationLogData;
import com.pelmelix.m2appinsight.sdk.vo.ReportApplicationListItemVO;
import com.pelmelix.m2appinsight.sdk.vo.database.ApplicationDataVO;
import com.pelmelix.sdk.vo.DeviceBatteryInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowUsageStatsManager.UsageStatsBuilder;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = CycleFiguresTest.ProcessMemory.class)
public class CycleFiguresTest {

    private static final long NOW = System.currentTimeMillis();

    /** The device's answer for the processes' memory: 20000 KB PSS each (Robolectric's own gives none). */
    @Implements(ActivityManager.class)
    public static class ProcessMemory extends ShadowActivityManager {
        @Implementation
        protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
            // Returns one MemoryInfo per pid, in the same order.
            Debug.MemoryInfo[] infos = new Debug.MemoryInfo[pids.length];
            for (int i = 0; i < pids.length; i++) (infos[i] = new Debug.MemoryInfo()).dalvikPss = 20000;
            return infos;
        }
    }

    private static void usage(String packageName, long first, long foreground, long foregroundService) {
        UsageStats stats = UsageStatsBuilder.newBuilder().setPackageName(packageName).setFirstTimeStamp(first)
                .setLastTimeStamp(NOW + 86400000L).setLastTimeUsed(first).setTotalTimeInForeground(foreground).build();
        // The field name must match the one inside android.app.usage.UsageStats. It is set by
        // reflection.
        ReflectionHelpers.setField(stats, "mTotalTimeForegroundServiceUsed", foregroundService);
        shadowOf((UsageStatsManager) app().getSystemService(Context.USAGE_STATS_SERVICE)).addUsageStats(UsageStatsManager.INTERVAL_DAILY, stats);
    }

    /**
     * The clock moves on after each reading, so the minutes between levels drive the rates. For
     * example, 71 to 70 over 10 min is 6 %/h, and 70 to 68 over 4 min is 30 %/h.
     */
    private static void battery(int level, int status, int plugged, int minutesLater) {
        Intent intent = new Intent(Intent.ACTION_BATTERY_CHANGED);
        intent.putExtra(BatteryManager.EXTRA_LEVEL, level);
        intent.putExtra(BatteryManager.EXTRA_STATUS, status);
        intent.putExtra(BatteryManager.EXTRA_PLUGGED, plugged);
        app().sendBroadcast(intent);
        idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(minutesLater));
    }

    private static ApplicationLogData data(String packageName) {
        for (ApplicationLogData d : M2AppInsightInterface.getAppData(0L, NOW + 86400000L, null, false)) if (d.packageName.equals(packageName)) return d;
        return null;
    }

    private static String report(int metric) {
        List<String> items = new ArrayList<>();
        for (ReportApplicationListItemVO item : M2AppInsightReportsInterface.getTopFiveResourceConsumers(metric, 0, NOW + 86400000L)) {
            // "=0" marks an app listed with nothing counted, so the expected list shows presence
            // apart from value.
            if (item.package_name.startsWith("com.example")) items.add(item.app_label + (item.value > 0 ? "" : "=0"));
        }
        return items.toString();
    }

    /** Jobs 1-4: three cycles' usage, battery, CPU and memory figures, the background list, the battery's average rates. */
    @Test
    public void cycleFiguresCountOnlyWhatHappenedSinceTheLastCycle() {
        install("com.example.maps", 10111, "Maps");
        install("com.example.radio", 10112, "Radio");
        install("com.example.sync", 10113, "Sync");
        shadowOf((AppOpsManager) app().getSystemService(Context.APP_OPS_SERVICE))
                .setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app().getPackageName(), AppOpsManager.MODE_ALLOWED);
        usage("com.example.maps", NOW - 60000, 600000, 0);
        usage("com.example.radio", NOW - 60000, 240000, 0);
        usage("com.example.sync", NOW - 60000, 0, 120000);
        // Using this JVM's pid makes the busy loop below count as CPU time for the maps process.
        ActivityManager.RunningAppProcessInfo maps = new ActivityManager.RunningAppProcessInfo("com.example.maps", (int) ProcessHandle.current().pid(), null);
        maps.uid = 10111;
        maps.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(maps));

        startSdk(); // cycle 1
        battery(71, BatteryManager.BATTERY_STATUS_DISCHARGING, 0, 10);
        battery(70, BatteryManager.BATTERY_STATUS_DISCHARGING, 0, 4);
        battery(68, BatteryManager.BATTERY_STATUS_DISCHARGING, 0, 0);
        // Cycle 2 sees 300 s more for maps (600 + 300 = 900 s) and 200 s more for sync (120 + 200
        // = 320 s).
        usage("com.example.maps", NOW, 300000, 0);
        usage("com.example.sync", NOW, 0, 200000);
        for (long end = System.nanoTime() + 300000000L; System.nanoTime() < end; ) Math.sqrt(end); // CPU time for the maps process
        // The 3 % drop (71 to 68) is split by run time: maps 300/500 × 3 = 1.8, sync 200/500 × 3 =
        // 1.2, total 3.0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1)); // cycle 2: 3 % shared by 500 s of run time
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(15)); // cycle 3: no new use

        assertEquals(900000, data("com.example.maps").totalForegroundRunTime, 0);
        assertEquals(240000, data("com.example.radio").totalForegroundRunTime, 0);
        assertEquals(320000, data("com.example.sync").totalBackgroundRunTime, 0);
        assertEquals(1.8, data("com.example.maps").totalBattery, 1e-9);
        assertEquals(1.2, data("com.example.sync").totalBackgroundBattery, 1e-9);
        assertEquals(3.0, M2AppInsightInterface.getBatteryUsage(TOP_DATA_METRIC_ALL_BATTERY, TIMEFRAME_ALL_TIME), 1e-9);
        assertEquals("[Maps, Sync]", report(REPORT_RESOURCE_METRIC_TOTAL_BATTERY));
        assertEquals("[Maps]", report(REPORT_RESOURCE_METRIC_FG_CPU));
        // Three cycles at 20000 KB each.
        assertEquals(60000, data("com.example.maps").totalMemory, 0);
        ApplicationDataVO stored = M2AppInsightInterface.getSortedApplicationList(SORT_BY_BATTERY).get(0);
        assertEquals("com.example.maps", stored.package_name);
        assertEquals(1.8, stored.battery, 1e-9);
        assertTrue(stored.cpu >= 10);
        List<String> background = new ArrayList<>();
        for (ApplicationDataVO app : M2AppInsightInterface.getAllBackgroundAppsList()) if (app.package_name.startsWith("com.example")) background.add(app.app_label);
        assertEquals("[Sync]", background.toString());

        battery(68, BatteryManager.BATTERY_STATUS_CHARGING, BatteryManager.BATTERY_PLUGGED_AC, 30);
        battery(70, BatteryManager.BATTERY_STATUS_CHARGING, BatteryManager.BATTERY_PLUGGED_AC, 0);
        DeviceBatteryInfo info = M2AppInsightInterface.getDeviceBatteryInfo();
        // The drain average is (6 + 30) / 2. Charging from 68 to 70 over 30 min is 4 %/h.
        assertEquals("6 and 30 %/h", 18, info.getAverageDrainRate(), 1e-9);
        assertEquals(4, info.getAverageChargeRate(), 1e-9);
        assertEquals(-1 / 3.0, info.getAverageBatteryLevelChange(), 1e-9);
    }
}
