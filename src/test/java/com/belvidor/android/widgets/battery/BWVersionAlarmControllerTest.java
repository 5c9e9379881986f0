package com.belvidor.android.widgets.battery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;

import com.parse.ParseObject;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.Calendar;

/**
 * The version check: a daily 14:00 alarm set at start and on boot, and an update notification only
 * for a newer stored version.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BWVersionAlarmControllerTest.FreshApp.class)
public class BWVersionAlarmControllerTest
{
    /** The app as Android starts it, less the version-check singleton an earlier test's app left behind. */
    public static class FreshApp extends BatteryWidgetApplication
    {
        /**
         * The body runs after the superclass constructor but before Android calls onCreate, so
         * onCreate finds no singleton and schedules afresh.
         */
        public FreshApp() throws Exception
        {
            Field instance = BWVersionAlarmController.class.getDeclaredField("instance");
            instance.setAccessible(true);
            // A static field, so the target object is null.
            instance.set(null, null);
        }
    }

    @Rule
    public TemporaryFolder parseStore = new TemporaryFolder();

    private Application app;
    private ShadowAlarmManager alarms;

    @Before
    public void setUp()
    {
        // Each test gets a new folder, which the rule deletes afterwards, so saved objects don't
        // carry over.
        System.setProperty("parse.store", parseStore.getRoot().getPath());
        app = RuntimeEnvironment.getApplication();
        alarms = shadowOf((AlarmManager) app.getSystemService(AlarmManager.class));
    }

    @Test
    public void startAndBootSetTheDailyCheckAtTwoPm()
    {
        // The alarm the app set when it started.
        assertDailyAtTwoPm(versionAlarm());
        ((AlarmManager) app.getSystemService(AlarmManager.class)).cancel(versionAlarm().operation);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Broadcasts are delivered on the main looper.
        ShadowLooper.idleMainLooper();
        assertDailyAtTwoPm(versionAlarm());
    }

    @Test
    public void newerVersionGivesTheUpdateNotificationAndAnEqualOneNone() throws Exception
    {
        int installed = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode;
        NotificationManager notifications = app.getSystemService(NotificationManager.class);

        ParseObject version = new ParseObject("CurrentAppVersion");
        // Equal to the installed version: no notification expected.
        version.put("versionCode", installed);
        version.save();
        alarmGoesOff();
        assertNull(shadowOf(notifications).getNotification(78979646));

        // One above the installed version: the update notification expected.
        version.put("versionCode", installed + 1);
        version.save();
        alarmGoesOff();
        Notification update = shadowOf(notifications).getNotification(78979646);
        assertNotNull(update);
        assertEquals("Update available", shadowOf(update).getContentTitle());
        // Tapping the notification opens this app's store page.
        Intent store = shadowOf(update.contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(Uri.parse("market://details?id=" + app.getPackageName()), store.getData());
    }

    private ShadowAlarmManager.ScheduledAlarm versionAlarm()
    {
        // Picks the alarm by its PendingIntent's target class; other alarms are ignored.
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms())
            if (alarm.operation != null && BWVersionAlarmController.class.getName()
                    .equals(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName()))
                return alarm;
        throw new AssertionError("no version-check alarm");
    }

    private void alarmGoesOff() throws Exception
    {
        // Sends the alarm's own PendingIntent instead of waiting for its time.
        versionAlarm().operation.send();
        ShadowLooper.idleMainLooper();
    }

    private static void assertDailyAtTwoPm(ShadowAlarmManager.ScheduledAlarm alarm)
    {
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
        Calendar due = Calendar.getInstance();
        due.setTimeInMillis(alarm.triggerAtTime);
        // Read in the default time zone.
        assertEquals(14, due.get(Calendar.HOUR_OF_DAY));
        assertEquals(0, due.get(Calendar.MINUTE));
        // Next occurrence, never past: at 15:00 the trigger is tomorrow's 14:00, 23 h ahead.
        long ahead = alarm.triggerAtTime - System.currentTimeMillis();
        assertTrue(ahead > 0 && ahead <= AlarmManager.INTERVAL_DAY);
    }
}
