package com.pelmelix.m2appinsight.sdk.vo;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelmelix.m2appinsight.sdk.controller.DataController;

import java.util.UUID;

/** The device's own id (a GUID made once and kept in the SDK's preferences) and its type ("phone" or "tablet"). */
public class DeviceInfo {

    private String deviceGuid;
    private String deviceType;

    public void load(Context context) {
        deviceGuid = preferences(context).getString("device_guid", null);
        deviceType = context.getResources().getConfiguration().smallestScreenWidthDp >= 600 ? "tablet" : "phone";
    }

    public void update(Context context) {
        load(context);
        if (deviceGuid == null) {
            deviceGuid = UUID.randomUUID().toString();
            preferences(context).edit().putString("device_guid", deviceGuid).apply();
        }
    }

    public String getDeviceGuid() {
        return deviceGuid;
    }

    public String getDeviceType() {
        return deviceType;
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(DataController.PREFERENCES, Context.MODE_PRIVATE);
    }
}
