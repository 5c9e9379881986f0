package com.pelmelix.sdk.receiver;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.pelmelix.sdk.utility.MonitoringStats;

/** Counts the connectivity changes the receiver sees: connected or disconnected. */
public class NetworkMonitoringHelper {

    public NetworkMonitoringHelper(M2SdkReceiver receiver) {
    }

    public void handle(Context context, Intent intent) {
        if (!ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) return;
        boolean connected = !intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
        MonitoringStats.getInstance(context).recordEvent(connected
                ? MonitoringStats.MonitoringEvent.NETWORK_CONNECTED : MonitoringStats.MonitoringEvent.NETWORK_DISCONNECTED);
    }
}
