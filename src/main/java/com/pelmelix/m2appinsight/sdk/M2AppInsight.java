/*
 * Exposes a static facade over a shared AppMonitorAgent, the MonitorState singleton and
 * DataController. initialize sets up logging, the data controller and the service in that order.
 * startMonitoring acts as a state gate: it proceeds only from STOPPED, INITIALIZED or SETUP, marks
 * STARTING and then ends in OFF, COLLECTING_DATA or SETUP, or starts the agent. While setup is
 * pending, a one-shot listener re-enters startMonitoring once setup completes. Nothing in this
 * class assigns appMonitorAgent or monStats, so both must be set before the methods that use them
 * are called.
 */
package com.pelmelix.m2appinsight.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.pelmelix.m2appinsight.sdk.config.ApiSettings;
import com.pelmelix.m2appinsight.sdk.controller.DataController;
import com.pelmelix.m2appinsight.sdk.state.MonitorState;
import com.pelmelix.m2appinsight.sdk.util.Logger;
import com.pelmelix.m2appinsight.sdk.util.EventLogger;
import com.pelmelix.m2appinsight.sdk.util.DeviceCapabilities;
import com.pelmelix.m2appinsight.sdk.interfaces.listener.InitialSetupListener;
import com.pelmelix.m2appinsight.sdk.interfaces.listener.Listener;
import com.pelmelix.m2appinsight.sdk.service.ServiceStarter;
import com.pelmelix.sdk.vo.M2SdkLifeCycleInfo;
import com.pelmelix.m2appinsight.sdk.vo.DeviceInfo;
import com.pelmelix.sdk.vo.InitialSetupNotification;

public class M2AppInsight {

	private static String TAG = "M2AppInsight";

	/**
	 * startMonitoring, stopMonitoring, isMonitoring and the persistent-mode methods check this for
	 * null. restartSDK, getToSAccepted, setToSAccepted and runAsForegroundService dereference it
	 * directly, so they require it to be set.
	 */
	public static AppMonitorAgent appMonitorAgent;
	/**
	 * Used for START and STOP events. stopMonitoring calls it unconditionally, and startMonitoring
	 * calls it once the state gate is passed, both without a null check.
	 */
	public static EventLogger monStats;

	/*
	 * AppMonitor API methods
	 */

	public static boolean initialize(Context context,
									 String apiKeyHex) {

		Logger.init(context);

		// Set up Data Controller
		DataController.init(context);

		// Start service
		ServiceStarter.start(context, apiKeyHex);

		// Always returns true, so the result cannot tell a caller whether the steps above
		// succeeded.
		return true;
	}

	/**
	 * Unlike stopMonitoring, this does not set MonitorState to STOPPED, so the restart only goes
	 * ahead if the current state already passes the gate in startMonitoring.
	 */
	public static void restartSDK(){
		appMonitorAgent.stop();
		startMonitoring();
	}

	public static String getApiRoot(){
		return MonitorState.apiRoot;
	}

	public static void startMonitoring() {
		MonitorState monitorState = MonitorState.getInstance();
		// Only STOPPED, INITIALIZED or SETUP may start. Any other state, such as STARTING or
		// COLLECTING_DATA, makes the call return at once, so repeated calls do not start twice.
		if (!(monitorState.getState().equals(M2SdkLifeCycleInfo.STATE_STOPPED) ||
				monitorState.getState().equals(M2SdkLifeCycleInfo.STATE_INITIALIZED) ||
				monitorState.getState().equals(M2SdkLifeCycleInfo.STATE_SETUP))) {
			return;
		}
		// STARTING is set before the agent checks, so a call that arrives while this one is still
		// running is turned away by the gate above.
		monitorState.setState(M2SdkLifeCycleInfo.STATE_STARTING);
		monStats.logEvent(EventLogger.ServiceEvent.START);
		Logger logger = Logger.getInstance();

		if (appMonitorAgent == null) {
			// With no agent the state ends as OFF. The gate does not accept OFF, so later calls
			// return immediately until something else changes the state.
			monitorState.setState(M2SdkLifeCycleInfo.STATE_OFF);
			return;
		}
		if (appMonitorAgent.isMonitoring()) {
			logger.info(TAG,
					"Start Monitoring called but AppInsight is already monitoring - return");
			// Already running, so the state is moved past STARTING to COLLECTING_DATA instead of
			// staying at STARTING.
			monitorState.setState(M2SdkLifeCycleInfo.STATE_COLLECTING_DATA);
			return;
		}

		if (!appMonitorAgent.isInitialSetupDone()) {

			// SETUP is one of the states the gate accepts, which is what lets the completion
			// callback below call startMonitoring again.
			monitorState.setState(M2SdkLifeCycleInfo.STATE_SETUP);

			logger.info(TAG, "Initial Setup");
			// Progress and completion are logged only when ApiSettings.debug is set. The error
			// callback does nothing, so on error the state stays at SETUP.
			InitialSetupListener initialSetupListener = new InitialSetupListener() {
				Logger logger = Logger.getInstance();
				@Override
				public void onInitialSetupStarted(
						InitialSetupNotification notification) {
					if (ApiSettings.debug)
						logger.debug(TAG, "Initial setup started");
				}
				@Override
				public void onInitialSetupUpdated(
						InitialSetupNotification notification) {
					if (ApiSettings.debug)
						logger.debug(TAG,
								"Initial setup  " + notification.percentage);
				}
				@Override
				public void onInitialSetupCompleted(
						InitialSetupNotification notification) {
					if (ApiSettings.debug)
						logger.debug(TAG,
								"Initial Setup Complete... start Monitoring");
					// The listener unregisters itself through DataController first, then calls
					// startMonitoring. That call passes the gate while the state is still SETUP
					// and, if isInitialSetupDone now reports true, reaches startMonitor.
					unregisterListener(this);
					startMonitoring();
				}
				@Override
				public void onInitialSetupError(
						InitialSetupNotification notification) {
				}
			};
			appMonitorAgent.addInitialSetupListener(initialSetupListener);

		} else {
			logger.info(TAG,
					"Initial Setup - Confirmed");

			// The state is left at STARTING here; this method does not move it to COLLECTING_DATA.
			appMonitorAgent.startMonitor();
		}
	}

