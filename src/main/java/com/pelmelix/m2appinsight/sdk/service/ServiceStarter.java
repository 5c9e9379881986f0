package com.pelmelix.m2appinsight.sdk.service;

import android.content.Context;
import android.content.Intent;

/** Starts the SDK's monitoring service with the app's API key. */
public class ServiceStarter {

    public static final String EXTRA_API_KEY = "com.pelmelix.m2appinsight.sdk.api_key";

    public static void start(Context context, String apiKeyHex) {
        Intent intent = new Intent(context, AppMonitorService.class);
        intent.putExtra(EXTRA_API_KEY, apiKeyHex);
        context.startService(intent);
    }
}
