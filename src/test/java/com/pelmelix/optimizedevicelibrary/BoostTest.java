package com.pelmelix.optimizedevicelibrary;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.pelmelix.m2appinsight.sdk.M2AppInsightConstants;
import com.pelmelix.m2appinsight.sdk.M2AppInsightInterface;
import com.pelmelix.m2appinsight.sdk.service.AppMonitorService;
import com.pelmelix.m2appinsight.sdk.state.MonitorState;
import com.pelmelix.m2appinsight.sdk.vo.database.AppItem;
import com.pelmelix.optimizedevicelibrary.alarm.AlarmActionHandler;
import com.pelmelix.optimizedevicelibrary.monitor.DeviceInfoObservable;
import com.pelmelix.optimizedevicelibrary.settings.OptimizeSettings;
import com.pelmelix.optimizedevicelibrary.system.activity.AllSystemsNoActionBarActivity;
import com.pelmelix.optimizedevicelibrary.system.activity.BoostSystemActivity;
import com.pelmelix.optimizedevicelibrary.system.controller.BoostController;
import com.pelmelix.optimizedevicelibrary.system.intent.BoostIntents;
import com.pelmelix.optimizedevicelibrary.system.intents.IntentFactory;
import com.pelmelix.resources.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

/** The boost's jobs, driven through BoostSystemActivity's screens as a user taps them. */
@RunWith(RobolectricTestRunner.class)
public class BoostTest
{
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void newProcess() throws Exception
    {
        // the library's singletons live as long as the process: each test is a new one
        for (Class<?> c : new Class<?>[]{OptimizeSettings.class, BoostController.class, AlarmActionHandler.class}) {
            // Nulling the static instance makes the next getInstance build a fresh one. A renamed
            // field fails here with NoSuchFieldException.
            java.lang.reflect.Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        // The SDK's background list is static too. Clearing it stops one test's apps from leaking
        // into the next.
        MonitorState.getInstance().backgroundApps.clear();
        // The white list is keyed by these uids as strings: "10081" is Mail and "10083" is Music.
        install("com.example.mail", 10081, "Mail");
        install("com.example.game", 10082, "Game");
        install("com.example.music", 10083, "Music");
        // the SDK that the app's start asked Android for takes in the installed apps
        Intent started = shadowOf(app).getNextStartedService();
        Robolectric.buildService(AppMonitorService.class, started).create().startCommand(0, 1);
        // This runs the work the SDK posted to the main looper, so its app list is filled before
        // any test asks for it.
        idle(0);
    }

    private void install(String packageName, int uid, String label)
    {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.uid = uid;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /** The apps named run in the background, as the SDK saw them in its last cycle. */
    private static void runningInBackground(String... packageNames)
    {
        // The list is cleared first, so exactly the packages named count as in the background. A
        // package the SDK doesn't know is silently left out.
        MonitorState.getInstance().backgroundApps.clear();
        for (AppItem a : M2AppInsightInterface.getAllApplications(M2AppInsightConstants.SORT_BY_ALPHABETICAL)) {
            for (String p : packageNames) {
                if (a.package_name.equals(p)) MonitorState.getInstance().backgroundApps.add(a);
            }
        }
    }

    private static void idle(long ms)
    {
        // Robolectric's paused main looper runs only posted work due within the given time.
        // idle(0) runs just what is due now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private BoostSystemActivity open(Intent intent)
    {
        return Robolectric.buildActivity(BoostSystemActivity.class, intent).setup().get();
    }

    private BoostSystemActivity open(String screen)
    {
        return open(IntentFactory.createBoostSystemIntent(app, screen, null));
    }

    /** Opens the screen that the last screen started. */
    private BoostSystemActivity next(BoostSystemActivity from, String screen)
    {
        // Each started intent is taken once. If the screen started nothing, this is null and the
        // next line throws.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen, intent.getStringExtra("whichFragment"));
        return open(intent);
    }

    private static String text(BoostSystemActivity a, int id)
    {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private String lastStopped()
    {
        // Robolectric's ActivityManager shadow keeps only the last package passed to
        // killBackgroundProcesses.
        return shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).getBackgroundPackage();
    }

    private static void tapRow(BoostSystemActivity a, String label)
    {
        ListView list = (ListView) a.findViewById(R.id.app_list);
        // A ListView builds no children until laid out. populateItems creates them so getChildAt
        // has a row to click.
        shadowOf(list).populateItems();
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemAtPosition(i).toString().equals(label)) {
                list.performItemClick(list.getChildAt(i), i, i);
                return;
            }
        }
        // This is reached only when no row's text equals the label exactly.
        fail(label + " not listed");
    }

    /** The home screen's way in; the boost stops the background apps, white list aside, then the summary. */
    @Test
    public void boostFromTheHomeScreenStopsBackgroundAppsThenSummary()
    {
        // Music is on the white list, so of the two background apps only Mail gets stopped.
        M2AppInsightInterface.setExcluded("10083", 1);
        runningInBackground("com.example.mail", "com.example.music");
        final ArrayList<Object> seen = new ArrayList<>();
        DeviceInfoObservable.getInstance(app).addObserver(new Observer()
        {
            @Override
            public void update(Observable o, Object data)
            {
                seen.add(data);
            }
        });

        Intent boostIntent = BoostIntents.createBoostIntent(app);
        // These are static settings read when the activity starts, so they must be set before
        // opening it.
        BoostSystemActivity.setLaunchSource(2);
        BoostSystemActivity.setAutoBoost(false);
        BoostSystemActivity boost = open(boostIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));

        assertNotNull(boost.getSupportFragmentManager().findFragmentByTag("Boost Device"));
        // One app is stopped: 2 in the background minus 1 on the white list.
        assertEquals("Stopping 1 background apps…", text(boost, R.id.boost_status));
        assertEquals("com.example.mail", lastStopped());
        assertTrue(OptimizeSettings.getInstance(app).boostStarted);

        // 4 × 400 = 1600 ms of posted work carries the boost to completion and the start of the
        // summary.
        idle(4 * 400);
        assertTrue(OptimizeSettings.getInstance(app).boostCompleted);
        assertEquals(1011, seen.get(0));
        BoostSystemActivity summary = next(boost, "Boost Summary");
        // Another 500 ms lets the boost screen finish itself after starting the summary.
        idle(500);
        assertTrue(boost.isFinishing());
        assertEquals("1 apps left on", text(summary, R.id.apps_on_count));

        // Once a boost has completed, the same intent opens the summary without animation instead
        // of boosting again.
        BoostSystemActivity again = open(BoostIntents.createBoostIntent(app));
        assertNotNull("a boost has run", again.getSupportFragmentManager().findFragmentByTag("Boost Summary No Animation"));
        assertEquals("1 apps left on", text(again, R.id.apps_on_count));
    }