	public static void setForegroundNotification(){
	}

	/**
	 * Logs STOP and forces the state to STOPPED even when no agent exists, which lets a later
	 * startMonitoring pass the gate again.
	 */
	public static void stopMonitoring() {
		monStats.logEvent(EventLogger.ServiceEvent.STOP);

		if (appMonitorAgent != null) {
			appMonitorAgent.stopMonitor();
		}

		MonitorState monitorState = MonitorState.getInstance();
		monitorState.setState(M2SdkLifeCycleInfo.STATE_STOPPED);
	}

	public static boolean isMonitoring() {
		if (appMonitorAgent != null) {
			return appMonitorAgent.isMonitoring();
		} else {
			return false;
		}
	}

	public static boolean getToSAccepted() {
		return appMonitorAgent.isToSAccepted();
	}

	public static void setToSAccepted(boolean accepted) {
		appMonitorAgent.setToSAccepted(accepted);
	}

	/**
	 * true switches the agent to foreground mode and false takes it out.
	 */
	public static void runAsForegroundService(boolean forward){
		if(forward){
			appMonitorAgent.startForeground();
		} else {
			appMonitorAgent.stopForeground();
		}

	}

	public void onReceiveResult(int resultCode, Bundle resultData) {
		Log.i(TAG, "onReceiveResult");
	}

	/*
	 * Debugging and Development Methods
	 */

	public static String getVersion() {
		return "4.1.0.117";
	}

	/**
	 * Stores the root in ApiSettings, then copies back the value ApiSettings returns into
	 * MonitorState.apiRoot, which is what getApiRoot reads.
	 */
	public static void setApiRoot(String root) {
		ApiSettings.setApiRoot(root);
		MonitorState.apiRoot =  ApiSettings.getApiRoot();
	}
	public static void copyDatabase(String dbPathDest) {
		AppMonitorAgent.copyDatabase(dbPathDest);
	}

	public static void transmitData(Context context) {
		AppMonitorAgent.transmitData();
	}

	public static void setPersistentMonitoringMode(boolean persistMode) {
		Logger logger = Logger.getInstance();
		if (ApiSettings.debug)
			logger.debug(TAG,
				"Set persistent monitoring - " + persistMode);

		if (appMonitorAgent != null) {
			appMonitorAgent.setPersistentMonitoringMode(persistMode);
		}
	}

	public static boolean isPersistentMonitoringMode() {
		if (appMonitorAgent != null) {
			return appMonitorAgent.isPersistentMonitoringMode();
		} else {
			return false;
		}
	}

	/**
	 * Any exception from DataController.getInstance or the call is printed and swallowed, so the
	 * caller gets no failure signal. The submit and listener methods below behave the same way.
	 */
	public static void setSubmitData(boolean submitData) {
		try {
			DataController.getInstance().setSubmitData(submitData);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns nothing; it asks DataController to submit data.
	 */
	public static void getSubmitData() {
		try {
			DataController.getInstance().submitData();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static boolean isSubmittingData(){
		return  MonitorState.getInstance().submittingData;
	}

	/**
	 * Builds a fresh DeviceInfo and loads it from the context on every call, then returns its
	 * device GUID.
	 */
	public static String getUuid(Context context) {
		DeviceInfo deviceInfo = new DeviceInfo();
		deviceInfo.load(context);

		return deviceInfo.getDeviceGuid();
	}

	public static int getDeviceId() {
		return MonitorState.getInstance().getDeviceId();
	}

	/*
	 * Receives the data dumps from the M2 AppMonitor library
	 */

	public static void registerListener(Listener listener) {
		try {
			DataController.getInstance().addListener(listener);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void unregisterListener(Listener listener) {
		try {
			DataController.getInstance().removeListener(listener);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/*
	 * Android permission change handling
	 */

	public static void permissionsUpdated(Context context) {
		// Refreshes the stored capabilities first, then raises the permissionsChanged flag in
		// MonitorState.
		DeviceCapabilities.updatePermissions(context);
		MonitorState.getInstance().permissionsChanged = true;
	}

	public static String getCurrentState() {
		return MonitorState.getInstance().getState();
	}

	/*
	 * Receives status messages from the M2 AppMonitor library
	 */
	private BroadcastReceiver sdkMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Logger logger = Logger.getInstance();

			// A missing extra reads as 0, which is UPDATE_INVALID and matches no case below.
			int updateFlag = intent.getIntExtra(
					M2AppInsightConstants.UPDATE_FLAG, 0);
			if (ApiSettings.debug)
				logger.debug(TAG, "SDK Message onReceive - " + updateFlag);
			switch (updateFlag) {
			case M2AppInsightConstants.UPDATE_REMOVE_APP_FROM_LIST: {
				int uid = intent.getIntExtra(M2AppInsightConstants.CHANGING_APP_UID,0);
				break;
			}
			case M2AppInsightConstants.UPDATE_INSERT_APP_IN_LIST:
			{
				int uid = intent.getIntExtra(M2AppInsightConstants.CHANGING_APP_UID,0);
				break;
			}
			}
		}
	};

}
