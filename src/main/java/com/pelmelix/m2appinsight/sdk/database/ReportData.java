package com.pelmelix.m2appinsight.sdk.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pelmelix.m2appinsight.sdk.vo.MetricChartData;
import com.pelmelix.m2appinsight.sdk.vo.ReportApplicationListItemVO;

import java.util.ArrayList;

/** The report queries over the per-app log (aliased l) joined with the apps (a). */
public class ReportData {

    private static final String[] DATA_USAGE = {"total_data", "mobile", "wifi"};
    private static final String[] BATTERY_USAGE = {"battery", "back_battery", "all_battery"};

    private static ReportData instance;

    public static synchronized ReportData getInstance() {
        if (instance == null) {
            instance = new ReportData();
        }
        return instance;
    }

    private SQLiteDatabase db() {
        return Database.getInstance().getReadableDatabase();
    }

    /** The device's data use of one TOP_DATA_CONSUMER_* kind over the last range ms (0: all time). */
    public Double getDataUsage(int usage, Long range) {
        return usage < 0 || usage >= DATA_USAGE.length ? null : sumSince(DATA_USAGE[usage], range);
    }

    /** The device's battery use of one TOP_DATA_METRIC_*_BATTERY kind over the last range ms (0: all time). */
    public Double getBatteryUsage(int usage, Long range) {
        return usage < 0 || usage >= BATTERY_USAGE.length ? null : sumSince(BATTERY_USAGE[usage], range);
    }

    private Double sumSince(String column, Long range) {
        return Database.getInstance().queryDouble("SELECT SUM(" + column + ") FROM logs WHERE date >= ?", String.valueOf(since(range)));
    }

    /** The app's daily sums of a metric (an expression over the log columns), oldest day first. */
    public ArrayList<MetricChartData> getMetricChartData(int uid, String metric) {
        ArrayList<MetricChartData> points = new ArrayList<>();
        try (Cursor c = db().rawQuery("SELECT (date / " + Database.DAY_MS + ") * " + Database.DAY_MS + " AS day, SUM(" + metric + ") FROM logs"
                + " WHERE application_id IN (SELECT id FROM applications WHERE uid = ?) GROUP BY day ORDER BY day", new String[]{String.valueOf(uid)})) {
            while (c.moveToNext()) {
                MetricChartData point = new MetricChartData();
                point.date = c.getLong(0);
                point.value = c.getDouble(1);
                points.add(point);
            }
        }
        return points;
    }

    /** The apps by a column of theirs, highest first; without the excluded apps when filtered, only background users when asked. */
    public ArrayList<ReportApplicationListItemVO> getTempAppList(String flag, boolean isFiltered, boolean isBackgroundFiltered) {
        return queryReport(db(), "SELECT id, uid, name, package_name, " + flag + " AS value FROM applications WHERE installed = 1"
                + (isFiltered ? " AND excluded = 0" : "") + (isBackgroundFiltered ? " AND background_apps > 0" : "") + " ORDER BY value DESC");
    }

    public ArrayList<ReportApplicationListItemVO> getTopDataConsumers(String metric, long range) {
        return topConsumers(metric, since(range), Long.MAX_VALUE, false, false, null);
    }

    public ArrayList<ReportApplicationListItemVO> getTopFiveConsumersOfMetric(String metric, long startRange, long endRange) {
        return topConsumers(metric, startRange, endRange, false, false, 5);
    }

    public ArrayList<ReportApplicationListItemVO> getTopConsumersOfMetric(String metric, long startRange, long endRange, boolean isBackground) {
        return topConsumers(metric, startRange, endRange, isBackground, false, null);
    }

    public ArrayList<ReportApplicationListItemVO> getTopFiveResourceConsumers(String metric, long startRange, long endRange) {
        return topConsumers(metric, startRange, endRange, false, false, 5);
    }

    public ArrayList<ReportApplicationListItemVO> getTopResourceConsumers(String metric, long startRange, long endRange, boolean isBackground, boolean isHolistic) {
        return topConsumers(metric, startRange, endRange, isBackground, isHolistic, null);
    }

    /**
     * The apps' sums of a log metric in the range, highest first, apps with nothing left out. Background: only apps
     * that ran in the background. Holistic: the excluded apps count too.
     */
    private ArrayList<ReportApplicationListItemVO> topConsumers(String metric, long start, long end, boolean background, boolean holistic, Integer limit) {
        return queryReport(db(), "SELECT a.id, a.uid, a.name, a.package_name, SUM(l." + metric + ") AS value"
                + " FROM logs l JOIN applications a ON a.id = l.application_id WHERE l.date BETWEEN " + start + " AND " + end
                + (holistic ? "" : " AND a.excluded = 0") + " GROUP BY a.id HAVING value > 0"
                + (background ? " AND SUM(l.back_run_time) > 0" : "") + " ORDER BY value DESC" + (limit != null ? " LIMIT " + limit : ""));
    }

    private static long since(Long range) {
        return range == null || range == 0 ? 0 : System.currentTimeMillis() - range;
    }

    static ArrayList<ReportApplicationListItemVO> queryReport(SQLiteDatabase db, String sql) {
        ArrayList<ReportApplicationListItemVO> items = new ArrayList<>();
        try (Cursor c = db.rawQuery(sql, null)) {
            while (c.moveToNext()) {
                ReportApplicationListItemVO item = new ReportApplicationListItemVO();
                item.id = c.getInt(0);
                item.uid = c.getInt(1);
                item.app_label = c.getString(2);
                item.package_name = c.getString(3);
                item.value = c.getDouble(4);
                items.add(item);
            }
        }
        return items;
    }
}
