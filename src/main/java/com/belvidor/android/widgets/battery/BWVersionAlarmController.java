/*
 * Schedules a repeating daily wake-up alarm at 14:00 local time and, when a broadcast arrives,
 * either reschedules it or starts a background Parse query on the "CurrentAppVersion" class. A
 * BOOT_COMPLETED broadcast reschedules the alarm, and any other non-empty action runs the version
 * check. Broadcasts that arrive off the main thread are posted to a handler before being handled.
 * The constructor takes its context from BatteryWidgetApplication.instance, so that must be set
 * before any instance is built, and the first object constructed becomes the shared static
 * instance.
 */
package com.belvidor.android.widgets.battery;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import androidx.core.app.NotificationCompat;

import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.Calendar;

public class BWVersionAlarmController extends BroadcastReceiver {
	private static BWVersionAlarmController instance=null;
	private Handler handler = new Handler();
	
	Context context;
	private NotificationManager notificationManager;
	private AlarmManager alarmManager;
	SharedPreferences preferences;
	private final String firedAlarmPrefKey = "PREF_FIRED_ALARM";

	/**
	 * Serves both as the PendingIntent request code for the alarm and as the id of the update
	 * notification.
	 */
	public final int alarmId = 78979646;

	public static BWVersionAlarmController getInstance()
	{
		if (instance == null)
		{
			try
			{
				instance = new BWVersionAlarmController();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		return instance;
	}
	
	public BWVersionAlarmController()
	{
		context = BatteryWidgetApplication.instance;
		notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		alarmManager = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		preferences = PreferenceManager.getDefaultSharedPreferences(context);

		// The system also builds a new receiver for each delivered broadcast, so only the first
		// construction, whether from getInstance or from the system, is kept as the instance.
		if (instance == null)
			instance = this;
	}
	
	public void scheduleDailyAlarm() {

		PendingIntent alarmIntent = createAlarmIntent();
		// Clears any alarm registered with an equal intent, so calling this again leaves a single
		// schedule.
		alarmManager.cancel(alarmIntent);

		Calendar now = Calendar.getInstance();

		Calendar alarmDueDate = Calendar.getInstance();
		// Sets today's date at 14:00:00, while the milliseconds keep the value read by
		// getInstance.
		alarmDueDate.set(now.get(Calendar.YEAR), now.get(Calendar.MONTH),
				now.get(Calendar.DATE), 14, 0, 0);

		long alarmDueDateInMillis = alarmDueDate.getTimeInMillis();
		long nowInMillis = now.getTimeInMillis();

		// The sum reduces to the due time or the due time plus one day: at 09:00 the alarm is set
		// for 14:00 today, and at 15:30 the due time has passed, so 15:30 + (14:00 + 24h - 15:30)
		// gives 14:00 tomorrow.
		long finalAlarmInMillis = nowInMillis
				+ (alarmDueDateInMillis > nowInMillis ? alarmDueDateInMillis
						- nowInMillis
						: alarmDueDateInMillis
								+ AlarmManager.INTERVAL_DAY
								- nowInMillis);

		alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
				finalAlarmInMillis, AlarmManager.INTERVAL_DAY, alarmIntent);

	}

	/**
	 * Built the same way each time, with the same component, action and request code, so the
	 * cancel in scheduleDailyAlarm matches the alarm set earlier.
	 */
	private PendingIntent createAlarmIntent() {
		Intent intent = new Intent(context, BWVersionAlarmController.class);
		intent.putExtra("ALARM_ID_FLAG", alarmId);
		intent.setAction(VersionCheckAction);
		return PendingIntent.getBroadcast(context,
				alarmId, intent, 0);
	}
	
	static final String VersionCheckAction = "VERSION_CHECK_ACTION";

	final void handleIntent(final Intent intent) {
		// Alarms do not survive a reboot, so boot reschedules the daily alarm, while every other
		// action, including VERSION_CHECK_ACTION, runs the check.
		if (intent.getAction().equals("android.intent.action.BOOT_COMPLETED"))
			scheduleDailyAlarm();
		else
				checkLatestVersion();

	}
	
	public void checkLatestVersion()
	{
		ParseQuery<ParseObject> query = ParseQuery.getQuery("CurrentAppVersion");
		// The query runs off the main thread, and the callback receives this controller to act on
		// the result.
		query.findInBackground(new VersionCheckCallback(this));
	}
	
	final void showUpdateNotification()
	{
		final String MYPACK = context.getPackageName(); 
		Intent storeIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + MYPACK));
		storeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent and refreshes its
		// extras.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, storeIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		Bitmap bm = BitmapFactory.decodeResource(context.getResources(), R.drawable.app_icon);
		
		// update notification that opens the store page when tapped
		NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(
				context)
		.setContentTitle(context.getString(R.string.version_code_update_title))
		.setContentText(context.getString(R.string.version_code_update_message))
		.setSmallIcon(R.drawable.app_icon)
		.setLargeIcon(bm)
		.setAutoCancel(true)
    	.setContentIntent(pendingIntent)
    	.setDefaults(Notification.DEFAULT_ALL);
		
		Notification notification = notificationBuilder.build();
		// Posting under the fixed alarmId replaces any earlier update notification instead of
		// stacking a new one.
		notificationManager.notify(alarmId, notification);
	}
	
	@Override
	public void onReceive(final Context context, final Intent intent) {
		// Null or empty actions are ignored, so handleIntent can call getAction without checking
		// for null.
		if (intent != null && intent.getAction() != null && !intent.getAction().equalsIgnoreCase(""))
		{
			if (Looper.getMainLooper().getThread() == Thread.currentThread())
			{
				handleIntent(intent);
			} else
			{
				this.handler.post(new IntentDispatchTask(this,intent));
			}
		}
	}


}
