/*
 * Single process-wide holder of SDK runtime state, such as device, battery, storage and settings
 * data, kept in public fields. It also persists server identifiers, namely company id, device id,
 * the last API key and the crowdsourcing flag, in the "ServerIds" preferences. getCompanyId,
 * getDeviceId and updateSubmitData fall back when SdkCore has no context, while the other
 * preference methods use the context directly. As an Observable it pushes data to observers,
 * optionally on the main thread. It exchanges presence broadcasts with other SDK instances on one
 * intent action.
 */
package com.pelmelix.sdk.model;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.pelmelix.sdk.utility.M2SdkLogger;
import com.pelmelix.sdk.vo.DataCollectionStatisticsInfo;
import com.pelmelix.sdk.vo.DeviceBatteryInfo;
import com.pelmelix.sdk.vo.DeviceBatteryStats;
import com.pelmelix.sdk.vo.DeviceComponentStats;
import com.pelmelix.sdk.vo.M2SdkLifeCycleInfo;
import com.pelmelix.sdk.vo.SdkSettings;

import java.util.Observable;

import config.ApiConfig;
import core.SdkCore;
import device.DeviceInfo;

public class M2SDKModel extends Observable {
    public static final int DRAINING = 1;
    public static final int CHARGING = 0;
    public static final int ON_GOING_NOTIFICATION_ID = 1;
    public static final String UPDATE_FLAG = "update_flag";
    public static final int UPDATE_INVALID = 0;
    public static final int UPDATE_UI = 1;
    public static final int UPDATE_NOTIFICATIONS = 2;
    public static final int UPDATE_SUMMARY = 3;
    public static final int UPDATE_REMOVE_APP_FROM_LIST = 4;
    public static final int UPDATE_INSERT_APP_IN_LIST = 5;
    public static final int UPDATE_UPDATE_APP_IN_LIST = 6;
    public static final int UPDATE_BACKGROUND_APPS_LIST = 7;
    public static final int UPDATE_FINISHED_TRANSMIT_SERVICE = 8;
    public static final int UPDATE_DATABASE_APP_REMOVED = 9;
    public static final int UPDATE_MONITORING_STATUS = 10;
    public static final int UPDATE_REPORT_LISTS = 11;
    public static final int UPDATE_FINISHED_APP_CATEGORIES = 12;
    public static final int UPDATE_FINISH_SPLASH_SCREEN = 13;
    public static final int UPDATE_BATTERY_CHANGED = 14;
    public static final int UPDATE_BATTERY_PERCENT_CHANGE = 15;
    public static final int UPDATE_DATA_COLLECTED = 16;
    public static final int UPDATE_BATTERY_ALERT = 17;
    public static final int UPDATE_APPS_CATEGORIZED = 18;
    /**
     * Returned by getCompanyId when there is no context or no stored company id.
     */
    private static final int COMPANY_ID_DEFAULT_BUCKET = 1;
    public static final String COMMUNICATION_TYPE = "communication_type_flag";
    /**
     * The query and the reply share the SDK_INSTANCES_COMMUNICATION action, so receivers tell them
     * apart only by this value under COMMUNICATION_TYPE.
     */
    public static final int FLAG_IS_INSTANCE_RUNNING = 12300;
    public static final int FLAG_IS_RUNNING_RESPONSE = 12301;
    public static final String RUNNING_RESPONSE = "running_response";
    public static final String SDK_VERSION = "8.3.1.38";
    public static final int SDK_VERSION_CODE = 284;
    /**
     * Intent actions for Broadcast Receiver
     **/
    public static final String UPDATES_RECIEVE = "com.pelmelix.broadcast.m2appmonitor.sdk.update";
    public static final String SDK_INSTANCES_COMMUNICATION = "com.pelmelix.broadcast.m2appmonitor.sdk.sdkinstancecommunication";
    /**
     * Computed once when the class loads; being non-final, it can be reassigned.
     */
    public static String SDK_API_ROOT = ApiConfig.getApiRoot();
    private static final String TAG = "M2SDKModel";
    private static M2SdkLogger logger = M2SdkLogger.getLogger();
    public DeviceInfo device;
    public boolean permissionsUpdated;
    public SdkSettings sdkSettings;
    public Location location;
    public DeviceBatteryStats deviceBatteryStats;
    public DeviceComponentStats deviceComponentStats;
    public boolean isWifiConnected;
    public DataCollectionStatisticsInfo dataCollectionStatisticsInfo;
    public int dataTransmitCounter;
    public long totalStorageSpace;
    public long freeStorageSpace;
    public long timeOfLastStorageCheck;
    public double avgChargeRate;
    public double avgDrainRate;
    public double curChargeRate;
    public double curDrainRate;
    public DeviceBatteryInfo deviceBatteryInfo;
    /**
     * Starts at -1, which matches neither CHARGING nor DRAINING.
     */
    public byte currentChargingState;
    public int curBatteryPercentage;
    public double avgBatteryDelta;
    public int company_id;
    public boolean submitData;
    /**
     * One preferences file holds company id, device id, the last API key and the crowdsourcing
     * flag.
     */
    private final String PREFS_NAME = "ServerIds";
    private String M2SDK_API_KEY = "";
    /**
     * -3 marks "not loaded": getDeviceId rereads preferences while the field holds -3, and -3 is
     * also the preference default.
     */
    private int deviceID = -3;
    private boolean _monitoring = false;
    private boolean isAPIKeyValid = true;
    /**
     * setCurrentState reports each change from this value, starting from STATE_OFF.
     */
    private String currentState = M2SdkLifeCycleInfo.STATE_OFF;
    /**
     * holds updates about other SDK Instances
     **/
    boolean isOtherSDKInstanceMonitoring = false;

