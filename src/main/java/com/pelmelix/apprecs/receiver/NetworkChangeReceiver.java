/*
 * Forwards every broadcast it receives to the NetworkMonitorManager singleton, which it obtains
 * with the application context while passing the receiver's own context on to onNetworkChanged.
 */
package com.pelmelix.apprecs.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelmelix.apprecs.network.NetworkMonitorManager;

public class NetworkChangeReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(final Context context, final Intent intent) {
		NetworkMonitorManager.getInstance(context.getApplicationContext()).onNetworkChanged(context);
	}
}
