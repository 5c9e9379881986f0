/*
 * Holds the int and String codes shared across the SDK. These cover app categories, metric kinds,
 * chart and report identifiers, sort orders, broadcast update flags with their intent extra keys,
 * network labels and millisecond time spans. Most groups number their codes from 0 upward, so the
 * same number recurs across groups and only means something together with its group.
 */
package com.pelmelix.m2appinsight.sdk;

public class M2AppInsightConstants {

	/**
	 * These category codes share numbers with the GOOGLEPLAY_CATEGORY codes, but not meanings. For
	 * example, 1 is communication and 5 is lifestyle in both sets, while 2 is education here and
	 * finance there, so values from the two sets cannot be swapped.
	 */
	public static final int M2_CATEGORY_NOT_CATEGORIZED = 0;
	public static final int M2_CATEGORY_COMMUNICATION = 1;
	public static final int M2_CATEGORY_EDUCATION = 2;
	public static final int M2_CATEGORY_ENTERTAINMENT = 3;
	public static final int M2_CATEGORY_GAMES = 4;
	public static final int M2_CATEGORY_LIFESTYLE = 5;
	public static final int M2_CATEGORY_REFERENCE = 6;
	public static final int M2_CATEGORY_SOCIAL = 7;
	public static final int M2_CATEGORY_UTILITY = 8;
	public static final int M2_CATEGORY_OTHER= 9;
	public static final int M2_CATEGORY_ANDROID_SYSTEM = 10;
	public static final int M2_CATEGORY_MANUFACTURER = 11;

	/**
	 * Metric codes 0 to 9 overlap numerically with the REPORT_METRIC and TOP_DATA_METRIC codes
	 * while naming different things. For example, METRIC_CPU is 1, and so is
	 * REPORT_METRIC_CRASHES.
	 */
	public static final int METRIC_BATTERY = 0;
	public static final int METRIC_CPU = 1;
	public static final int METRIC_DATA_USAGE = 2;
	public static final int METRIC_MEMORY = 3;
	public static final int METRIC_STORAGE = 4;
	public static final int METRIC_ANALYTICS = 5;
	public static final int METRIC_PERMISSIONS = 6;
	public static final int METRIC_NOTIFICATION = 7;
	public static final int METRIC_CRASHES= 8;
	public static final int METRIC_UPDATE= 9;

	// Lookups to google play categories for constant readability

	public static final int GOOGLEPLAY_CATEGORY_COMICS = 0;
	public static final int GOOGLEPLAY_CATEGORY_COMMUNICATION = 1;
	public static final int GOOGLEPLAY_CATEGORY_FINANCE = 2;
	public static final int GOOGLEPLAY_CATEGORY_HEALTH_FITNESS = 3;
	public static final int GOOGLEPLAY_CATEGORY_MEDICAL = 4;
	public static final int GOOGLEPLAY_CATEGORY_LIFESTYLE = 5;
	public static final int GOOGLEPLAY_CATEGORY_MEDIA_VIDEO = 6;
	public static final int GOOGLEPLAY_CATEGORY_MUSIC_AUDIO = 7;
	public static final int GOOGLEPLAY_CATEGORY_PHOTOGRAPHY = 8;
	public static final int GOOGLEPLAY_CATEGORY_NEWS_MAGAZINE = 9;
	public static final int GOOGLEPLAY_CATEGORY_WEATHER = 10;
	public static final int GOOGLEPLAY_CATEGORY_PRODUCTIVITY = 11;
	public static final int GOOGLEPLAY_CATEGORY_BUSINESS = 12;
	public static final int GOOGLEPLAY_CATEGORY_BOOKS_REFERENCES = 13;
	public static final int GOOGLEPLAY_CATEGORY_EDUCATION = 14;
	public static final int GOOGLEPLAY_CATEGORY_SHOPPING = 15;
	public static final int GOOGLEPLAY_CATEGORY_SOCIAL = 16;
	public static final int GOOGLEPLAY_CATEGORY_SPORTS = 17;
	public static final int GOOGLEPLAY_CATEGORY_PERSONALIZATION = 18;
	public static final int GOOGLEPLAY_CATEGORY_TOOLS = 19;
	public static final int GOOGLEPLAY_CATEGORY_TRAVEL_LOCAL = 20;
	public static final int GOOGLEPLAY_CATEGORY_LIBRARIES_DEMO = 21;
	public static final int GOOGLEPLAY_CATEGORY_GAME_ARCADE_ACTION = 22;
	public static final int GOOGLEPLAY_CATEGORY_GAME_BRAIN_PUZZLES = 23;
	public static final int GOOGLEPLAY_CATEGORY_GAME_CARDS_CASINO = 24;
	public static final int GOOGLEPLAY_CATEGORY_GAME_CASUAL = 25;
	/**
	 * The game subcategories occupy the top of the range, 22 to 26, after the general categories 0
	 * to 21.
	 */
	public static final int GOOGLEPLAY_CATEGORY_GAME_SPORTS = 26;

