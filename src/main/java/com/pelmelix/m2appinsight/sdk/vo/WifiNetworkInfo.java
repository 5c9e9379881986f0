package com.pelmelix.m2appinsight.sdk.vo;

/** A Wi-Fi network seen at a place. */
public class WifiNetworkInfo {
    public long date;
    public String ssid = "";
    public String bssid = "";
    public int signalStrength;
    public double latitude;
    public double longitude;
}
