package com.pelmelix.m2appinsight.sdk.vo;

/** A mobile signal reading at a place; noSignal marks a point where there was no service. */
public class MobileNetworkSignalInfo {
    public long date;
    public double latitude;
    public double longitude;
    public String network = "";
    public String networkType = "";
    public int signalStrength;
    public boolean noSignal;
}