	/**
	 * Network Technology (for Generation types) - must match what is returned
	 * from API
	 */
	public static final String NETWORK_TYPE_2G = "2G";
	public static final String NETWORK_TYPE_3G = "3G";
	public static final String NETWORK_TYPE_4G = "4G";

	/**
	 * MobileInfo Technology Names
	 */
	public static final String MOBILE_INFO_TECHNOLOGY_CDMA = "cdma";
	public static final String MOBILE_INFO_TECHNOLOGY_TDSCDMA = "tdscdma";
	public static final String MOBILE_INFO_TECHNOLOGY_GSM = "gsm";
	public static final String MOBILE_INFO_TECHNOLOGY_EVDO = "evdo";
	public static final String MOBILE_INFO_TECHNOLOGY_LTE = "lte";

	/**
	 * Timeframe Statics. *
	 */
	public static final long TIMEFRAME_ONE_HOUR_MS = 1000 * 60 * 60;

	/**
	 * Worked values: one hour is 1000*60*60 = 3,600,000 ms, a day is 86,400,000 ms and a week is
	 * 604,800,000 ms.
	 */
	public static final long TIMEFRAME_ONE_DAY_MS = TIMEFRAME_ONE_HOUR_MS * 24;
	public static final long TIMEFRAME_ONE_WEEK_MS = TIMEFRAME_ONE_DAY_MS * 7;
	/**
	 * A month is fixed at 30 days, 2,592,000,000 ms. That exceeds the int range and stays correct
	 * only because TIMEFRAME_ONE_DAY_MS is a long, which makes the multiplication long.
	 */
	public static final long TIMEFRAME_ONE_MONTH_MS = TIMEFRAME_ONE_DAY_MS * 30;
	/**
	 * Unlike the spans above, this is a marker value, 0, not a length of time.
	 */
	public static final long TIMEFRAME_ALL_TIME = 0;
    /*
     * Chart Data Statics *
     */

   public static final int CHART_DATA_FRONT_BATTERY = 0;
   /**
    * Battery appears as foreground, background and all at 0 to 2, followed by CPU, data usage and
    * memory at 3 to 5.
    */
   public static final  int CHART_DATA_BACKGROUND_BATTERY = 1;
   public static final  int CHART_DATA_ALL_BATTERY = 2;
   public static final  int CHART_DATA_CPU = 3;
   public static final  int CHART_DATA_DATA_USAGE = 4;
   public static final  int CHART_DATA_MEMORY = 5;

	/*
	 * Top Data update variables *
	 */

	public static final int TOP_DATA_CONSUMER_TOTAL_DATA = 0;
	/**
	 * Selects which traffic total a top-data list is based on: 0 is all traffic, 1 is mobile and 2
	 * is Wi-Fi.
	 */
	public static final int TOP_DATA_CONSUMER_MOBILE = 1;
	public static final int TOP_DATA_CONSUMER_WIFI = 2;

	/**
	 * Metric Types *
	 */

	public static final int TOP_DATA_METRIC_FOREGROUND_BATTERY = 0;
	/**
	 * Battery, data usage, run time and CPU each come as a foreground, background and all triple.
	 * Memory, at 9, has only one code and sits between the run time and CPU triples.
	 */
	public static final int TOP_DATA_METRIC_BACKGROUND_BATTERY = 1;
	public static final int TOP_DATA_METRIC_ALL_BATTERY = 2;

	public static final int TOP_DATA_METRIC_FOREGROUND_DATA_USAGE = 3;
	public static final int TOP_DATA_METRIC_BACKGROUND_DATA_USAGE = 4;
	public static final int TOP_DATA_METRIC_ALL_DATA_USAGE = 5;

	public static final int TOP_DATA_METRIC_FOREGROUND_RUN_TIME = 6;
	public static final int TOP_DATA_METRIC_BACKGROUND_RUN_TIME = 7;
	public static final int TOP_DATA_METRIC_ALL_RUN_TIME = 8;

	public static final int TOP_DATA_METRIC_MEMORY = 9;

	public static final int TOP_DATA_METRIC_FOREGROUND_CPU = 10;
	public static final int TOP_DATA_METRIC_BACKGROUND_CPU = 11;
	public static final int TOP_DATA_METRIC_ALL_CPU = 12;

	/**********
	 * Report Metric Types *
	 **********/

