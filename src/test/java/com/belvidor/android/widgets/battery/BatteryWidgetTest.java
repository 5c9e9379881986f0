package com.belvidor.android.widgets.battery;

import static com.belvidor.android.widgets.battery.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Intent;
import android.os.BatteryManager;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.pelmelix.widgetbuilderutility.service.WidgetClickHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * The home-screen widget: level, colour, taps and the on-screen flag.
 */
@RunWith(RobolectricTestRunner.class)
public class BatteryWidgetTest
{
    /** Runs the service Android was asked to start last, as Android would. */
    private static void runStartedService(Class<? extends android.app.Service> type)
    {
        // Drops pending start requests of other types up to the first one of this type.
        Intent started = shadowOf(app()).getNextStartedService();
        while (started != null && !started.getComponent().getClassName().equals(type.getName()))
            started = shadowOf(app()).getNextStartedService();
        // Fails when no service of this type was started.
        assertNotNull(type.getSimpleName() + " started", started);
        Robolectric.buildService(type, started).create().startCommand(0, 1);
        // Lets the handler's work reach the main thread.
        pass(300);
    }

    /** The widget on the home screen shows the level in the chosen colour; its parts open their screens. */
    @Test
    public void widgetShowsLevelAndTapsOpenScreens()
    {
        battery(65, BatteryManager.BATTERY_STATUS_DISCHARGING, 0);
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app()));
        AppWidgetProviderInfo info = new AppWidgetProviderInfo();
        info.provider = new ComponentName(app(), BatteryWidget.class);
        int id = widgets.createWidget(BatteryWidget.class, R.layout.battery_widget); // the launcher adds it
        // Gives the widget id its provider, as the launcher's binding would.
        widgets.putWidgetInfo(id, info);
        app().sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setPackage(app().getPackageName())
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] { id })); // then updates it: onUpdate
        idle();
        // onUpdate records that a widget is on screen.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app()).getBoolean("widgetOnScreen", false));
        View widget = widgets.getViewFor(id);
        TextView level = widget.findViewById(R.id.widget_battery_level);
        assertEquals("65%", level.getText().toString());
        // White text by default.
        assertEquals(0xFFFFFFFF, level.getCurrentTextColor());
        // No permissions granted in this test, so the permissions part shows.
        assertEquals(View.VISIBLE, widget.findViewById(R.id.widget_permissions).getVisibility());

        // the font picker's choice and a new level, redrawn through the update action
        BatteryWidgetApplication.instance.setWhiteEnabled(false);
        battery(64, BatteryManager.BATTERY_STATUS_DISCHARGING, 0);
        app().sendBroadcast(new Intent(BatteryWidget.UPDATE_ACTION).setPackage(app().getPackageName()));
        idle(); // redrawn in the receiver: Android 8+ starts no service for an app in the background
        assertFalse(shadowOf(app()).getAllStartedServices().toString().contains("UpdateService"));
        level = widgets.getViewFor(id).findViewById(R.id.widget_battery_level);
        assertEquals("64%", level.getText().toString());
        // Black once white is turned off.
        assertEquals(0xFF000000, level.getCurrentTextColor());

        // Each part's id name with the screen its tap must open.
        String[][] taps = { { "widget_battery_level", HomeActivity.class.getName() },
                { "widget_running_apps", "com.pelmelix.optimizedevicelibrary.system.activity.BoostSystemActivity" },
                { "widget_permissions", HomeActivity.class.getName() } };
        Intent opened = null;
        for (String[] tap : taps) {
            widgets.getViewFor(id).findViewById(app().getResources().getIdentifier(tap[0], "id", app().getPackageName())).performClick();
            // The click only starts the handler; running it starts the screen.
            runStartedService(WidgetClickHandler.class);
            opened = nextStarted();
            // The part's name is the failure message.
            assertEquals(tap[0], tap[1], opened.getComponent().getClassName());
        }
        // opened holds the last tap's intent, the permissions part.
        assertTrue("the home screen opens its permissions popup", opened.getBooleanExtra(HomeActivity.openPermissionsExtra, false));

        // Android sends DISABLED when the last instance is removed; the flag must be cleared then.
        new BatteryWidget().onReceive(app(), new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED)); // the last one removed
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app()).getBoolean("widgetOnScreen", true));
    }

    private static long holderThreads()
    {
        // Counted by name, so threads of that name left from earlier tests count in the baseline.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().equals("FragmentNoActionbarHolderThread")).count();
    }

    /** The popup host closes on a fragment name it doesn't know; its worker thread ends with it. */
    @Test
    public void fragmentHolderClosesOnUnknownFragment() throws InterruptedException
    {
        // Baseline taken before the holder starts.
        long threads = holderThreads();
        Intent intent = ActivityIntents.createFragmentIntent(app(), "No Such Fragment", null);
        ActivityController<FragmentHolderNoActionBarHolder> holder = Robolectric.buildActivity(FragmentHolderNoActionBarHolder.class, intent).setup();
        assertTrue(holder.get().isFinishing());
        holder.destroy();
        // Waits up to 1 s for the worker thread to end by itself.
        for (int i = 0; i < 100 && holderThreads() > threads; i++)
            Thread.sleep(10);
        assertEquals(threads, holderThreads());
    }
}
