package com.pelmelix.m2appinsight.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.pelmelix.m2appinsight.sdk.service.AppMonitorService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Starts the SDK the way the app does and installs apps through Robolectric's package manager. */
final class SdkTestSupport {

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the service that BatteryWidgetApplication's M2AppInsight.initialize asked Android to start. */
    static AppMonitorService startSdk() {
        // Takes the start intent that initialize queued, so tests must not consume it before
        // calling this.
        Intent started = shadowOf(app()).getNextStartedService();
        // Creates the service and delivers one start command with flags 0 and start id 1.
        AppMonitorService service = Robolectric.buildService(AppMonitorService.class, started).create().startCommand(0, 1).get();
        idle();
        return service;
    }

    static void idle() {
        // Runs every task queued on the main looper, including receivers and posted work.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static PackageInfo install(String packageName, int uid, String label, String... permissions) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionName = "1.0";
        info.requestedPermissions = permissions;
        // Installed a day ago and never updated.
        info.firstInstallTime = System.currentTimeMillis() - 86400000L;
        info.lastUpdateTime = info.firstInstallTime;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.uid = uid;
        // The label is the app name that reports and the applications table show.
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app().getPackageManager()).installPackage(info);
        return info;
    }
}
