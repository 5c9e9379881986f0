package com.pelmelix.m2appinsight.sdk.vo;

/** One point of an app's metric chart: the day (ms at its start) and the metric's sum that day. */
public class MetricChartData {
    public long date;
    public double value;
}
