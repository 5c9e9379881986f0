package com.pelmelix.m2appinsight.sdk.controller;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelmelix.m2appinsight.sdk.M2AppInsight;
import com.pelmelix.m2appinsight.sdk.interfaces.listener.DeviceBatteryListener;
import com.pelmelix.m2appinsight.sdk.interfaces.listener.InitialSetupListener;
import com.pelmelix.m2appinsight.sdk.interfaces.listener.Listener;
import com.pelmelix.m2appinsight.sdk.state.MonitorState;
import com.pelmelix.sdk.vo.DeviceBatteryInfo;
import com.pelmelix.sdk.vo.InitialSetupNotification;

import java.util.ArrayList;

/** Keeps the SDK's context, its listeners and the data submission choice, and hands events to the listeners. */
public class DataController {

    public static final String PREFERENCES = "com.pelmelix.m2appinsight.sdk.preferences";
    public static final String INITIAL_SETUP_DONE = "initial_setup_done";

    private static DataController instance;

    private final Context context;
    private final ArrayList<Listener> listeners = new ArrayList<>();

    private DataController(Context context) {
        this.context = context.getApplicationContext();
    }

    public static void init(Context context) {
        instance = new DataController(context);
        MonitorState.getInstance().submittingData = instance.getPreferences().getBoolean("submit_data", true);
    }

    public static DataController getInstance() throws Exception {
        if (instance == null) {
            throw new Exception("DataController is not initialized");
        }
        return instance;
    }

    public static Context getContext() {
        return instance == null ? null : instance.context;
    }

    private SharedPreferences getPreferences() {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public void setSubmitData(boolean submitData) {
        getPreferences().edit().putBoolean("submit_data", submitData).apply();
        MonitorState.getInstance().submittingData = submitData;
    }

    /** Sends the collected data now, if the user lets the SDK submit it. */
    public void submitData() {
        if (MonitorState.getInstance().submittingData) {
            M2AppInsight.transmitData(context);
        }
    }

    public synchronized void addListener(Listener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    public boolean isInitialSetupComplete() {
        return getPreferences().getBoolean(INITIAL_SETUP_DONE, false);
    }

    public void setInitialSetupComplete() {
        getPreferences().edit().putBoolean(INITIAL_SETUP_DONE, true).apply();
    }

    /** Calls each DeviceBatteryListener once for each DeviceBatteryInfo.FLAG_* set in flags. */
    public void notifyBatteryChanged(DeviceBatteryInfo info, int flags) {
        for (Listener listener : copyListeners()) {
            if (!(listener instanceof DeviceBatteryListener)) continue;
            DeviceBatteryListener batteryListener = (DeviceBatteryListener) listener;
            if ((flags & DeviceBatteryInfo.FLAG_BATTERY_LEVEL_CHANGED) != 0) batteryListener.onBatteryLevelChanged(info);
            if ((flags & DeviceBatteryInfo.FLAG_BATTERY_PLUGGED_STATE_CHANGED) != 0) batteryListener.onBatteryPluggedStateChanged(info);
            if ((flags & DeviceBatteryInfo.FLAG_BATTERY_STATUS_CHANGED) != 0) batteryListener.onBatteryStatusChanged(info);
        }
    }

    /** Calls each InitialSetupListener for one InitialSetupNotification.FLAG_SETUP_* event. */
    public void notifyInitialSetup(int flag, InitialSetupNotification notification) {
        for (Listener listener : copyListeners()) {
            if (!(listener instanceof InitialSetupListener)) continue;
            InitialSetupListener setupListener = (InitialSetupListener) listener;
            switch (flag) {
                case InitialSetupNotification.FLAG_SETUP_STARTED: setupListener.onInitialSetupStarted(notification); break;
                case InitialSetupNotification.FLAG_SETUP_UPDATED: setupListener.onInitialSetupUpdated(notification); break;
                case InitialSetupNotification.FLAG_SETUP_COMPLETED: setupListener.onInitialSetupCompleted(notification); break;
                default: setupListener.onInitialSetupError(notification); break;
            }
        }
    }

    private synchronized ArrayList<Listener> copyListeners() {
        return new ArrayList<>(listeners);
    }
}
