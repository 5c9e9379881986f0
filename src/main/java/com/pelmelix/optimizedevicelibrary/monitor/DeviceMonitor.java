package com.pelmelix.optimizedevicelibrary.monitor;

import android.content.Context;

import java.util.Observable;

/** Tells the screens that observe it when the device's state changed; the change type is the notified Integer. */
public class DeviceMonitor extends Observable {
    /** The battery's outlook changed (after a boost): observers refresh their battery figures. */
    public static final int BATTERY_REFRESH = 1011;

    private static DeviceMonitor instance;

    public static synchronized DeviceMonitor getInstance(Context context) {
        if (instance == null) {
            instance = new DeviceInfoObservable();
        }
        return instance;
    }

    public void notifyChange(int changeType) {
        setChanged();
        notifyObservers(changeType);
    }
}
