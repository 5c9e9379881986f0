/*
 * Holds the SDK-wide constants: an action string and extra key for update broadcasts, integer
 * codes saying what each update is about, time frame lengths in milliseconds, and network type and
 * mobile technology names.
 */
package com.pelmelix.sdk;

/** Collection of application wide constants */
public class M2SdkConstants {

    /**
     * Paired with UPDATE_FLAG below, whose value is one of the UPDATE_ codes that follow.
     */
    public static final String UPDATES_RECIEVE = "com.pelmelix.broadcast.m2appmonitor.sdk.update";

    public static final String UPDATE_FLAG = "update_flag";

    /** Invalid update is sent as default flag */
    public static final int UPDATE_INVALID = 0;

    /** Send broadcast to update the UI */
    public static final int UPDATE_UI = 1;

    /** Send broadcast to update the panel notifications */
    public static final int UPDATE_NOTIFICATIONS = 2;

    /** Send broadcast to update the summary */
    public static final int UPDATE_SUMMARY = 3;

    /**
     * Each UPDATE_ value must stay distinct from every other code, since one flag carries one code
     * at a time.
     */
    public static final int UPDATE_REMOVE_APP_FROM_LIST = 4;

    public static final int UPDATE_INSERT_APP_IN_LIST = 5;

    public static final int UPDATE_UPDATE_APP_IN_LIST = 6;

    public static final int UPDATE_BACKGROUND_APPS_LIST = 7;

    public static final int UPDATE_FINISHED_TRANSMIT_SERVICE = 8;

    public static final int UPDATE_DATABASE_APP_REMOVED = 9;

    public static final int UPDATE_MONITORING_STATUS = 10;

    public static final int UPDATE_REPORT_LISTS = 11;

    public static final int UPDATE_FINISHED_APP_CATEGORIES = 12;

    public static final int UPDATE_FINISH_SPLASH_SCREEN = 13;

    /**
     * The value 18 is out of order here. Any new code must avoid the values already taken, which
     * are 0 to 13 and 15 to 18.
     */
    public static final int UPDATE_APPS_CATEGORIZED = 18;


    public static final int UPDATE_BATTERY_PERCENT_CHANGE = 15;

    public static final int UPDATE_DATA_COLLECTED = 16;

    public static final int UPDATE_BATTERY_ALERT = 17;

    /**
     * Notification ids are numbered apart from the UPDATE_ codes, so sharing the value 1 with
     * UPDATE_UI is no clash.
     */
    public static final int ON_GOING_NOTIFICATION_ID = 1;

    /** Contains constants for defining the timeframes */

    public static final long TIMEFRAME_ONE_HOUR_MS = 1000 * 60 * 60;
    /**
     * Built from the long hour constant, so the product is computed in long arithmetic. One day is
     * 3,600,000 × 24 = 86,400,000 ms.
     */
    public static final long TIMEFRAME_ONE_DAY_MS = TIMEFRAME_ONE_HOUR_MS * 24;
    public static final long TIMEFRAME_ONE_WEEK_MS = TIMEFRAME_ONE_DAY_MS * 7;
    /**
     * A month is taken as 30 days, which is 2,592,000,000 ms. That is more than Integer.MAX_VALUE,
     * so the long type is required.
     */
    public static final long TIMEFRAME_ONE_MONTH_MS = TIMEFRAME_ONE_DAY_MS * 30;
    public static final long TIMEFRAME_ALL_TIME = 0;

    /** Network type names */
    public static final String NETWORK_TYPE_4G = "4G";

    public static final String NETWORK_TYPE_3G = "3G";


    public static final String NETWORK_TYPE_2G = "2G";

    /** Mobile network technology names */
    public static final String MOBILE_INFO_TECHNOLOGY_GSM = "gsm";
    /**
     * These are lowercase, unlike the uppercase network type names above, so comparisons against
     * them must match case.
     */
    public static final String MOBILE_INFO_TECHNOLOGY_CDMA = "cdma";
    public static final String MOBILE_INFO_TECHNOLOGY_TDSCDMA = "tdscdma";
    public static final String MOBILE_INFO_TECHNOLOGY_LTE = "lte";
    public static final String MOBILE_INFO_TECHNOLOGY_EVDO = "evdo";
}
