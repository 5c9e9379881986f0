package com.pelmelix.optimizedevicelibrary.system.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;


import com.belvidor.android.widgets.battery.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AllSystemsNoActionBarActivityTest
{
    private final Context app = RuntimeEnvironment.getApplication();

    private ActivityController<AllSystemsNoActionBarActivity> start(String tag, String... asked)
    {
        // Each permission to ask for is a boolean extra set to true. Any key left out hides its
        // row.
        Intent intent = new Intent(app, AllSystemsNoActionBarActivity.class).putExtra("whichFragment", tag);
        for (String key : asked) {
            intent.putExtra(key, true);
        }
        return Robolectric.buildActivity(AllSystemsNoActionBarActivity.class, intent).setup();
    }

    private static List<String> events()
    {
        List<String> events = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("EventTracker")) {
            events.add(item.msg);
        }
        return events;
    }

    /** Taps a row's button and answers Android's permission dialog. */
    private static void answer(AllSystemsNoActionBarActivity activity, int button, int code, boolean grant)
    {
        activity.findViewById(button).performClick();
        // This fails if the click requested nothing. The request code ties each request to its
        // row.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(code, request.requestCode);
        if (grant) {
            // Granting in the shadow as well keeps later permission checks in line with the
            // dialog's answer.
            shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        }
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        Intent dialog = shadowOf(activity).getNextStartedActivity();
        // The answer arrives the way the platform's permission dialog returns it: an activity
        // result carrying the names and results extras.
        shadowOf(activity).receiveResult(dialog, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", request.requestedPermissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
    }

    @Test
    public void permissionsPopupAsksEachPermissionAndUsageAccessThroughItsSettingsPage()
    {
        AppOpsManager appOps = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
        // MODE_ERRORED counts as usage access not given, so its row is shown.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(),
                AppOpsManager.MODE_ERRORED);
        ActivityController<AllSystemsNoActionBarActivity> controller = start("Permissions Popup",
                "PERMISSION_ACCESS_LOCATION", "PERMISSION_READ_PHONE_STATE", "PERMISSION_READ_EXTERNAL_STORAGE",
                "PERMISSION_PACKAGE_USAGE_STATS");
        AllSystemsNoActionBarActivity activity = controller.get();
        TextView location = activity.findViewById(R.id.location_allow);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.usage_stats_holder).getVisibility());

        answer(activity, R.id.location_allow, 87634, false);
        // A denial leaves the button able to ask again.
        assertEquals("Allow", location.getText().toString());
        answer(activity, R.id.location_allow, 87634, true);
        assertEquals("Allowed", location.getText().toString());
        // Once granted, the row's button is disabled.
        assertFalse(location.isEnabled());
        answer(activity, R.id.phone_state_allow, 12341, true);
        answer(activity, R.id.storage_allow, 65345, false);
        List<String> events = events();
        assertTrue(events.containsAll(List.of("event: MLocationAccessDeny", "event: MLocationAccessAllow",
                "event: MPhoneStateAllow", "event: MExternalStorageDeny")));
        // The single phone-state grant is expected to log its event twice, and the storage denial
        // once.
        assertEquals(2, events.stream().filter("event: MPhoneStateAllow"::equals).count());
        assertEquals(1, events.stream().filter("event: MExternalStorageDeny"::equals).count());
        answer(activity, R.id.storage_allow, 65345, true);
        // All three runtime permissions are granted, but usage access is still errored, so the
        // popup stays open.
        assertFalse(activity.isFinishing());

        // usage access: its settings page, then 400 ms later the overlay explaining it on top
        activity.findViewById(R.id.usage_stats_allow).performClick();
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        Intent overlay = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingsOverlay.class.getName(), overlay.getComponent().getClassName());
        assertEquals(AppOpsManager.OPSTR_GET_USAGE_STATS, overlay.getStringExtra("MESSAGE_HANDLE"));

        // back from the settings page with access given: everything asked is granted, the popup closes
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(),
                AppOpsManager.MODE_ALLOWED);
        // Coming back from the settings page through pause and resume is when the popup checks
        // usage access again.
        controller.pause().resume();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void popupShowsOnlyWhatIsAskedAndUnknownScreensClose()
    {
        AllSystemsNoActionBarActivity activity = start("Permissions Popup", "PERMISSION_READ_PHONE_STATE").get();
        assertEquals(View.GONE, activity.findViewById(R.id.location_holder).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.phone_state_holder).getVisibility());
        activity.findViewById(R.id.permissions_close).performClick();
        assertTrue(activity.isFinishing());

        // A tag no screen answers to closes the activity at once, as does an intent with no tag at
        // all.
        assertTrue(start("No Such Popup").get().isFinishing());
        assertTrue(Robolectric.buildActivity(AllSystemsNoActionBarActivity.class).setup().get().isFinishing());
    }
}
