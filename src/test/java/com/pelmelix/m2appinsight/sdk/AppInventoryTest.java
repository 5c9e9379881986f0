package com.pelmelix.m2appinsight.sdk;

import static com.pelmelix.m2appinsight.sdk.SdkTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.app.usage.UsageStatsManager;
import android.content.ContentValues;
import android.content.Context;
import android.os.Process;
import android.os.storage.StorageManager;

import com.pelmelix.m2appinsight.sdk.database.Database;
import com.pelmelix.m2appinsight.sdk.vo.AppStorageItemVO;
import com.pelmelix.m2appinsight.sdk.vo.ApplicationLogData;
import com.pelmelix.m2appinsight.sdk.vo.MetricChartData;
import com.pelmelix.m2appinsight.sdk.vo.database.AppItem;
import com.pelmelix.m2appinsight.sdk.vo.database.ApplicationDataVO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowUsageStatsManager.UsageStatsBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppInventoryTest {

    private static final long NOW = System.currentTimeMillis();
    private static final long DAY = 86400000L;

    private static List<String> names(List<? extends ApplicationDataVO> apps) {
        List<String> names = new ArrayList<>();
        // Only com.example packages are counted, so other packages on the device don't change the
        // lists.
        for (ApplicationDataVO app : apps) if (app.package_name.startsWith("com.example")) names.add(app.app_label);
        return names;
    }

    private static AppItem app(String packageName) {
        for (AppItem app : M2AppInsightInterface.getAllApplications(M2AppInsightConstants.SORT_BY_ALL_APPS)) {
            if (app.package_name.equals(packageName)) return app;
        }
        // Returns null when the package isn't stored; callers dereference the result directly.
        return null;
    }

    private static void log(int appId, long date, double data, double wifi, double battery) {
        ContentValues row = new ContentValues();
        row.put("application_id", appId);
        row.put("date", date);
        row.put("data", data);
        row.put("wifi", wifi);
        row.put("battery", battery);
        // all_battery takes the same value as battery in every row.
        row.put("all_battery", battery);
        Database.getInstance().insertLog(row);
    }

    /** Installed apps and their usage time come into the store; lists, counts, usage and storage read it back. */
    @Test
    public void inventoryAndUsageFromAndroid() throws Exception {
        install("com.example.zmaps", 10061, "Zmaps", "android.permission.ACCESS_FINE_LOCATION", "android.permission.CAMERA");
        install("com.example.alarm", 10062, "Alarm", "android.permission.WAKE_LOCK");
        install("com.example.books", 10063, "Books");
        // Books Sync shares uid 10063 with Books, so the four installs become three apps.
        install("com.example.books.sync", 10063, "Books Sync", "android.permission.READ_CONTACTS");
        Context context = SdkTestSupport.app();
        StorageStats stats = new StorageStats();
        stats.codeBytes = 3000;
        stats.dataBytes = 500;
        // Granted before startSdk, so the usage stats added below are readable when the SDK
        // starts.
        shadowOf((AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE))
                .setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.getPackageName(), AppOpsManager.MODE_ALLOWED);
        shadowOf((UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE)).addUsageStats(UsageStatsManager.INTERVAL_DAILY,
                UsageStatsBuilder.newBuilder().setPackageName("com.example.alarm").setFirstTimeStamp(NOW - 60000)
                        .setLastTimeStamp(NOW).setLastTimeUsed(NOW - 1000).setTotalTimeInForeground(42000).build());
        // total_size below is codeBytes + dataBytes: 3000 + 500 = 3500.
        shadowOf((StorageStatsManager) context.getSystemService(Context.STORAGE_STATS_SERVICE)).addStorageStats(StorageManager.UUID_DEFAULT,
                "com.example.zmaps", Process.myUserHandle(), stats);

        // The SDK reads everything set up above when it starts, so setup must come first.
        startSdk();

        assertEquals(Arrays.asList("Alarm", "Books", "Zmaps"), names(M2AppInsightInterface.getSortedApplicationList(M2AppInsightConstants.SORT_BY_ALPHABETICAL)));
        // Zmaps has two permissions, more than any other com.example app.
        assertEquals("Zmaps", names(M2AppInsightInterface.getSortedApplicationList(M2AppInsightConstants.SORT_BY_PERMISSIONS)).get(0));
        assertEquals("Alarm", names(M2AppInsightInterface.getSortedApplicationList(M2AppInsightConstants.SORT_BY_LAST_USED)).get(0));
        assertEquals(3, names(M2AppInsightInterface.getSortedApplicationList(M2AppInsightConstants.SORT_BY_ALL_APPS)).size());
        // An unknown sort type gives null, not an empty list.
        assertNull(M2AppInsightInterface.getSortedApplicationList(99));
        AppItem books = app("com.example.books");
        assertEquals("shared uid joined", Arrays.asList("com.example.books", "com.example.books.sync"), books.getPackageNamesList());
        assertTrue(books.permissions.contains("READ_CONTACTS"));
        // A first message is built here so the next call can show that repeating toMessage
        // duplicates nothing.
        books.toMessage(); // a second message lists each permission and provider once; the weight counts READ_CONTACTS
        assertEquals(Arrays.asList(1, 1, 1), Arrays.asList(books.toMessage().permissions.size(), books.getAnalyticProvidersList().size(), books.getPermissionWeight()));
        // Only Alarm has usage, so every other app counts as unused.
        assertEquals(M2AppInsightInterface.countApplications() - 1, M2AppInsightInterface.countUnusedApplications());

        AppItem alarm = app("com.example.alarm");
        ArrayList<ApplicationLogData> usage = M2AppInsightInterface.getAppData(0L, NOW + DAY, null, false);
        assertEquals(1, usage.size());
        assertEquals(alarm.id, usage.get(0).applicationId.intValue());
        assertEquals(42000, usage.get(0).totalForegroundRunTime, 0);
        assertEquals("traffic not reported here: store default", 0, usage.get(0).totalDataUsage, 0);

        // com.example.gone isn't installed and yields no entry, hence size 1.
        ArrayList<AppStorageItemVO> storage = M2AppInsightInterface.getStorageDetails(new ArrayList<>(Arrays.asList("com.example.zmaps", "com.example.gone")));
        assertEquals(1, storage.size());
        assertEquals(3500, storage.get(0).total_size);
    }

    /** Exclusions, categories and notification flags are kept per app. */
    @Test
    public void exclusionsCategoriesAndFlags() {
        install("com.example.chat", 10071, "Chat");
        install("com.example.news", 10072, "News");
        startSdk();
        AppItem chat = app("com.example.chat");

        assertEquals(1, M2AppInsightInterface.updateOptOuts(chat.id, true, false));
        assertEquals(1, M2AppInsightInterface.countExcludedApps());
        // getExcluded and setExcluded take the uid as a string, while updateOptOuts takes the
        // stored id.
        assertEquals(1, M2AppInsightInterface.getExcluded("10071"));
        M2AppInsightInterface.setExcluded("10071", 0);
        assertEquals(0, M2AppInsightInterface.countExcludedApps());

        M2AppInsightInterface.updateAppCategory(10071, M2AppInsightConstants.M2_CATEGORY_SOCIAL);
        assertEquals(Arrays.asList("Chat"), names(M2AppInsightInterface.getCategoryRankApplications(M2AppInsightConstants.M2_CATEGORY_SOCIAL)));

        // The flag starts true. METRIC_BATTERY and "bool_battery" read the same flag, and other
        // apps keep theirs.
        assertTrue(M2AppInsightInterface.getAppMetricNotificationFlag(M2AppInsightConstants.METRIC_BATTERY, 10071));
        M2AppInsightInterface.updateAppMetricNotificationFlag(M2AppInsightConstants.METRIC_BATTERY, 10071, 0);
        assertFalse(M2AppInsightInterface.getAppMetricNotificationFlag("bool_battery", 10071));
        assertTrue(M2AppInsightInterface.getAppMetricNotificationFlag(M2AppInsightConstants.METRIC_BATTERY, 10072));

        M2AppInsightInterface.setRedMetricFlags("com.example.news", M2AppInsightConstants.SORT_BY_BATTERY, "battery", "7");
        assertEquals(1, M2AppInsightInterface.countFlags(M2AppInsightConstants.SORT_BY_BATTERY));
        assertEquals(1, M2AppInsightInterface.getAppNotificationsCountOfMetric(M2AppInsightConstants.METRIC_BATTERY));
        // An unknown metric gives -1.
        assertEquals(-1, M2AppInsightInterface.getAppNotificationsCountOfMetric(42));
        assertEquals(1, M2AppInsightInterface.getRedAppCountByMetric("battery"));
        assertEquals(10072, M2AppInsightInterface.getApplicationUIDByFlagType(M2AppInsightConstants.SORT_BY_BATTERY));
        assertEquals(10072, M2AppInsightInterface.getApplicationUIDByFlagType(M2AppInsightConstants.SORT_BY_BATTERY, 7));
        assertEquals("7", M2AppInsightInterface.getNotificationAppItemVO(10072).value);
        // Resetting clears the flag counts and red counts but keeps the notification itself.
        M2AppInsightInterface.resetViewedNotifications();
        assertEquals(0, M2AppInsightInterface.countFlags(M2AppInsightConstants.SORT_BY_BATTERY));
        assertEquals(0, M2AppInsightInterface.getRedAppCountByMetric("battery"));
        assertEquals(1, M2AppInsightInterface.getAppNotifications(10072).size());
    }

    /** Last week's data and the chart data come from the log rows by their dates. */
    @Test
    public void lastWeekAndChartDataFromLogRows() {
        install("com.example.video", 10081, "Video");
        startSdk();
        int id = app("com.example.video").id;
        // The 10-day-old row falls outside last week. The two rows at day -2 sum to 300 + 100 =
        // 400 data and 20 + 10 = 30 wifi.
        log(id, NOW - 10 * DAY, 900, 50, 4);
        log(id, NOW - 2 * DAY, 300, 20, 1);
        log(id, NOW - 2 * DAY, 100, 10, 2);

        assertEquals(400, M2AppInsightInterface.getLastWeeksData(10081), 0);
        assertEquals(30, M2AppInsightInterface.getLastWeeksWifiData(10081), 0);
        // The window from NOW - 11 days takes in all three rows.
        assertEquals(3, M2AppInsightInterface.countLogEntriesInTimeFrame(NOW - 11 * DAY, NOW));
        // Earliest and latest runs are given in days back: 10 and 2.
        assertEquals(10, M2AppInsightInterface.checkEarliestRunDate(false));
        assertEquals(2, M2AppInsightInterface.checkLatestRunDate(false));

        // Chart points group rows by date: 900 at day -10 and 300 + 100 = 400 at day -2. Battery
        // at day -2 is 1 + 2 = 3.
        ArrayList<MetricChartData> chart = M2AppInsightInterface.getMetricChartData(10081, M2AppInsightConstants.CHART_DATA_DATA_USAGE);
        assertEquals(2, chart.size());
        assertEquals(900, chart.get(0).value, 0);
        assertEquals(400, chart.get(1).value, 0);
        assertEquals(3, M2AppInsightInterface.getMetricChartData(10081, M2AppInsightConstants.CHART_DATA_ALL_BATTERY).get(1).value, 0);
        // An unknown chart type (17) gives null.
        assertNull(M2AppInsightInterface.getMetricChartData(10081, 17));
    }
}