    /** Once the summary is left, the home screen's Boost boosts again, and the summary counts the apps anew. */
    @Test
    public void boostAgainOnceTheSummaryIsLeft()
    {
        M2AppInsightInterface.setExcluded("10083", 1);
        runningInBackground("com.example.game", "com.example.music");
        BoostSystemActivity boost = open(BoostIntents.createBoostIntent(app));
        idle(4 * 400);
        // Leaving the summary through pause and stop is what lets the next boost intent boost
        // again rather than reshow the summary.
        Robolectric.buildActivity(BoostSystemActivity.class, shadowOf(boost).getNextStartedActivity()).setup().pause().stop(); // left with Home
        // Neither Mail nor Game is white-listed, so both are stopped and the summary expects 0
        // left on.
        runningInBackground("com.example.mail", "com.example.game");
        boost = open(BoostIntents.createBoostIntent(app));
        assertEquals("Stopping 2 background apps…", text(boost, R.id.boost_status));
        assertEquals("com.example.mail", lastStopped());
        idle(4 * 400);
        assertEquals("0 apps left on", text(next(boost, "Boost Summary"), R.id.apps_on_count));
    }

    /** The auto boost's alarm among those scheduled (the SDK sets its own too). */
    private static ShadowAlarmManager.ScheduledAlarm boostAlarm(ShadowAlarmManager alarms)
    {
        // The SDK schedules alarms of its own, so the boost's alarm is found by its action.
        // Returns null when none is set.
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if (AlarmActionHandler.ACTION_AUTO_BOOST.equals(shadowOf(alarm.operation).getSavedIntent().getAction())) return alarm;
        }
        return null;
    }

    /** Auto-optimize, the list, an alarm's auto boost; the alarm, fired, boosts again and is set for the next day. */
    @Test
    public void autoOptimizeSetsAnAlarmThatBoostsAgainWhenItFires()
    {
        runningInBackground("com.example.mail");
        BoostSystemActivity summary = open("Boost Summary No Animation");
        summary.findViewById(R.id.auto_optimize_button).performClick();
        BoostSystemActivity list = next(summary, "List Auto Boost");
        tapRow(list, "New auto boost");
        BoostSystemActivity autoBoost = next(list, "Auto Boost");
        CheckBox on = (CheckBox) autoBoost.findViewById(R.id.alarm_switch);
        assertFalse("a new alarm is off until it is set", on.isChecked());
        // Checking the switch runs a boost at once. Mail is the only background app, so it is the
        // one stopped.
        on.performClick();
        assertEquals("com.example.mail", lastStopped());
        assertEquals("1 apps stopped", text(autoBoost, R.id.stopped_count));

        autoBoost.findViewById(R.id.info_button).performClick();
        BoostSystemActivity info = next(autoBoost, "Alarm Info");
        info.findViewById(R.id.auto_boost_list_button).performClick();
        // Each next() takes the started intent, so the save below reads only its own.
        next(info, "List Auto Boost");

        autoBoost.findViewById(R.id.save_button).performClick();
        next(autoBoost, "Boost Device Complete");
        AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager alarms = shadowOf(alarmManager);
        ShadowAlarmManager.ScheduledAlarm alarm = boostAlarm(alarms);
        assertNotNull(alarm);
        ListView listed = (ListView) open("List Auto Boost").findViewById(R.id.app_list);
        // The saved alarm is listed first and marked on. The "New auto boost" row moves after it.
        assertTrue(listed.getItemAtPosition(0).toString().endsWith("  on"));
        assertEquals("New auto boost", listed.getItemAtPosition(1));

        // Game, not Mail, is now in the background, so stopping Game proves the fired alarm
        // boosted anew.
        runningInBackground("com.example.game");
        alarms.fireAlarm(alarm);
        idle(0);
        assertEquals("the alarm boosted again", "com.example.game", lastStopped());
        ShadowAlarmManager.ScheduledAlarm nextTime = boostAlarm(alarms);
        assertNotNull("set again", nextTime);
        // The alarm is re-armed for a later time. An alarm left at its fired time fails this.
        assertTrue(nextTime.triggerAtTime > System.currentTimeMillis());
    }

    /** The white list, an app's details, add and remove; the next boost follows the list. */
    @Test
    public void whiteListFromAnAppsDetailsIsFollowedByTheNextBoost()
    {
        BoostSystemActivity whiteList = open("White List");
        tapRow(whiteList, "Mail");
        BoostSystemActivity details = next(whiteList, "App Details Popup");
        assertEquals("Mail", text(details, R.id.app_label));
        // The button leading to the white list is hidden when the details were opened from the
        // white list itself.
        assertEquals(View.GONE, details.findViewById(R.id.open_white_list).getVisibility());
        details.findViewById(R.id.white_list_button).performClick();
        assertEquals("On the white list: the boost leaves it on.", text(details, R.id.white_list_status));
        // The excluded flag is keyed by uid string: 1 means on the list, 0 means off it.
        assertEquals(1, M2AppInsightInterface.getExcluded("10081"));

        whiteList = open("White List");
        // A white-listed app's row carries the suffix, so the plain label no longer matches it.
        tapRow(whiteList, "Mail (white list)");
        details = next(whiteList, "App Details Popup");
        details.findViewById(R.id.white_list_button).performClick();
        assertEquals(0, M2AppInsightInterface.getExcluded("10081"));
        // The third tap puts Mail back on the list for the boost below.
        details.findViewById(R.id.white_list_button).performClick();

        runningInBackground("com.example.mail", "com.example.game");
        open("Boost Device");
        // Mail is on the white list, so only Game is stopped.
        assertEquals("com.example.game", lastStopped());
        // This name is fully qualified because the bare AppItem is the SDK's class imported above.
        ArrayList<com.pelmelix.optimizedevicelibrary.model.AppItem> apps = AlarmActionHandler.getInstance(app).getAppList();
        assertEquals(2, apps.size());
        for (com.pelmelix.optimizedevicelibrary.model.AppItem a : apps) {
            // The white-listed app is the only one marked enabled.
            assertEquals(a.packageName, a.packageName.equals("com.example.mail"), a.enabled);
        }

        details = open(IntentFactory.createBoostSystemIntent(app, "App Details Popup", null));
        details.findViewById(R.id.open_white_list).performClick();
        next(details, "White List");
    }

    /** Apps turned back on, the feedback e-mail, the tutorial's three options, the permission callbacks. */
    @Test
    public void turnBackOnFeedbackTutorialAndPermissions()
    {
        runningInBackground("com.example.mail", "com.example.game");
        open("Boost Device");
        BoostSystemActivity complete = open("Boost Device Complete");
        // The two counted here are the apps stopped by the boost just before.
        assertEquals("2 apps stopped", text(complete, R.id.stopped_count));
        complete.findViewById(R.id.feedback_button).performClick();
        // The feedback button starts a chooser. The mail itself is the chooser's EXTRA_INTENT.
        Intent email = shadowOf(complete).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertArrayEquals(new String[]{"feedback@mail.example"}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Battery Widget Feedback", email.getStringExtra(Intent.EXTRA_SUBJECT));

        complete.findViewById(R.id.turn_back_on_button).performClick();
        BoostSystemActivity backOn = next(complete, "Apps Turn Back On");
        // Tapping Mail turns it back on: it leaves the list, and one app is counted on.
        tapRow(backOn, "Mail");
        assertEquals(1, ((ListView) backOn.findViewById(R.id.app_list)).getCount());
        assertEquals(1, BoostController.getInstance(app).countAppsOn());

        BoostSystemActivity tutorial = open("Optimize Tutorial");
        // The option opens the system details page of Game, the app still stopped. The force-stop
        // overlay follows 400 ms later.
        tutorial.findViewById(R.id.option_button).performClick();
        Intent page = shadowOf(tutorial).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, page.getAction());
        assertEquals("package:com.example.game", page.getDataString());
        idle(400);
        assertEquals("FORCE_STOP_OVERLAY", shadowOf(tutorial).getNextStartedActivity().getStringExtra("MESSAGE_HANDLE"));
        tutorial.findViewById(R.id.alternate_button).performClick();
        next(tutorial, "List Auto Boost");
        tutorial = open("Optimize Tutorial");
        tutorial.findViewById(R.id.dismiss_button).performClick();
        assertTrue(tutorial.isFinishing());

        // With usage access ignored, the summary shows its permission button.
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE))
                .setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_IGNORED);
        BoostSystemActivity summary = open("Boost Summary No Animation");
        assertEquals(View.VISIBLE, summary.findViewById(R.id.permission_button).getVisibility());
        summary.findViewById(R.id.permission_button).performClick();
        Intent popup = shadowOf(summary).getNextStartedActivity();
        assertEquals(AllSystemsNoActionBarActivity.class.getName(), popup.getComponent().getClassName());
        assertEquals("Permissions Popup", popup.getStringExtra("whichFragment"));
        assertTrue(popup.getBooleanExtra("PERMISSION_PACKAGE_USAGE_STATS", false));
        // The method is called directly. 400 ms later it starts the overlay for the write-settings
        // permission.
        summary.showPermissionDelayed();
        idle(400);
        assertEquals(Manifest.permission.WRITE_SETTINGS, shadowOf(summary).getNextStartedActivity().getStringExtra("MESSAGE_HANDLE"));
    }
}
