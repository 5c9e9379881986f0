package com.pelmelix.m2appinsight.sdk;

import com.pelmelix.m2appinsight.sdk.database.Database;
import com.pelmelix.m2appinsight.sdk.database.ReportData;
import com.pelmelix.m2appinsight.sdk.vo.ReportApplicationListItemVO;
import com.pelmelix.m2appinsight.sdk.vo.database.AppItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Static entry point for report queries. Each int overload maps a code through its own private
 * table and returns null for an unknown code, while the String overloads pass the expression
 * through unchecked.
 */
public class M2AppInsightReportsInterface {

    /**
     * Get the top 5 resource scoring applications
     * @return An array of the item
     */
    public static ArrayList<AppItem> getTopFiveResourceScoringApps(){
        return Database.getInstance().getTopFiveResourceScoringApps();
    }

    /**
     * Get the top data consuming applications
     * @param metric The metric
     * @param range The date range
     * @return An array of the item
     */
    public static ArrayList<ReportApplicationListItemVO> getTopDataConsumers(int metric, long range){
        // Codes here come from getDatabaseTopDataConsumerString: 0 total, 1 mobile, 2 wifi.
        String metricString = getDatabaseTopDataConsumerString(metric);
        if(metricString != null) {
            return ReportData.getInstance().getTopDataConsumers(metricString, range);
        }
        return null;
    }

    /**
     * Get the top data consuming applications
     * @param range The date range
     * @param metric The metric
     * @return An array of the item
     */
    public static ArrayList<ReportApplicationListItemVO> getTopDataConsumers(String metric, long range){
        return ReportData.getInstance().getTopDataConsumers(metric, range);
    }

    /**
     * Get the top 5 consuming applications of the metric
     * @param metric The metric
     * @param startRange The start range
     * @param endRange The end range
     * @return An array of the consumers
     */
    public static ArrayList<ReportApplicationListItemVO> getTopFiveConsumersOfMetric(int metric, long startRange, long endRange){
        // Codes here come from getDatabaseTopDataMetricString, not from the M2AppInsightConstants
        // metrics.
        String metricString = getDatabaseTopDataMetricString(metric);
        if(metricString != null) {
            return ReportData.getInstance().getTopFiveConsumersOfMetric(metricString, startRange, endRange);
        }
        return null;
    }

    /**
     * Get the top 5 consuming applications of the metric
     * @param startRange The start range
     * @param endRange The end range
     * @param metric The metric
     * @return An array of the consumers
     */
    public static ArrayList<ReportApplicationListItemVO> getTopFiveConsumersOfMetric(String metric, long startRange, long endRange){
        return ReportData.getInstance().getTopFiveConsumersOfMetric(metric, startRange, endRange);
    }

    /**
     * Get the top consumers of the metric in the specified range
     * @param metric The metric
     * @param startRange The start range
     * @param endRange The end range
     * @return An array of the consumers
     */
    public static ArrayList<ReportApplicationListItemVO> getTopConsumersOfMetric(int metric, long startRange, long endRange, boolean isBackground){
        // Uses the same code table as getTopFiveConsumersOfMetric. An unknown code returns null
        // before isBackground is considered.
        String metricString = getDatabaseTopDataMetricString(metric);
        if(metricString != null) {
            return ReportData.getInstance().getTopConsumersOfMetric(metricString, startRange, endRange, isBackground);
        }
        return null;
    }

    /**
     * Get the top consumers of the metric in the specified range
     * @param startRange The start range
     * @param endRange The end range
     * @param metric The metric
     * @return An array of the consumers
     */
    public static ArrayList<ReportApplicationListItemVO> getTopConsumersOfMetric(String metric, long startRange, long endRange, boolean isBackground){
        return ReportData.getInstance().getTopConsumersOfMetric(metric, startRange, endRange, isBackground);
    }

