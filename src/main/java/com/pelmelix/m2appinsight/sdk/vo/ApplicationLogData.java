package com.pelmelix.m2appinsight.sdk.vo;

/** One app's totals over a time range of the per-app logs. */
public class ApplicationLogData {
    public Long applicationId;
    public String packageName = "";
    public double totalBattery;
    public double totalBackgroundBattery;
    public double totalCpu;
    public double totalMemory;
    public double totalForegroundRunTime;
    public double totalBackgroundRunTime;
    public double totalMobileDataUsage;
    public double totalMobileBackgroundDataUsage;
    public double totalWifiDataUsage;
    public double totalWifiBackgroundDataUsage;
    public double totalDataUsage;
    public double totalBackgroundDataUsage;
}
