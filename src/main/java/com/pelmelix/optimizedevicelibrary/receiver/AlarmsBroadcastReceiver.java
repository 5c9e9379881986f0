/*
 * Passes each received alarm broadcast that has a non-null, non-empty action to the shared
 * AlarmActionHandler.
 */
package com.pelmelix.optimizedevicelibrary.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.pelmelix.optimizedevicelibrary.alarm.AlarmActionHandler;

public class AlarmsBroadcastReceiver extends BroadcastReceiver {
    private Handler handler = new Handler();

    public AlarmsBroadcastReceiver() {}

    @Override
    public void onReceive(final Context context, final Intent intent) {
        AlarmActionHandler alarmHandler = AlarmActionHandler.getInstance(context);
        if (intent != null) {
            if (intent.getAction() != null) {
                // Intents with an empty action are ignored, while the handler instance has already
                // been obtained.
                if (!intent.getAction().equalsIgnoreCase("")) {
                    alarmHandler.handleAlarm(intent);
                }
            }
        }
    }
}
