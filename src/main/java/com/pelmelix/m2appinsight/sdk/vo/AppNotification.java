package com.pelmelix.m2appinsight.sdk.vo;

/** A red flag raised for an app: the metric column, its value and when. */
public class AppNotification {
    public int uid;
    public int sort;
    public String metric = "";
    public String value = "";
    public long date;
    public boolean viewed;
}