    private M2SDKModel() {
        sdkSettings = new SdkSettings();

        dataTransmitCounter = 0;
        deviceComponentStats = new DeviceComponentStats();
        deviceBatteryStats = new DeviceBatteryStats();
        isWifiConnected = false;
        totalStorageSpace = 0;
        freeStorageSpace = 0;
        timeOfLastStorageCheck = 0;
        avgChargeRate = 0;
        avgDrainRate = 0;
        curChargeRate = 0;
        curDrainRate = 0;
        curBatteryPercentage = 0;
        avgBatteryDelta = 0;

        currentChargingState = -1;
        deviceBatteryInfo = new DeviceBatteryInfo();
        location = null;

        // Set before updateSubmitData so it stays true when there is no context to read from.
        submitData = true;
        permissionsUpdated = false;
        logger.d(TAG, "M2SDKModel Constructor");
        dataCollectionStatisticsInfo = DataCollectionStatisticsInfo.getInstance();

        // With no SdkCore context yet, this falls back to the default bucket of 1.
        company_id = getCompanyId();
        updateSubmitData();
    }

    public static M2SDKModel getInstance() {
        return SingletonHolder.instance;
    }

    public boolean checkForNewAPIKey(String new_api_key) {
        SharedPreferences serverIds = SdkCore.getContext().getSharedPreferences(
                PREFS_NAME, Context.MODE_PRIVATE);
        // Example: if "AbC" is stored, passing "abc" returns false because the match ignores case;
        // a null argument throws NullPointerException. Nothing is written; setCurrentlyUsedAPIKey
        // stores the key.
        String temp_api_key = serverIds.getString("currently_used_api_key", "");
        //If the passed string equals the stored string then they are the same and we return !
        return !new_api_key.equalsIgnoreCase(temp_api_key);

    }

    /**
     * @return companyID, default bucket response set to 1 in the case there is no stored companyID
     */
    public int getCompanyId() {
        int companyId;
        // Reads preferences on every call, unlike getDeviceId, which caches its value.
        if (SdkCore.getContext() != null) {
            SharedPreferences serverIds = SdkCore.getContext().getSharedPreferences(
                    PREFS_NAME, Context.MODE_PRIVATE);
            companyId = serverIds.getInt("company_id", COMPANY_ID_DEFAULT_BUCKET);
        } else {
            companyId = COMPANY_ID_DEFAULT_BUCKET;
        }
        return companyId;
    }

    /**
     * @return Value of the stored device ID, -3 otherwise
     */
    public int getDeviceId() {
        // Once a stored id other than -3 is loaded, later calls skip preferences; while none is
        // stored, every call reads them again.
        if (deviceID == -3 && SdkCore.getContext() != null) {
            SharedPreferences serverIds = SdkCore.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            deviceID = serverIds.getInt("device_id", -3);
        }
        return deviceID;
    }

    /**
     * @return Earliest data submit date, 0 if it could not be read
     */
    public Long getEarliestDataSubmitDate() {
        try {
            SharedPreferences mPrefs = SdkCore.getInstance().getPreferences();
            // Reads SdkCore's own preferences, not ServerIds, so the key must match its writer's
            // spelling exactly.
            return mPrefs.getLong("earleiest_data_submit_date", 0);
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception, including a stored value that is not a long, yields 0.
            return 0L;
        }


    }

    public boolean isCrowdsourceSharingEnabled() {
        SharedPreferences serverIds = SdkCore.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Defaults to true when the flag was never written.
        return serverIds.getBoolean("NCICrowdsourceSharing", true);
    }

    public double getAvgDrainRate() {
        // Returns the magnitude whatever the sign of the stored rate, e.g. -2.5 gives 2.5.
        return Math.abs(avgDrainRate);
    }

    public double getCurDrainRate() {
        return Math.abs(curDrainRate);
    }