    /**
     * Get the top apps for a certain report
     * @param metric The metric
     * @return A list of the apps
     */
    public static List<ReportApplicationListItemVO> getTopAppsForReport(int metric){
        // Codes 0 to 4 from getDatabaseReportMetricString. Any other code gives null.
        String metricString = getDatabaseReportMetricString(metric);
        if(metricString != null) {
            return Database.getInstance().getTopAppsForReport(metricString);
        }
        return null;
    }

    /**
     * Get the top apps for a certain report
     * @param metric The metric
     * @return A list of the apps
     */
    public static List<ReportApplicationListItemVO> getTopAppsForReport(String metric){
        return Database.getInstance().getTopAppsForReport(metric);
    }

    /**
     * Get the top five apps for certain metrics based on the date range
     * @param metric The metric
     * @param startRange The start range
     * @param endRange The end range
     * @return An array of the apps
     */
    public static ArrayList<ReportApplicationListItemVO> getTopFiveResourceConsumers(int metric, long startRange, long endRange){
        // Codes 5 to 11 from getDatabaseReportResourceMetricString. Each table numbers its codes
        // on its own, so 5 means "battery" here but "total_data" in
        // getDatabaseTopDataMetricString.
        String metricString = getDatabaseReportResourceMetricString(metric);
        if(metricString != null) {
            return ReportData.getInstance().getTopFiveResourceConsumers(metricString, startRange, endRange);
        }
        return null;
    }

    /**
     * Get the top five apps for certain metrics based on the date range
     * @param metric The metric
     * @param startRange The start range
     * @param endRange The end range
     * @return An array of the apps
     */
    public static ArrayList<ReportApplicationListItemVO> getTopFiveResourceConsumers(String metric, long startRange, long endRange){
        return ReportData.getInstance().getTopFiveResourceConsumers(metric, startRange, endRange);
    }

    /**
     * Get the top apps for certain metrics based on the date range
     * @param metric The metric
     * @param startRange The start range
     * @param endRange The end range
     * @return An array of the apps
     */
    public static ArrayList<ReportApplicationListItemVO> getTopResourceConsumers(int metric, long startRange, long endRange, boolean isBackground, boolean isHolistic){
        // Shares the code table with getTopFiveResourceConsumers. The two flags reach ReportData
        // only when the code is known.
        String metricString = getDatabaseReportResourceMetricString(metric);
        if(metricString != null) {
            return ReportData.getInstance().getTopResourceConsumers(metricString, startRange, endRange, isBackground, isHolistic);
        }
        return null;
    }

    /**
     * Get the top apps for certain metrics based on the date range
     * @param startRange The start range
     * @param endRange The end range
     * @param metric The metric
     * @return An array of the apps
     */
    public static ArrayList<ReportApplicationListItemVO> getTopResourceConsumers(String metric, long startRange, long endRange, boolean isBackground, boolean isHolistic){
        return ReportData.getInstance().getTopResourceConsumers(metric, startRange, endRange, isBackground, isHolistic);
    }

    /**
     * Get the true mobile and wifi data usage of the device in the timerange
     * @param startRange The start time
     * @param endRange The end time
     * @return The data usage
     */
    public static Double[] getWifiVsMobileData(Long startRange, Long endRange){
        return Database.getInstance().getWifiVsMobileData(startRange, endRange);
    }

