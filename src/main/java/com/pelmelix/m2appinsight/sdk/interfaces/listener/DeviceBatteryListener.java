package com.pelmelix.m2appinsight.sdk.interfaces.listener;

import com.pelmelix.sdk.vo.DeviceBatteryInfo;

/** Hears the battery changes the SDK sees, one call per DeviceBatteryInfo.FLAG_* that changed. */
public interface DeviceBatteryListener extends Listener {
    void onBatteryLevelChanged(DeviceBatteryInfo deviceBatteryInfo);
    void onBatteryPluggedStateChanged(DeviceBatteryInfo deviceBatteryInfo);
    void onBatteryStatusChanged(DeviceBatteryInfo deviceBatteryInfo);
}