    public void setCurrentState(String state) {
        logger.i(TAG, "Change State " + currentState + " -> " + state);
        // Built before currentState is overwritten so it carries the old state as well as the new
        // one.
        M2SdkLifeCycleInfo lifecycleInfo = new M2SdkLifeCycleInfo(currentState, state);
        currentState = state;

        try {
            // A failing dispatch is only printed; the state has already changed.
            SdkCore.getInstance().dispatchUpdate(M2SdkLifeCycleInfo.FLAG_STATE_CHANGED, lifecycleInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setCurrentlyUsedAPIKey(String new_api_key) {
        SharedPreferences serverIds = SdkCore.getContext().getSharedPreferences(
                PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor serverIdsEditor = serverIds.edit();
        serverIdsEditor.putString("currently_used_api_key", new_api_key);
        serverIdsEditor.apply();
    }

    public void setAPIKey(String api_key) {

        // Kept in memory only and assigned before SdkCore is told, so the new value is in place
        // during that call.
        M2SDK_API_KEY = api_key;

        try {
            SdkCore.getInstance().onApiKeyChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    public void setCompanyId(int company_id) {

        SharedPreferences serverIds = SdkCore.getContext().getSharedPreferences(
                PREFS_NAME, Context.MODE_PRIVATE);

        SharedPreferences.Editor serverIdsEditor = serverIds.edit();

        serverIdsEditor.putInt("company_id", company_id);
        // apply writes in the background; the in-memory field below is updated at once.
        serverIdsEditor.apply();
        this.company_id = company_id;
    }

    public void setDeviceId(int device_id) {
        // Compares with the cached field, which may still be -3 if getDeviceId was never called;
        // an argument of -3 is then never written.
        if (deviceID != device_id) {
            SharedPreferences serverIds = SdkCore.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor serverIdsEditor = serverIds.edit();
            serverIdsEditor.putInt("device_id", device_id);
            serverIdsEditor.apply();
            deviceID = device_id;
        }
    }

    public void setNCICrowdsourceSharing(boolean shareData) {
        SharedPreferences serverIds = SdkCore.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor serverIdsEditor = serverIds.edit();
        serverIdsEditor.putBoolean("NCICrowdsourceSharing", shareData);
        serverIdsEditor.apply();
    }

    void updateSubmitData() {

        if (SdkCore.getContext() != null) {
            // Uses a separate preferences file from ServerIds; with no context, submitData keeps
            // its current value.
            SharedPreferences prefs = SdkCore.getContext().getSharedPreferences("com.pelmelix.m2appinsight.sdk.preferences", Context.MODE_PRIVATE);
            submitData = prefs.getBoolean("submit_data", true);
        }

    }

    //Broadcast communication between instances of the SDK
    //call when you want to check if another instance is running on the device
    public void isInstanceRunningOnDevice() {

        Intent communication_intent = new Intent();
        communication_intent.setAction(SDK_INSTANCES_COMMUNICATION);
        communication_intent.putExtra(COMMUNICATION_TYPE, FLAG_IS_INSTANCE_RUNNING);
        // Only sends the query; nothing is returned here.
        SdkCore.getContext().sendBroadcast(communication_intent);


    }

    public boolean isMonitoring() {
        return _monitoring;
    }

    //Used for the SDK Instances Communicating with each other via broadcast receiver
    public boolean isOtherSDKInstanceMonitoring() {
        return isOtherSDKInstanceMonitoring;
    }

    public void setMonitoring(boolean _monitoring) {
        this._monitoring = _monitoring;
    }

    public void setOtherSDKInstanceMonitoring(boolean isOtherMonitoring) {
        isOtherSDKInstanceMonitoring = isOtherMonitoring;
    }

    public String getAPIKey() {
        return M2SDK_API_KEY;
    }

    public boolean isAPIKeyValid() {
        return true;
    }

    public void setAPIKeyValid(boolean isAPIKeyValid) {
        this.isAPIKeyValid = isAPIKeyValid;
    }

    public String getCurrentState() {
        return currentState;
    }

    //Used for the SDK Instances Communicating with each other via broadcast receiver
    //this function will send a message back to the other instance letting it know that this instance is running
    public void sendInstanceRunningResponse() {


        Intent communication_intent = new Intent();
        communication_intent.setAction(SDK_INSTANCES_COMMUNICATION);
        communication_intent.putExtra(COMMUNICATION_TYPE, FLAG_IS_RUNNING_RESPONSE);
        // Carries FLAG_IS_RUNNING_RESPONSE so the asking instance can tell this reply from a
        // query.
        SdkCore.getContext().sendBroadcast(communication_intent);


    }

    public void notifyObserversWithData(final Object data) {
        // Observable.notifyObservers does nothing unless setChanged was called first; observers
        // run on the calling thread.
        setChanged();
        notifyObservers(data);

    }

    public void notifyObserversWithDataOnUIThread(final Object data) {
        //observers may update the ui, so notify them on the main thread
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {

            setChanged();
            notifyObservers(data);

        } else {

            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {

                    setChanged();
                    notifyObservers(data);

                }
            });

        }
    }

    /**
     * Class initialization runs only once, so the instance is built on the first getInstance call
     * and concurrent first callers get the same object.
     */
    private static class SingletonHolder {
        static final M2SDKModel instance = new M2SDKModel();
    }
}
