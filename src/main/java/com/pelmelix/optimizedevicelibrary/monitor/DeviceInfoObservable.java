package com.pelmelix.optimizedevicelibrary.monitor;

import android.content.Context;

/** The name the home screen knows {@link DeviceMonitor} by: the same single instance. */
public class DeviceInfoObservable extends DeviceMonitor {
    public static DeviceInfoObservable getInstance(Context context) {
        return (DeviceInfoObservable) DeviceMonitor.getInstance(context);
    }
}
