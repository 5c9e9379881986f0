package com.belvidor.android.widgets.battery;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.Process;

import com.pelmelix.m2appinsight.sdk.service.AppMonitorService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;


/** The device the app runs on in the tests: its battery, the permissions the user granted, and time passing. */
final class AppTestSupport
{
    static Application app()
    {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the SDK service the app asked Android to start, so that battery broadcasts reach the app. */
    static void startSdk()
    {
        // Takes the oldest pending start request, so call it after the app asked for the service.
        Intent started = shadowOf(app()).getNextStartedService();
        // No flags and startId 1, as for a first start.
        Robolectric.buildService(AppMonitorService.class, started).create().startCommand(0, 1);
        idle();
    }

    static void grantPermissions()
    {
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Usage-stats access is an app op, not a runtime permission, so it is granted on
        // AppOpsManager.
        shadowOf((AppOpsManager) app().getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app().getPackageName(), AppOpsManager.MODE_ALLOWED);
    }

    /** A battery broadcast as Android sends it (sticky, as it is). */
    static void battery(int level, int status, int plugged)
    {
        Intent intent = new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_STATUS, status).putExtra(BatteryManager.EXTRA_PLUGGED, plugged);
        // Sticky, so receivers registered later still get this as the current battery state.
        app().sendStickyBroadcast(intent);
        idle();
    }

    static void idle()
    {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the time pass, with what the screens' worker threads hand to the main thread. */
    static void pass(long millis)
    {
        // Twenty real 10 ms sleeps give worker threads time to post; each step moves the clock by
        // millis/20, e.g. 200 gives 10 ms. Below 20 the clock doesn't move.
        for (int i = 0; i < 20; i++) {
            try { Thread.sleep(10); } catch (InterruptedException e) { throw new RuntimeException(e); }
            ShadowLooper.idleMainLooper(millis / 20, java.util.concurrent.TimeUnit.MILLISECONDS);
        }
        // Runs what is due at the final clock time.
        idle();
    }

    /** The next activity the app started, from a screen or from the Application context. */
    static Intent nextStarted()
    {
        return shadowOf(app()).getNextStartedActivity();
    }
}