    public static final int REPORT_METRIC_ANALYTICS = 0;
    public static final int REPORT_METRIC_CRASHES = 1;
    public static final int REPORT_METRIC_PERMISSIONS = 2;
    public static final int REPORT_METRIC_STORAGE_SPACE = 3;
    public static final int REPORT_METRIC_UPDATE_FREQUENCY = 4;

	/**
	 * Resource report codes continue from 5 after the general report metrics 0 to 4, so all twelve
	 * report values, 0 to 11, are distinct from one another.
	 */
	public static final int REPORT_RESOURCE_METRIC_FG_BATTERY = 5;
	public static final int REPORT_RESOURCE_METRIC_BG_BATTERY = 6;
	public static final int REPORT_RESOURCE_METRIC_TOTAL_BATTERY = 7;

	public static final int REPORT_RESOURCE_METRIC_FG_CPU = 8;
	public static final int REPORT_RESOURCE_METRIC_BG_CPU = 9;
	public static final int REPORT_RESOURCE_METRIC_TOTAL_CPU = 10;

	public static final int REPORT_RESOURCE_METRIC_MEMORY = 11;

	/*********
	 * Sort Types
	 ********/

	public static final int SORT_BY_ALPHABETICAL = 0;
	public static final int SORT_BY_ANALYTICS = 1;
	public static final int SORT_BY_BACKGROUND_APPS_NOT_USED = 2;
	public static final int SORT_BY_BATTERY = 3;
	public static final int SORT_BY_CPU = 4;
	public static final int SORT_BY_CRASHES = 5;
	public static final int SORT_BY_DATA_USAGE = 6;
	public static final int SORT_BY_LAST_USED = 7;
	public static final int SORT_BY_MEMORY = 8;
	public static final int SORT_BY_NOTIFICATIONS_OFF = 9;
	public static final int SORT_BY_NOTIFICATION_ACCESS = 10;
	public static final int SORT_BY_PERMISSIONS = 11;
	public static final int SORT_BY_STORAGE_SPACE = 12;
	public static final int SORT_BY_UPDATE_FREQUENCY = 13;
	public static final int SORT_BY_ALL_APPS = 14;
	public static final int SORT_BY_INSTALL_DATE = 15;

	/* Broadcast Variables */

	public static final int UPDATE_INVALID = 0;

	/**
	 * Update flags are read from the UPDATE_FLAG int extra. M2AppInsight's receiver defaults a
	 * missing extra to 0, which is UPDATE_INVALID.
	 */
	public static final int UPDATE_UI = 1;
	public static final int UPDATE_NOTIFICATIONS = 2;
	public static final int UPDATE_SUMMARY = 3;

	/**
	 * Flags 4 and 5 are the ones M2AppInsight's receiver switches on, and each reads the affected
	 * app's uid from the CHANGING_APP_UID extra.
	 */
	public static final int UPDATE_REMOVE_APP_FROM_LIST = 4;

	// Adding an app to the UI list
	public static final int UPDATE_INSERT_APP_IN_LIST = 5;
	public static final int UPDATE_UPDATE_APP_IN_LIST = 6;

	public static final int UPDATE_BACKGROUND_APPS_LIST = 7;

	public static final int UPDATE_FINISHED_TRANSMIT_SERVICE = 8;

	public static final int UPDATE_DATABASE_APP_REMOVED = 9;

	public static final int UPDATE_MONITORING_STATUS = 10;


	public static final int UPDATE_REPORT_LISTS = 11;

	public static final int UPDATE_FINISHED_APP_CATEGORIES = 12;
	//finish splash screen
	public static final int UPDATE_FINISH_SPLASH_SCREEN =13;


    /* Broadcast action name */
    public static final String UPDATES_RECIEVE = "com.pelmelix.broadcast.m2appmonitor.sdk.update";

    // Data Update intents
    public static final int UPDATE_BATTERY_PERCENT_CHANGE = 15;


    /**
     * Extra key for the update flag values; per-app updates also carry CHANGING_APP_UID.
     */
    public static final String UPDATE_FLAG = "update_flag";
    /**
     * The notification id is a separate number space from the update flags, even though UPDATE_UI
     * is also 1.
     */
    public static final int ON_GOING_NOTIFICATION_ID = 1;
    public static final String CHANGING_APP_UID = "uid";
	/**
	 * Flag numbering skips 14: after UPDATE_FINISH_SPLASH_SCREEN at 13 the values run 15 to 18, so
	 * code must not assume the flags are contiguous.
	 */
	public static final int UPDATE_DATA_COLLECTED =16;

	public static final int UPDATE_BATTERY_ALERT = 17;
	public static final int UPDATE_APPS_CATEGORIZED =18;
}
