package com.pelmelix.m2appinsight.sdk.vo;

/** One row of a report: the app and its value for the report's metric. */
public class ReportApplicationListItemVO {
    public int id;
    public int uid;
    public String app_label = "";
    public String package_name = "";
    public double value;
}
