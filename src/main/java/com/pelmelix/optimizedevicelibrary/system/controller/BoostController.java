package com.pelmelix.optimizedevicelibrary.system.controller;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import com.pelmelix.m2appinsight.sdk.M2AppInsightInterface;
import com.pelmelix.m2appinsight.sdk.util.DeviceCapabilities;
import com.pelmelix.m2appinsight.sdk.vo.database.ApplicationDataVO;
import com.pelmelix.optimizedevicelibrary.alarm.AlarmActionHandler;
import com.pelmelix.optimizedevicelibrary.fragments.BoostSummaryFragment;
import com.pelmelix.optimizedevicelibrary.model.AppItem;
import com.pelmelix.optimizedevicelibrary.monitor.DeviceMonitor;
import com.pelmelix.optimizedevicelibrary.settings.OptimizeSettings;
import com.pelmelix.optimizedevicelibrary.ui.listeners.BoostActionListener;
import com.pelmelix.optimizedevicelibrary.ui.listeners.BoostSummaryListener;
import com.pelmelix.permissions.PermissionsListener;
import com.pelmelix.resources.R;

import java.util.ArrayList;

import lib.core.popup.PermissionsPopupFragment;

/**
 * Drives the boost: stops the apps the monitoring SDK saw running in the background, leaving the
 * white-listed ones alone, as far as Android lets an app stop them (their background processes); an app
 * that only the user can stop is opened on its settings page with the force-stop overlay on top.
 */
public class BoostController {
    private static BoostController instance;

    private final Context context;
    private final OptimizeSettings settings;
    private final AlarmActionHandler alarmHandler;
    private BoostSummaryFragment summaryFragment;

    private BoostController(Context context) {
        this.context = context;
        settings = OptimizeSettings.getInstance(context);
        alarmHandler = AlarmActionHandler.getInstance(context);
    }

    public static synchronized BoostController getInstance(Context context) {
        if (instance == null) {
            instance = new BoostController(context.getApplicationContext());
        }
        return instance;
    }

    public void setCurrentScreen(Activity activity, String screen) {
        settings.analytics.trackScreen(activity, screen);
    }

    public void initScreen(Activity activity, String screen) {
        activity.setTitle(R.string.app_name);
    }

    public void startBoost(Activity activity, String screen, int boostType) {
        initScreen(activity, screen);
        settings.boostStarted = true;
        settings.boostCompleted = false;
        settings.save();
        boost(activity);
    }

    /**
     * The auto boost of an alarm: with {@code determineAlarmId} (no alarm named) a new alarm is made and
     * named in the activity's intent; with {@code boostNow} the boost runs at once.
     */
    public void startAutoBoost(Activity activity, boolean determineAlarmId, boolean boostNow) {
        initScreen(activity, "Auto Boost");
        if (determineAlarmId) {
            activity.getIntent().putExtra(AlarmActionHandler.EXTRA_ALARM_ID, alarmHandler.createAlarm());
        }
        if (boostNow) {
            boost(activity);
            finishBoost();
        }
    }

    /** Stops the background apps that are not white-listed; the apps gone over become the handler's app list. */
    public ArrayList<AppItem> boost(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ArrayList<AppItem> apps = new ArrayList<>();
        for (ApplicationDataVO app : new ArrayList<>(M2AppInsightInterface.getBackgroundAppsList())) {
            if (app.package_name.equals(context.getPackageName())) {
                continue;
            }
            boolean whiteListed = M2AppInsightInterface.getExcluded(String.valueOf(app.uid)) != 0;
            if (!whiteListed) {
                activityManager.killBackgroundProcesses(app.package_name);
                for (String packageName : app.getPackageNamesList()) {
                    activityManager.killBackgroundProcesses(packageName);
                }
            }
            apps.add(new AppItem(app.package_name, app.app_label, app.uid, whiteListed));
        }
        alarmHandler.setAppList(apps);
        settings.analytics.logEvent("Boost", String.valueOf(apps.size()));
        return apps;
    }

    public void setSummaryFragment(Activity activity, BoostSummaryFragment fragment) {
        summaryFragment = fragment;
    }

    public int countAppsOn() {
        int count = 0;
        for (AppItem app : alarmHandler.getAppList()) {
            if (app.enabled) {
                count++;
            }
        }
        return count;
    }

    /** Turns a stopped app back on: starts it where it can be started, and counts it on again. */
    public void turnBackOn(Context context, AppItem app) {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(app.packageName);
        if (launch != null) {
            context.startActivity(launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
        app.enabled = true;
        alarmHandler.saveAppList();
        if (summaryFragment != null) {
            summaryFragment.setAppsOnCount(countAppsOn());
        }
    }

    /** The boost needs usage access to see the apps running in the background: the permissions popup asks for it. */
    public void requestPermission(Activity activity) {
        if (!DeviceCapabilities.hasUsageAccess(activity)) {
            Bundle extra = new Bundle();
            extra.putBoolean(PermissionsPopupFragment.PERMISSION_PACKAGE_USAGE_STATS, true);
            ((PermissionsListener) activity).openPermissionsPopup(extra);
        }
    }

    public void finishBoost() {
        settings.boostStarted = false;
        settings.boostCompleted = true;
        settings.save();
        DeviceMonitor.getInstance(context).notifyChange(DeviceMonitor.BATTERY_REFRESH);
    }

    /** The tutorial's first option: the first app still stopped opens on its settings page, with the force-stop overlay. */
    public void onOptionSelected(Activity activity) {
        for (AppItem app : alarmHandler.getAppList()) {
            if (!app.enabled) {
                activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.fromParts("package", app.packageName, null)));
                ((BoostActionListener) activity).showSummaryDelayed();
                return;
            }
        }
        activity.finish();
    }

    /** The tutorial's second option: let the boost run by itself, from the auto-boost list. */
    public void onAlternateOption(Activity activity) {
        ((BoostSummaryListener) activity).openAutoOptimize();
        activity.finish();
    }

    public void onDismissOption(Activity activity) {
        activity.finish();
    }
}
