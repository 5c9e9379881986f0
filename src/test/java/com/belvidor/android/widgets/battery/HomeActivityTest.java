package com.belvidor.android.widgets.battery;

import static com.belvidor.android.widgets.battery.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.BatteryManager;
import android.provider.Settings;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelmelix.promotions.server.PromotionServer;
import com.pelmelix.utility.PromotionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest
{
    /**
     * setup runs create, start, resume and visible; pass lets the screen's threads finish.
     */
    private static ActivityController<HomeActivity> open()
    {
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        pass(100);
        return home;
    }

    private static String text(HomeActivity home, int id)
    {
        View view = home.findViewById(id);
        // A hidden view reads as empty text, so one check covers both.
        return view.getVisibility() == View.VISIBLE ? ((TextView) view).getText().toString() : "";
    }

    /** The level and the time left follow the battery broadcasts (the SDK's drain and charge rates); full: "fully charged". */
    @Test
    public void showsBatteryLevelAndTimeFollowingBroadcasts()
    {
        grantPermissions();
        // The SDK service runs before the first broadcast, so its rates are measured from here.
        startSdk();
        battery(50, BatteryManager.BATTERY_STATUS_DISCHARGING, 0);
        HomeActivity home = open().get();
        assertEquals(View.VISIBLE, home.findViewById(R.id.battery_holder).getVisibility());
        // Scale 100: level 50 is 50 %.
        assertEquals(50, ((ProgressBar) home.findViewById(R.id.battery_progress_bar)).getProgress());
        assertEquals("remaining", text(home, R.id.time_remaining_subtext_tv));

        // Two readings one hour apart.
        ShadowSystemClock.advanceBy(Duration.ofHours(1));
        battery(48, BatteryManager.BATTERY_STATUS_DISCHARGING, 0);
        pass(100);
        assertEquals(48, ((ProgressBar) home.findViewById(R.id.battery_progress_bar)).getProgress());
        assertTrue(text(home, R.id.time_remaining_tv).startsWith("24h 0")); // 2 %/h (the hour and the screen's opening)

        // Plugged in at the same level: the charge measure starts here.
        battery(48, BatteryManager.BATTERY_STATUS_CHARGING, BatteryManager.BATTERY_PLUGGED_AC);
        // 10 points in 30 minutes.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(30));
        battery(58, BatteryManager.BATTERY_STATUS_CHARGING, BatteryManager.BATTERY_PLUGGED_AC);
        pass(100);
        assertTrue(text(home, R.id.time_remaining_tv).startsWith("2h 0")); // 42 % to go at 20 %/h
        assertEquals("until charged", text(home, R.id.time_remaining_subtext_tv));

        // Full hides the time left.
        battery(100, BatteryManager.BATTERY_STATUS_FULL, BatteryManager.BATTERY_PLUGGED_AC);
        pass(100);
        assertEquals("Fully charged", text(home, R.id.fully_charged_tv));
        assertEquals("", text(home, R.id.time_remaining_tv));
    }

    /** The permission gate, its popup (first time by itself, later by the button), the WRITE_SETTINGS overlay, restart. */
    @Test
    public void permissionGateOpensPopupAndClosesWhenGranted()
    {
        // Not yet visible and no permissions granted: the battery part hidden, the loading state
        // shown.
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).create().start().resume();
        HomeActivity home = controller.get();
        assertEquals(View.GONE, home.findViewById(R.id.battery_holder).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.error_loading).getVisibility());
        controller.visible();
        // 2.6 s of clock pass; the popup opens by itself this first time.
        pass(2600);
        assertEquals(View.VISIBLE, home.findViewById(R.id.error_enable).getVisibility());
        Intent popup = nextStarted();
        assertEquals(FragmentHolderNoActionBarHolder.class.getName(), popup.getComponent().getClassName());
        assertEquals("Permissions Popup", popup.getStringExtra("whichFragment"));
        // Usage-stats access is among the permissions asked.
        assertTrue(popup.getBooleanExtra("PERMISSION_PACKAGE_USAGE_STATS", false));

        // later runs: only the button opens it
        HomeActivity again = open().get();
        pass(2600);
        // No popup opens by itself this time.
        assertNull(nextStarted());
        again.findViewById(R.id.enable_permissions).performClick();
        assertEquals("Permissions Popup", nextStarted().getStringExtra("whichFragment"));

        grantPermissions();
        // Permissions are checked again on resume.
        controller.pause().resume();
        assertEquals(View.VISIBLE, home.findViewById(R.id.battery_holder).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.error_holder).getVisibility());

        // Asked from the Application; the overlay opens with the permission named.
        BatteryWidgetApplication.instance.requestWriteSettings();
        pass(500);
        Intent overlay = nextStarted();
        assertEquals(AcceptPermissionsOverlay.class.getName(), overlay.getComponent().getClassName());
        assertEquals(android.Manifest.permission.WRITE_SETTINGS, overlay.getStringExtra("MESSAGE_HANDLE"));

        // Finishes the screen and starts a new HomeActivity.
        home.onRestartRequired();
        assertTrue(home.isFinishing());
        assertEquals(HomeActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    /** Each shortcut opens its screen, the "new" tags go after first use; the first-run scroll hint, not shown later. */
    @Test
    public void shortcutsOpenTheirScreensAndScrollHintRunsOnce()
    {
        grantPermissions();
        // Makes the roaming settings action resolvable in the package manager.
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(new Intent(Settings.ACTION_DATA_ROAMING_SETTINGS)
                .addCategory(Intent.CATEGORY_DEFAULT), new ResolveInfo());
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).create().start().resume();
        HomeActivity home = controller.get();
        // False until the hint finishes.
        assertFalse(BatteryWidgetApplication.instance.isTosAccepted());
        controller.visible(); // laid out: the 3 s hint plays
        // 3.5 s covers the 3 s hint.
        pass(3500);
        assertTrue("the hint ran, scrolling is unlocked", BatteryWidgetApplication.instance.isTosAccepted());

        String[][] shortcuts = {
                { "displaySettings", Settings.ACTION_DISPLAY_SETTINGS },
                { "batterySettings", Intent.ACTION_POWER_USAGE_SUMMARY },
                { "networkSettings", Settings.ACTION_DATA_ROAMING_SETTINGS },
                { "showDesktop", "com.belvidor.android.widgets.battery.cleaner.Cleaner" },
                { "boost_button", "com.pelmelix.optimizedevicelibrary.system.activity.BoostSystemActivity" },
                { "community_reports_button", "com.pelmelix.apprecs.activity.AppQuestActivity" },
                { "settingsButton", SettingsActivity.class.getName() } };
        for (String[] shortcut : shortcuts) {
            // Ids looked up by name.
            home.findViewById(home.getResources().getIdentifier(shortcut[0], "id", home.getPackageName())).performClick();
            Intent started = nextStarted();
            // Explicit intents are matched by class, system settings by action.
            String target = started.getComponent() != null ? started.getComponent().getClassName() : started.getAction();
            assertEquals(shortcut[0], shortcut[1], target);
        }
        // At least one shortcut finishes the home screen.
        assertTrue(home.isFinishing());
        // "New" tags hidden after first use.
        assertEquals(View.GONE, home.findViewById(R.id.new_tag_boost).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.new_tag_discover).getVisibility());

        HomeActivity later = open().get();
        assertEquals(View.GONE, later.findViewById(R.id.new_tag_boost).getVisibility());
        // On later runs the hint's view is removed from the layout, not just hidden.
        assertNull("hint removed on later runs", later.findViewById(R.id.dialog_box));
    }

    private static Intent awaitStarted()
    {
        // Up to 50 × 100 ms, 5 s of clock; null if nothing started.
        for (int i = 0; i < 50; i++) {
            pass(100);
            Intent started = nextStarted();
            if (started != null)
                return started;
        }
        return null;
    }

    private static String promotion(String id, long expiry, int limit)
    {
        // The fields a promotion is read from: id, title, message, url, expiry in ms and display
        // limit.
        return "{\"id\":\"" + id + "\",\"title\":\"Promo " + id + "\",\"message\":\"Try it\",\"url\":\"https://example.com/"
                + id + "\",\"expiryTime\":" + expiry + ",\"displayLimit\":" + limit + "}";
    }

    /** A promotion from the stand-in shown within its limit, then skipped, an expired one removed; back/outside tap. */
    @Test
    public void promotionsThenWidgetPopupOnLeaving() throws Exception
    {
        PromotionServer server = new PromotionServer(0);
        // The manager fetches from this server for the rest of the test.
        PromotionManager.setApiRoot(server.getApiRoot());
        grantPermissions();
        // 24 h ahead, not expired.
        long tomorrow = System.currentTimeMillis() + 86400000L;
        try {
            // Limit 1: shown once only.
            server.setPromotions("[" + promotion("p1", tomorrow, 1) + "]");
            open();
            Intent shown = awaitStarted();
            assertEquals("Promotion Fragment", shown.getStringExtra("whichFragment"));
            FragmentHolderNoActionBarHolder holder = Robolectric.buildActivity(FragmentHolderNoActionBarHolder.class, shown).setup().get();
            assertEquals("Promo p1", ((TextView) holder.findViewById(R.id.promo_title)).getText().toString());

            open(); // past its limit of 1: skipped
            assertNull(awaitStarted());
            // Removed once its limit is reached.
            assertTrue(PromotionManager.getInstance(app(), null).promotions.isEmpty());

            // Expired one second ago.
            server.setPromotions("[" + promotion("p2", System.currentTimeMillis() - 1000, 5) + "]");
            open(); // expired: removed, not shown
            assertNull(awaitStarted());
            assertTrue(PromotionManager.getInstance(app(), null).promotions.isEmpty());
        } finally {
            // Stopped even when an assertion fails.
            server.stop();
        }

        HomeActivity home = open().get();
        home.findViewById(R.id.background_holder).performClick(); // a tap outside the card
        assertTrue(home.isFinishing());
        Intent popup = nextStarted();
        // Leaving before the widget popup was ever shown opens it.
        assertEquals(WidgetInstallationPopupActivity.class.getName(), popup.getComponent().getClassName());
        // Starting the popup marks it shown, so the next leave doesn't open it.
        Robolectric.buildActivity(WidgetInstallationPopupActivity.class, popup).setup();

        HomeActivity again = open().get();
        again.onBackPressed(); // the popup was shown: the screen just closes
        assertTrue(again.isFinishing());
        // Nothing is started when the popup was already shown.
        assertNull(nextStarted());
    }
}
