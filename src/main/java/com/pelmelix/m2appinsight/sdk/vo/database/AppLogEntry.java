package com.pelmelix.m2appinsight.sdk.vo.database;

/** One row of the per-app log, with the app's package and version, as it is transmitted. */
public class AppLogEntry {
    public long id;
    public int application_id;
    public int application_version_id;
    public String package_name = "";
    public String version_name = "";
    public long date;
    public double battery;
    public double back_battery;
    public double cpu;
    public double back_cpu;
    public double memory;
    public double back_memory;
    public double data;
    public double back_data;
    public double mobile;
    public double wifi;
    public double mobile_background;
    public double wifi_background;
    public long run_time;
    public long front_run_time;
    public int crash_count;
}
