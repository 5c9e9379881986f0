/*
 * Handles any broadcast it is registered for by asking the shared recommender held by
 * AppRecsManager to refresh, without reading the intent.
 */
package com.pelmelix.apprecs.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelmelix.apprecs.manager.AppRecsManager;

public class LocaleChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        AppRecsManager.getInstance(context).recommender.refresh();
    }
}
