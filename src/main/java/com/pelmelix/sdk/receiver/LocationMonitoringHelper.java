package com.pelmelix.sdk.receiver;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;

import com.pelmelix.sdk.utility.MonitoringStats;

/** Counts the location provider changes the receiver sees. */
public class LocationMonitoringHelper {

    public LocationMonitoringHelper(M2SdkReceiver receiver) {
    }

    public void handle(Context context, Intent intent) {
        if (LocationManager.PROVIDERS_CHANGED_ACTION.equals(intent.getAction())) {
            MonitoringStats.getInstance(context).recordEvent(MonitoringStats.MonitoringEvent.LOCATION_PROVIDERS_CHANGED);
        }
    }
}
