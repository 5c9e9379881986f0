/*
 * Pushes views from WidgetHelper to the home-screen widgets whose ids arrive in the start intent,
 * then stops itself.
 */
package com.pelmelix.widgetbuilderutility.service;

import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.IBinder;
import android.widget.RemoteViews;

import com.pelmelix.widgetbuilderutility.helper.WidgetHelper;

public class WidgetUpdateService extends Service {

    WidgetHelper widgetHelper;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onStart(Intent intent, int startId)
    {
        // The helper is initialized on every start, before any views are requested.
        widgetHelper = WidgetHelper.getInstance(this);
        widgetHelper.initialize();

        // A null intent or a missing app_widget_ids extra skips all updates but still reaches
        // stopSelf.
        int widgetIds[] = intent != null ? intent.getIntArrayExtra("app_widget_ids") : null;
        AppWidgetManager widgetManager = AppWidgetManager.getInstance(this);

        if (widgetManager != null && widgetIds != null)
        {
            for (int appWidgetId : widgetIds)
            {
                // Retrieve the widget views from the Helper
                RemoteViews remoteViews = widgetHelper.getWidgetViews(appWidgetId);

                // Widgets for which the helper has no views are skipped; for the rest, refresh
                // runs after the views are fetched and before updateAppWidget, once per widget.
                if (remoteViews != null)
                {
                    widgetHelper.refresh();

                    // Update this widget
                    widgetManager.updateAppWidget(appWidgetId, remoteViews);
                }
            }
        }
        // Nothing left to do, stop the service
        stopSelf();
    }
}
