package com.pelmelix.apprecs.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.pelmelix.apprecs.manager.AppRecsManager;
import com.pelmelix.utility.EventTracker;

/** Watches connectivity for App Quest: once back online, what failed to load is fetched again. Holds App Quest's tracker. */
public class NetworkMonitorManager {
	private static NetworkMonitorManager instance;

	public EventTracker eventTracker = new EventTracker();
	private final Context context;

	private NetworkMonitorManager(Context context) {
		this.context = context;
	}

	public static synchronized NetworkMonitorManager getInstance(Context context) {
		if (instance == null) {
			instance = new NetworkMonitorManager(context.getApplicationContext());
		}
		return instance;
	}

	public boolean isConnected() {
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public void onNetworkChanged(Context context) {
		if (isConnected()) {
			AppRecsManager.getInstance(context).retryFailed();
		}
	}
}
