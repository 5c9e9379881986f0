package com.pelmelix.sdk.receiver;

import android.content.Context;
import android.content.Intent;

import com.pelmelix.m2appinsight.sdk.M2AppInsight;

/**
 * Answers the SDK instances on the device: asked whether it is running (flag 12300), an SDK that monitors says so
 * (12301) on the same broadcast.
 */
public class M2SdkReceiverHelper {

    public static final String SDK_INSTANCES_COMMUNICATION = "com.pelmelix.broadcast.m2appmonitor.sdk.sdkinstancecommunication";
    public static final String COMMUNICATION_TYPE = "communication_type_flag";
    public static final int FLAG_IS_INSTANCE_RUNNING = 12300;
    public static final int FLAG_IS_RUNNING_RESPONSE = 12301;

    public M2SdkReceiverHelper(M2SdkReceiver receiver) {
    }

    public void handle(Context context, Intent intent) {
        if (!SDK_INSTANCES_COMMUNICATION.equals(intent.getAction())) return;
        if (intent.getIntExtra(COMMUNICATION_TYPE, 0) == FLAG_IS_INSTANCE_RUNNING && M2AppInsight.isMonitoring()) {
            context.sendBroadcast(new Intent(SDK_INSTANCES_COMMUNICATION).putExtra(COMMUNICATION_TYPE, FLAG_IS_RUNNING_RESPONSE));
        }
    }
}
