package com.belvidor.android.widgets.battery;

import static com.belvidor.android.widgets.battery.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.BatteryManager;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.pelmelix.m2appinsight.sdk.M2AppInsight;
import com.pelmelix.m2appinsight.sdk.M2AppInsightInterface;
import com.pelmelix.m2appinsight.sdk.database.Database;
import com.pelmelix.m2appinsight.server.DataServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Settings and the screens it opens: pickers, links, debug info, the widget popup and the
 * permission overlay.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest
{
    private static void click(Activity activity, int id)
    {
        activity.findViewById(id).performClick();
    }

    /**
     * Checks that the next started intent targets the given type and builds that screen from the
     * same intent, so its extras carry over.
     */
    private static <T extends Activity> T follow(Class<T> type)
    {
        Intent started = nextStarted();
        assertEquals(type.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(type, started).setup().get();
    }

    /**
     * Resolves the theme's primary background attribute to a colour resource id, or 0 when the
     * theme has none.
     */
    private static int primaryColour(Activity activity)
    {
        TypedArray ta = activity.getTheme().obtainStyledAttributes(new int[] { R.attr.background_color_primary });
        int colour = ta.getResourceId(0, 0);
        ta.recycle();
        return colour;
    }

    /** Theme, notification, alerts, the two pickers redrawing the widget, links, debug info, forced upload. */
    @Test
    public void settingsJobs() throws Exception
    {
        startSdk();
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        pass(1200);
        SettingsActivity settings = controller.get();
        assertEquals(R.color.green_dark, primaryColour(settings));
        click(settings, R.id.color_option_blue);
        assertEquals(1, BatteryWidgetApplication.instance.getSavedTheme());
        idle();
        // Read again from the controller after idling, since the new theme shows on the recreated
        // instance.
        settings = controller.get();
        assertEquals("recreated in the blue theme", R.color.blue_dark, primaryColour(settings));

        NotificationManager notifications = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // Turning it on posts one notification; turning it off removes it.
        click(settings, R.id.notifcation_toggle);
        assertTrue(BatteryWidgetApplication.instance.isNotificationEnabled());
        assertEquals(1, shadowOf(notifications).size());
        click(settings, R.id.notifcation_toggle);
        assertEquals(0, shadowOf(notifications).size());

        click(settings, R.id.battery_temp_notification_checkbox);
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app()).getBoolean("BATTERY_TEMP_SPIKE_NOTIFICATION", false));

        click(settings, R.id.font_color_layout);
        FontPickerActivity fonts = follow(FontPickerActivity.class);
        click(fonts, R.id.black_layout);
        assertFalse(BatteryWidgetApplication.instance.isWhiteEnabled());
        // A font change starts UpdateService so the widget is redrawn.
        assertEquals(BatteryWidget.UpdateService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
        // Bringing Settings back to the front refreshes the font label.
        controller.pause().resume();
        assertEquals("Widget font colour: Black", ((TextView) settings.findViewById(R.id.font_text_view)).getText().toString());

        click(settings, R.id.language_holder);
        LanguagePickerActivity languages = follow(LanguagePickerActivity.class);
        click(languages, R.id.chinese_traditional_layout);
        assertEquals("zh_TW", BatteryWidgetApplication.instance.getLangCode());
        // Two picks in one visit: only the last one is kept.
        click(languages, R.id.german_layout);
        assertEquals("de", BatteryWidgetApplication.instance.getLangCode());
        assertEquals(BatteryWidget.UpdateService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
        // Resuming after a language change finishes Settings and starts it again.
        controller.pause().resume();
        assertTrue("restarts in the new language", settings.isFinishing());
        assertEquals(SettingsActivity.class.getName(), nextStarted().getComponent().getClassName());

        click(settings, R.id.rate_layout);
        assertEquals("market://details?id=" + app().getPackageName(), nextStarted().getDataString());
        click(settings, R.id.terms_of_service_holder);
        assertEquals(settings.getString(R.string.terms_of_service_url), nextStarted().getDataString());
        click(settings, R.id.feedback_layout);
        assertEquals(Intent.ACTION_CHOOSER, nextStarted().getAction());

        // Six taps on the company name show the user id details and send LOG_ACTION.
        for (int i = 0; i < 6; i++)
            click(settings, R.id.company_name);
        assertEquals(View.VISIBLE, settings.findViewById(R.id.user_id_details).getVisibility());
        assertTrue(((TextView) settings.findViewById(R.id.device_uuid_label)).getText().length() > 0);
        assertEquals(BatteryWidgetApplication.LOG_ACTION, shadowOf(app()).getBroadcastIntents().get(0).getAction());

        // seven quick taps send the SDK's data to its server
        DataServer server = new DataServer(0);
        M2AppInsight.setApiRoot(server.getApiRoot());
        try {
            ContentValues row = new ContentValues();
            // A log for the first stored app, one second old, so there is something to upload.
            row.put("application_id", M2AppInsightInterface.getAllApplications("name").get(0).id);
            row.put("date", System.currentTimeMillis() - 1000);
            Database.getInstance().insertLog(row);
            // Seven ACTION_DOWN events in a row; each is stamped with the current uptime.
            for (int i = 0; i < 7; i++) {
                long now = SystemClock.uptimeMillis();
                settings.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
            }
            // The upload runs off this thread: wait up to 100 × 50 ms = 5 s for it.
            for (int i = 0; i < 100 && server.getAcceptedLogs().isEmpty(); i++)
                Thread.sleep(50);
            assertEquals(1, server.getAcceptedLogs().size());
        } finally {
            // Stopped in finally, so the server does not outlive a failed assertion.
            server.stop();
        }
    }

    /**
     * Reads the home screen's remaining-time subtext after letting 100 pass.
     */
    private static String remaining(HomeActivity home)
    {
        pass(100);
        return ((TextView) home.findViewById(R.id.time_remaining_subtext_tv)).getText().toString();
    }

    /** The language picked in Settings is the app's: Settings and the home screen read it, also after a start. */
    @Test
    public void pickedLanguageIsTheWholeAppsAlsoAfterAStart()
    {
        grantPermissions();
        startSdk();
        battery(65, BatteryManager.BATTERY_STATUS_DISCHARGING, 0);
        // Picks and texts pair by index: German, then English.
        int[] picks = { R.id.german_layout, R.id.english_layout };
        String[] texts = { "verbleibend", "remaining" };
        for (int i = 0; i < picks.length; i++) {
            ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
            click(controller.get(), R.id.language_holder);
            click(follow(LanguagePickerActivity.class), picks[i]);
            controller.pause().resume();
            // Settings restarts itself after the language change; the restarted instance is the
            // one checked.
            SettingsActivity settings = follow(SettingsActivity.class);
            assertEquals(texts[i], settings.getString(R.string.battery_remaining));
            click(settings, R.id.x_button);
            assertEquals(texts[i], remaining(follow(HomeActivity.class)));
            RuntimeEnvironment.setQualifiers("en-rUS"); // the app started again, on the device's language
            ((BatteryWidgetApplication) app()).onCreate();
            assertEquals(texts[i], remaining(Robolectric.buildActivity(HomeActivity.class).setup().get()));
        }
    }

    /** The widget-install popup's learn-how and back; the permission overlay for each message, and with none. */
    @Test
    public void widgetPopupAndPermissionOverlay()
    {
        WidgetInstallationPopupActivity popup = Robolectric.buildActivity(WidgetInstallationPopupActivity.class).setup().get();
        // Opening the popup already records that it was shown.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app()).getBoolean(BatteryWidgetApplication.HAS_SHOWN_WIDGET_POPUP, false));
        click(popup, R.id.learn_how_button);
        assertEquals(View.VISIBLE, popup.findViewById(R.id.widget_instructions_layout).getVisibility());
        // The first back returns from the instructions to the tip; only the second back finishes.
        popup.onBackPressed();
        assertEquals(View.VISIBLE, popup.findViewById(R.id.tip_layout).getVisibility());
        assertFalse(popup.isFinishing());
        popup.onBackPressed();
        assertTrue(popup.isFinishing());

        // Each permission with the name of the string resource its overlay should show.
        String[][] messages = {
                { Manifest.permission.ACCESS_FINE_LOCATION, "standard_permission_overlay" },
                { Manifest.permission.WRITE_SETTINGS, "write_settings_overlay" },
                { AppOpsManager.OPSTR_GET_USAGE_STATS, "package_usage_stats_overlay" } };
        for (String[] message : messages) {
            Intent intent = new Intent(app(), AcceptPermissionsOverlay.class).putExtra("MESSAGE_HANDLE", message[0]);
            AcceptPermissionsOverlay overlay = Robolectric.buildActivity(AcceptPermissionsOverlay.class, intent).setup().get();
            // getIdentifier gives 0 for an unknown name, and getString then throws, failing the
            // test.
            int text = app().getResources().getIdentifier(message[1], "string", app().getPackageName());
            assertEquals(app().getString(text), ((TextView) overlay.findViewById(R.id.message)).getText().toString());
            click(overlay, R.id.ok);
            assertTrue(overlay.isFinishing());
        }
        // Without a MESSAGE_HANDLE the overlay finishes at once.
        assertTrue(Robolectric.buildActivity(AcceptPermissionsOverlay.class).setup().get().isFinishing());
    }
}
