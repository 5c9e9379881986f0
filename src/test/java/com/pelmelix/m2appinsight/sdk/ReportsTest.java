package com.pelmelix.m2appinsight.sdk;

import static com.pelmelix.m2appinsight.sdk.M2AppInsightConstants.*;
import static com.pelmelix.m2appinsight.sdk.SdkTestSupport.*;
import static org.junit.Assert.*;

import android.content.ContentValues;

import com.pelmelix.m2appinsight.sdk.database.Database;
import com.pelmelix.m2appinsight.sdk.vo.ReportApplicationListItemVO;
import com.pelmelix.m2appinsight.sdk.vo.database.AppItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ReportsTest {

    /**
     * Fixed once for the class, so row dates and report windows use the same "now".
     */
    private static final long NOW = System.currentTimeMillis();
    private static final long DAY = 86400000L;

    private static String labels(List<ReportApplicationListItemVO> items) {
        List<String> labels = new ArrayList<>();
        for (ReportApplicationListItemVO item : items) labels.add(item.app_label + "=" + Math.round(item.value));
        return labels.toString();
    }

    private static AppItem app(String packageName) {
        for (AppItem app : M2AppInsightInterface.getAllApplications("name")) if (app.package_name.equals(packageName)) return app;
        return null;
    }

    private static void log(String packageName, long date, double wifi, double mobile, double battery, double backBattery, long backRunTime) {
        ContentValues row = new ContentValues();
        row.put("application_id", app(packageName).id);
        row.put("date", date);
        row.put("wifi", wifi);
        row.put("mobile", mobile);
        // Totals are stored, not derived by the reports. Beam's total_data is 100 + 900 = 1000.
        row.put("total_data", wifi + mobile);
        row.put("battery", battery);
        row.put("back_battery", backBattery);
        row.put("all_battery", battery + backBattery);
        row.put("back_run_time", backRunTime);
        Database.getInstance().insertLog(row);
    }

    /** Each report call over log rows and app rows in the store. */
    @Test
    public void reportsOverStoredData() {
        install("com.example.atlas", 10101, "Atlas", "android.permission.ACCESS_FINE_LOCATION", "android.permission.RECORD_AUDIO");
        install("com.example.beam", 10102, "Beam");
        install("com.example.cards", 10103, "Cards");
        startSdk();
        log("com.example.atlas", NOW - DAY, 500, 100, 2, 3, 0);
        log("com.example.beam", NOW - DAY, 100, 900, 1, 1, 60000);
        // Twenty days old: outside the one-week window, inside all-time.
        log("com.example.cards", NOW - 20 * DAY, 5000, 0, 9, 0, 0);

        // Within a week Cards is left out, and by Wi-Fi alone Atlas has 500 and Beam 100.
        assertEquals("[Atlas=500, Beam=100]", labels(M2AppInsightReportsInterface.getTopDataConsumers(TOP_DATA_CONSUMER_WIFI, TIMEFRAME_ONE_WEEK_MS)));
        assertEquals("[Cards=5000, Beam=1000, Atlas=600]", labels(M2AppInsightReportsInterface.getTopDataConsumers(TOP_DATA_CONSUMER_TOTAL_DATA, TIMEFRAME_ALL_TIME)));
        // all_battery sums foreground and background: Atlas 2 + 3 = 5, Beam 1 + 1 = 2.
        assertEquals("[Atlas=5, Beam=2]", labels(M2AppInsightReportsInterface.getTopFiveConsumersOfMetric(TOP_DATA_METRIC_ALL_BATTERY, NOW - 7 * DAY, NOW)));
        assertEquals("[Beam=1]", labels(M2AppInsightReportsInterface.getTopConsumersOfMetric(TOP_DATA_METRIC_FOREGROUND_BATTERY, 0, NOW, true)));
        String permissions = labels(M2AppInsightReportsInterface.getTopAppsForReport(REPORT_METRIC_PERMISSIONS));
        // Atlas requested two permissions; Beam requested none and does not appear.
        assertTrue(permissions, permissions.contains("Atlas=2") && !permissions.contains("Beam"));
        assertEquals("[Cards=9, Atlas=5, Beam=2]", labels(M2AppInsightReportsInterface.getTopFiveResourceConsumers(REPORT_RESOURCE_METRIC_TOTAL_BATTERY, 0, NOW)));

        // Apps are excluded by uid as a string; 10103 is Cards. The last argument of
        // getTopResourceConsumers decides whether excluded apps are counted.
        M2AppInsightInterface.setExcluded("10103", 1);
        assertEquals("[Atlas=5, Beam=2]", labels(M2AppInsightReportsInterface.getTopResourceConsumers(REPORT_RESOURCE_METRIC_TOTAL_BATTERY, 0, NOW, false, false)));
        assertEquals("[Cards=9, Atlas=5, Beam=2]", labels(M2AppInsightReportsInterface.getTopResourceConsumers(REPORT_RESOURCE_METRIC_TOTAL_BATTERY, 0, NOW, false, true)));

        // Returns Wi-Fi then mobile for the week: 500 + 100 = 600 and 100 + 900 = 1000. Cards is
        // outside the window.
        assertEquals(Arrays.asList(600.0, 1000.0), Arrays.asList(M2AppInsightReportsInterface.getWifiVsMobileData(NOW - 7 * DAY, NOW)));

        AppItem beam = app("com.example.beam");
        // Raising Beam's cpu puts it first in the resource scoring.
        beam.cpu = 12;
        M2AppInsightInterface.updateApplication(beam);
        assertEquals("com.example.beam", M2AppInsightReportsInterface.getTopFiveResourceScoringApps().get(0).package_name);

        // Metric ids outside the known constants return null, not an empty list.
        assertNull(M2AppInsightReportsInterface.getTopDataConsumers(7, TIMEFRAME_ALL_TIME));
        assertNull(M2AppInsightReportsInterface.getTopFiveConsumersOfMetric(13, 0, NOW));
        assertNull(M2AppInsightReportsInterface.getTopAppsForReport(5));
        assertNull(M2AppInsightReportsInterface.getTopResourceConsumers(4, 0, NOW, false, false));
    }
}
