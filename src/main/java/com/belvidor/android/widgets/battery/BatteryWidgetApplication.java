package com.belvidor.android.widgets.battery;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.belvidor.android.widgets.battery.tnssurvey.SurveyManager;
import com.parse.ParseInstallation;
import com.pelmelix.battery.estimate.BatteryCalculator;
import com.pelmelix.m2appinsight.sdk.M2AppInsight;
import com.pelmelix.m2appinsight.sdk.M2AppInsightInterface;
import com.pelmelix.m2appinsight.sdk.interfaces.listener.DeviceBatteryListener;
import com.pelmelix.m2appinsight.sdk.util.DeviceCapabilities;
import com.pelmelix.optimizedevicelibrary.system.intent.BoostIntents;
import com.pelmelix.sdk.vo.DeviceBatteryInfo;
import com.pelmelix.utility.DisplayInfo;
import com.pelmelix.utility.EventTracker;
import com.pelmelix.utility.LocaleUtils;
import com.pelmelix.utility.TimeFormatter;
import com.pelmelix.widgetbuilderutility.helper.WidgetHelper;
import com.pelmelix.widgetbuilderutility.listener.WidgetClickListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

/** The Battery Widget app: started by Android before any of its screens, widgets or receivers. */
public class BatteryWidgetApplication extends Application
{
    public static BatteryWidgetApplication instance;
    public static EventTracker eventTracker = new EventTracker();
    public static EventTracker tracker = eventTracker;
    public static AppMonitor appMonitor;
    public static SurveyManager surveyManager;

    // Default-preference keys; the widget-install popup's "shown" flag is one key under three names
    public static final String HAS_SHOWN_NEW_TAG_DISCOVER = "hasShownNewTagDiscover";
    public static final String WIDGET_INSTALL_POPUP_SHOWN = "widgetInstallPopupShown";
    public static final String HAS_SHOWN_WIDGET_POPUP = WIDGET_INSTALL_POPUP_SHOWN;
    public static final String widgetInstalledKey = WIDGET_INSTALL_POPUP_SHOWN;
    public static final String TOS_ACCEPTED = "tosAccepted";
    public static final String THEME = "theme";
    public static final String NOTIFICATION_ENABLED = "notificationEnabled";
    public static final String WHITE_FONT = WidgetHelper.WHITE_FONT_KEY;
    public static final String LOG_ACTION = "com.belvidor.android.widgets.battery.LOG";

    static final int NOTIFICATION_ID = 4201;
    static final int ALERT_NOTIFICATION_ID = 4202;
    private static final String CHANNEL_ID = "battery";
    /** The styles of the themes 0..6: Green, Blue, Purple, Orange, Red, Yellow, Brown. */
    private static final int[] THEMES = { R.style.App_Theme_Green, R.style.App_Theme_Blue, R.style.App_Theme_Purple,
            R.style.App_Theme_Orange, R.style.App_Theme_Red, R.style.App_Theme_Yellow, R.style.App_Theme_Brown };

    /** Set by setLanguage; the settings screen restarts itself in the new language and clears it. */
    public boolean languageChanged = false;
    public final ListenerRegistry listenerRegistry = new ListenerRegistry();

    private SharedPreferences preferences;

    public BatteryWidgetApplication()
    {
        // receivers may be made before onCreate (Robolectric makes the manifest's at start); they read it
        instance = this;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        instance = this;
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        applyLanguage();
        appMonitor = new AppMonitor(this);
        // The monitoring SDK: its data server is the m2appinsight_api_root setting
        M2AppInsight.setApiRoot(getString(R.string.m2appinsight_api_root));
        M2AppInsight.initialize(this, getString(R.string.m2appinsight_api_key));
        surveyManager = SurveyManager.getInstance(this);
        M2AppInsight.registerListener(batteryListener);
        WidgetHelper.getInstance(this).setClickListener(widgetClickListener);
        BWVersionAlarmController.getInstance().scheduleDailyAlarm();
    }

