/*
 * Turns widget click intents into calls on the click listener held by the WidgetHelper singleton,
 * choosing the call from the intent's page extra.
 */
package com.pelmelix.widgetbuilderutility.service;

import android.app.IntentService;
import android.content.Intent;

import com.pelmelix.widgetbuilderutility.helper.WidgetHelper;

public class WidgetClickHandler extends IntentService {

    public WidgetClickHandler() {
        super("WidgetClick");
    }

    /**
     * Creates an IntentService.  Invoked by your subclass's constructor.
     *
     * @param name Used to name the worker thread, important only for debugging.
     */
    public WidgetClickHandler(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // An intent with no extras, no page extra, no registered listener or an unknown page value
        // does nothing.
        if (intent.getExtras() == null)
            return;

        WidgetHelper widgetHelper = WidgetHelper.getInstance(this);
        String page = intent.getStringExtra("page");
        if (page == null)
            return;

        if (widgetHelper.getClickListener() != null) {
            if (page.equals("battery")) {
                widgetHelper.getClickListener().onBatteryClicked();
            } else if (page.equals("running_apps")) {
                widgetHelper.getClickListener().onRunningAppsClicked();
            } else if (page.equals("permissions")) {
                // The permissions callback always receives 0L from this handler.
                widgetHelper.getClickListener().onPermissionsClicked(0L);
            }
        }
    }
}
