package com.belvidor.android.widgets.battery;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.preference.PreferenceManager;
import android.widget.RemoteViews;

import com.pelmelix.widgetbuilderutility.helper.WidgetHelper;
import com.pelmelix.widgetbuilderutility.service.WidgetUpdateService;

/**
 * The battery home-screen widget. Its views come from the widget builder (WidgetHelper); UpdateService redraws
 * every one of them for the screens, {@link #redraw} for the broadcasts and the app (Android 8+ starts no service
 * for an app in the background). Keeps the preference "widgetOnScreen" that the screens read before nagging.
 */
public class BatteryWidget extends AppWidgetProvider
{
    public static final String UPDATE_ACTION = "com.belvidor.android.widgets.modern.UPDATE_ACTION";
    public static int sdkVersion = Build.VERSION.SDK_INT;

    @Override
    public void onReceive(Context context, Intent intent)
    {
        super.onReceive(context, intent);
        if (UPDATE_ACTION.equals(intent.getAction()))
            redraw(context, null);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds)
    {
        setOnScreen(context, true);
        redraw(context, appWidgetIds);
    }

    /** Redraws the widgets it is given, all of this provider's when none are, as UpdateService does. */
    static void redraw(Context context, int[] appWidgetIds)
    {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        if (appWidgetIds == null)
            appWidgetIds = manager.getAppWidgetIds(new ComponentName(context, BatteryWidget.class));
        WidgetHelper helper = WidgetHelper.getInstance(context);
        helper.initialize();
        for (int appWidgetId : appWidgetIds) {
            RemoteViews views = helper.getWidgetViews(appWidgetId);
            if (views != null)
                manager.updateAppWidget(appWidgetId, views);
        }
    }

    @Override
    public void onDisabled(Context context)
    {
        setOnScreen(context, false);
    }

    private static void setOnScreen(Context context, boolean onScreen)
    {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("widgetOnScreen", onScreen).apply();
    }

    /** Redraws the widgets it is given ("app_widget_ids"), all of this provider's when none are. */
    public static class UpdateService extends WidgetUpdateService
    {
        @Override
        public void onStart(Intent intent, int startId)
        {
            if (intent == null)
                intent = new Intent();
            if (!intent.hasExtra("app_widget_ids"))
                intent.putExtra("app_widget_ids", AppWidgetManager.getInstance(this)
                        .getAppWidgetIds(new ComponentName(this, BatteryWidget.class)));
            super.onStart(intent, startId);
        }
    }
}