    /**
     * Get the database's column String from the metric value
     * @param metric The metric
     * @return The database's column
     */
    private static String getDatabaseTopDataMetricString(int metric) {
        // Codes 0 to 12 cover battery, data, run time, memory and CPU. Foreground, background and
        // combined variants sit next to each other, except CPU, which uses 10 to 12 at the end.
        switch (metric) {
            case 0: {
                String BATTERY = "battery";
                return BATTERY;
            }
            case 1: {
                String BATTERY_BACKGROUND = "back_battery";
                return BATTERY_BACKGROUND;
            }
            case 2: {
                // The second column is qualified with the table alias l, so this expression only
                // resolves in a query where that alias is defined.
                String BATTERY_HOLISTIC = "battery + l.back_battery";
                return BATTERY_HOLISTIC;
            }
            case 10: {
                String CPU = "cpu";
                return CPU;
            }
            case 11: {
                String CPU_BACKGROUND = "back_cpu";
                return CPU_BACKGROUND;
            }
            case 12: {
                String CPU_HOLISTIC = "all_cpu";
                return CPU_HOLISTIC;
            }
            case 3: {
                String DATA = "data";
                return DATA;
            }
            case 4: {
                String DATA_BACKGROUND = "back_data";
                return DATA_BACKGROUND;
            }
            case 5: {
                String DATA_HOLISTIC = "total_data";
                return DATA_HOLISTIC;
            }
            case 6: {
                String RUN_TIME_FOREGROUND = "front_run_time";
                return RUN_TIME_FOREGROUND;
            }
            case 7: {
                String RUN_TIME_BACKGROUND = "back_run_time";
                return RUN_TIME_BACKGROUND;
            }
            case 8: {
                String RUN_TIME_OVERALL = "run_time";
                return RUN_TIME_OVERALL;
            }
            case 9: {
                String MEMORY = "memory";
                return MEMORY;
            }
            default:
                return null;
        }
    }

    /**
     * Get the database's column String from the metric value
     * @param metric The metric
     * @return The database's column
     */
    private static String getDatabaseReportResourceMetricString(int metric) {
        // Only codes 5 to 11 are mapped here, and 11 maps to memory after the CPU codes. Anything
        // else returns null.
        switch (metric) {
            case 11: {
                String MEMORY = "memory";
                return MEMORY;
            }
            case 5: {
                String BATTERY = "battery";
                return  BATTERY;
            }
            case 6: {
                String BATTERY_BACKGROUND = "back_battery";
                return  BATTERY_BACKGROUND;
            }
            case 7: {
                String BATTERY_HOLISTIC = "all_battery";
                return  BATTERY_HOLISTIC;
            }
            case 8: {
                String CPU = "cpu";
                return  CPU;
            }
            case 9: {
                String CPU_BACKGROUND = "back_cpu";
                return  CPU_BACKGROUND;
            }
            case 10: {
                String CPU_HOLISTIC = "all_cpu";
                return  CPU_HOLISTIC;
            }
            default:
                return null;
        }
    }

    /**
     * Get the default value of the report metrics
     * @param metric The metric
     * @return The value
     */
    private static String getDatabaseReportMetricString(int metric) {
        switch (metric) {
            case 0: {
                // Counts the spaces in analytics, the same expression as SORT_BY_ANALYTICS, e.g.
                // "a b" gives 1.
                String ANALYTICS = "(LENGTH(analytics) - LENGTH(REPLACE(analytics, ' ', '')))";
                return  ANALYTICS;
            }
            case 1: {
                String CRASHES = "crash_count";
                return  CRASHES;
            }
            case 2: {
                String PERMISSIONS = "permission_weight";
                return  PERMISSIONS;
            }
            case 3: {
                String STORAGE = "apk_size";
                return  STORAGE;
            }
            case 4: {
                String STORAGE_UPDATE_FREQUENCY = "update_frequency";
                return STORAGE_UPDATE_FREQUENCY;
            }
            default:
                return null;
        }
    }

    /**
     * Get the database's column String from the metric value
     * @param metric The metric
     * @return The database's column
     */
    private static String getDatabaseTopDataConsumerString(int metric) {
        // Maps 0 to the combined total and 1 and 2 to the per-network columns. Any other code
        // returns null.
        switch (metric) {
            case 0: {
                String DATA_HOLISTIC = "total_data";
                return  DATA_HOLISTIC;
            }
            case 1: {
                String DATA_MOBILE = "mobile";
                return  DATA_MOBILE;
            }
            case 2: {
                String DATA_WIFI = "wifi";
                return  DATA_WIFI;
            }
            default:
                return null;
        }
    }
}
