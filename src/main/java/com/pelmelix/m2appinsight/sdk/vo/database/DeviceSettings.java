package com.pelmelix.m2appinsight.sdk.vo.database;

/** The device as the store keeps it. */
public class DeviceSettings {
    public String manufacturer = "";
    public String model = "";
    public String os_version = "";
    public int api_level;
    public long updated;
}
