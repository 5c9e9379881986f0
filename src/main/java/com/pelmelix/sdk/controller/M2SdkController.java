package com.pelmelix.sdk.controller;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.pelmelix.m2appinsight.sdk.M2AppInsight;
import com.pelmelix.m2appinsight.sdk.controller.DataController;
import com.pelmelix.sdk.connection.ConnectionState;

/** The M2 SDK's controller as M2SdkReceiver reaches it: the app's M2AppInsight SDK. */
public class M2SdkController {

    private static M2SdkController instance;

    private final Context context;

    private M2SdkController(Context context) {
        this.context = context;
    }

    public static synchronized M2SdkController getInstance(Context context) {
        if (instance == null) {
            instance = new M2SdkController(context.getApplicationContext());
        }
        return instance;
    }

    public static M2SdkController getExistingInstance() {
        return instance;
    }

    /** Set up: M2AppInsight.initialize has run in this process (the app's start does it). */
    public boolean isSetUp() {
        return DataController.getContext() != null;
    }

    public void transmitData() {
        M2AppInsight.transmitData(context);
    }

    /** Keeps whether the device is connected now. */
    public void onConnectivityChanged() {
        NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        ConnectionState.getInstance().connected = network != null && network.isConnected();
    }
}
