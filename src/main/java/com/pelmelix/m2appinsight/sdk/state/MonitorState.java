package com.pelmelix.m2appinsight.sdk.state;

import android.content.Context;

import com.pelmelix.m2appinsight.sdk.config.ApiSettings;
import com.pelmelix.m2appinsight.sdk.controller.DataController;
import com.pelmelix.m2appinsight.sdk.vo.database.ApplicationDataVO;
import com.pelmelix.sdk.vo.DeviceBatteryInfo;
import com.pelmelix.sdk.vo.M2SdkLifeCycleInfo;

import java.util.ArrayList;

/** What the SDK knows right now: its lifecycle state, flags, the background apps and the battery. */
public class MonitorState {

    private static MonitorState instance;

    public static String apiRoot = ApiSettings.getApiRoot();

    public boolean submittingData = true;
    public boolean permissionsChanged = false;
    public ArrayList<ApplicationDataVO> backgroundApps = new ArrayList<>();
    public ArrayList<ApplicationDataVO> allBackgroundApps = new ArrayList<>();
    public DeviceBatteryInfo deviceBatteryInfo = new DeviceBatteryInfo();

    private String state = M2SdkLifeCycleInfo.STATE_OFF;

    public static synchronized MonitorState getInstance() {
        if (instance == null) {
            instance = new MonitorState();
        }
        return instance;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    /** The id the server gave this device ("ServerIds" / "device_id"), -3 while there is none. */
    public int getDeviceId() {
        Context context = DataController.getContext();
        if (context == null) {
            return -3;
        }
        return context.getSharedPreferences("ServerIds", Context.MODE_PRIVATE).getInt("device_id", -3);
    }
}