    /** Keeps the language the user picked (a code such as "de" or "zh_TW") and puts the app's resources in it. */
    public void setLanguage(String langCode)
    {
        PreferenceManager.getDefaultSharedPreferences(this).edit()
                .putString(LocaleUtils.LANGUAGE_KEY, langCode).apply();
        applyLanguage();
        languageChanged = true;
    }

    /** A device change (rotation, the device's language) resets the app's resources: the picked language again. */
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        applyLanguage();
    }

    /** The app's resources, which the screens started afterwards read, in the picked language (none: the device's). */
    private void applyLanguage()
    {
        Resources resources = getResources();
        resources.updateConfiguration(LocaleUtils.wrap(this, LocaleUtils.getLocale(this)).getResources().getConfiguration(),
                resources.getDisplayMetrics());
    }

    public String getLangCode()
    {
        return PreferenceManager.getDefaultSharedPreferences(this)
                .getString(LocaleUtils.LANGUAGE_KEY, Locale.getDefault().getLanguage());
    }

    public boolean isTosAccepted()
    {
        return preferences.getBoolean(TOS_ACCEPTED, false);
    }

    public void setTosAccepted(boolean accepted)
    {
        preferences.edit().putBoolean(TOS_ACCEPTED, accepted).apply();
    }

    /** Keeps the theme (0..6) and has the registered screens restart in it. */
    public void saveTheme(int theme)
    {
        preferences.edit().putInt(THEME, theme).apply();
        for (PermissionFlowListener listener : listenerRegistry.flowListeners())
            listener.onRestartRequired();
    }

    public int getSavedTheme()
    {
        int theme = preferences.getInt(THEME, 0);
        return theme >= 0 && theme < THEMES.length ? theme : 0;
    }

    public int getThemeResource()
    {
        return THEMES[getSavedTheme()];
    }

    public boolean isWhiteEnabled()
    {
        return preferences.getBoolean(WHITE_FONT, true);
    }

    public void setWhiteEnabled(boolean white)
    {
        preferences.edit().putBoolean(WHITE_FONT, white).apply();
    }

    public Point getScreenSize()
    {
        return DisplayInfo.getScreenSize(this);
    }

    /** The id this device is known by: the installation's "UUID", else the SDK's device guid; "" when none. */
    public String getUuid(ParseInstallation installation)
    {
        String uuid = installation.getString("UUID");
        if (uuid == null || uuid.isEmpty())
            uuid = fetchDeviceGuid();
        return uuid != null ? uuid : "";
    }

    public String fetchDeviceGuid()
    {
        return M2AppInsight.getUuid(this);
    }

    public void registerListener(Object listener)
    {
        listenerRegistry.register(listener);
    }

    public void unregisterListener(Object listener)
    {
        listenerRegistry.unregister(listener);
    }

    /** Asks the registered screens to have the user grant WRITE_SETTINGS. */
    public void requestWriteSettings()
    {
        for (PermissionFlowListener listener : listenerRegistry.flowListeners())
            listener.onWriteSettingsRequired();
    }

    public static void sendLogBroadcast(String tag, String title, String body)
    {
        Log.i(tag, title + ": " + body);
        instance.sendBroadcast(new Intent(LOG_ACTION).setPackage(instance.getPackageName())
                .putExtra("tag", tag).putExtra("title", title).putExtra("body", body));
    }

    // ---- the battery notification ----

    public boolean isNotificationEnabled()
    {
        return preferences.getBoolean(NOTIFICATION_ENABLED, false);
    }

    public void setNotificationEnabled(boolean enabled)
    {
        preferences.edit().putBoolean(NOTIFICATION_ENABLED, enabled).apply();
    }

    /** Shows (or updates) the ongoing notification with the battery level and the time left or to full. */
    public void refreshNotification()
    {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, getString(R.string.notification_channel),
                NotificationManager.IMPORTANCE_LOW));
        DeviceBatteryInfo info = M2AppInsightInterface.getDeviceBatteryInfo();
        BatteryCalculator calculator = BatteryCalculator.getInstance(this);
        int level = calculator.getBatteryLevel(this, info);
        int state = calculator.getChargingState(this, info);
        int minutes = (int) Math.ceil(calculator.getBatteryEstimates(info, level, state)[0]);
        String time = new TimeFormatter().formatTime(this, minutes / 60, minutes % 60);
        String text = getString(state == BatteryCalculator.DISCHARGING ? R.string.battery_remaining : R.string.till_charged);
        PendingIntent open = PendingIntent.getActivity(this, 0, getPackageManager().getLaunchIntentForPackage(getPackageName()),
                PendingIntent.FLAG_IMMUTABLE);
        Notification notification = new Notification.Builder(this, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.ic_lock_idle_low_battery)
                .setContentTitle(getString(R.string.notification_battery_level, level))
                .setContentText(time + " " + text)
                .setContentIntent(open)
                .setOngoing(true)
                .build();
        manager.notify(NOTIFICATION_ID, notification);
    }

    public void cancelNotification()
    {
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(NOTIFICATION_ID);
    }

    /** Clears a battery alert (they lead to the permissions popup). */
    public void cancelAlertNotification()
    {
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(ALERT_NOTIFICATION_ID);
    }

    /** Keeps the notification and the widgets on the level the SDK reads. */
    private final DeviceBatteryListener batteryListener = new DeviceBatteryListener()
    {
        @Override
        public void onBatteryLevelChanged(DeviceBatteryInfo info)
        {
            if (isNotificationEnabled())
                refreshNotification();
            if (preferences.getBoolean("widgetOnScreen", false))
                BatteryWidget.redraw(BatteryWidgetApplication.this, null);
        }

        @Override
        public void onBatteryPluggedStateChanged(DeviceBatteryInfo info)
        {
        }

        @Override
        public void onBatteryStatusChanged(DeviceBatteryInfo info)
        {
            onBatteryLevelChanged(info);
        }
    };

    /** A tap on the widget opens the matching screen: home, the boost (running apps), the permissions popup. */
    private final WidgetClickListener widgetClickListener = new WidgetClickListener()
    {
        @Override
        public void onBatteryClicked()
        {
            startActivity(new Intent(BatteryWidgetApplication.this, HomeActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }

        @Override
        public void onRunningAppsClicked()
        {
            startActivity(BoostIntents.createBoostIntent(BatteryWidgetApplication.this).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }

        @Override
        public void onPermissionsClicked(long id)
        {
            startActivity(new Intent(BatteryWidgetApplication.this, HomeActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .putExtra(HomeActivity.openPermissionsExtra, true));
        }
    };

    /** The screens (and popups) registered with the app; PermissionFlowListeners hear the permission flow. */
    public static class ListenerRegistry
    {
        private final List<Object> listeners = new CopyOnWriteArrayList<>();

        public void register(Object listener)
        {
            if (!listeners.contains(listener))
                listeners.add(listener);
        }

        public void unregister(Object listener)
        {
            listeners.remove(listener);
        }

        List<PermissionFlowListener> flowListeners()
        {
            List<PermissionFlowListener> flow = new ArrayList<>();
            for (Object listener : listeners)
                if (listener instanceof PermissionFlowListener)
                    flow.add((PermissionFlowListener) listener);
            return flow;
        }
    }

    /** What the home screen needs granted: runtime permissions, and usage access. */
    public static class AppMonitor
    {
        private final Context context;

        AppMonitor(Context context)
        {
            this.context = context;
        }

        public boolean hasPermission(String permission)
        {
            return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
        }

        public boolean hasRequiredAccess()
        {
            return DeviceCapabilities.hasUsageAccess(context);
        }
    }

    /** The popups' theme: the saved colour theme. */
    public int getAppTheme()
    {
        return getThemeResource();
    }

    /** Shows the screen's toolbar (R.id.toolbar in its layout) as its action bar, with the title. */
    public void setupToolbar(AppCompatActivity activity, String title)
    {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        toolbar.setVisibility(View.VISIBLE);
        toolbar.setTitle(title);
        activity.setSupportActionBar(toolbar);
    }
}
