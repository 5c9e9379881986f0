package com.pelmelix.metricreportslibrary.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.pelmelix.metricreportslibrary.service.datatransmit.GetCrowdSourceData;

/** Sets the alarm that starts the crowd-source stats fetch (GetCrowdSourceData). */
public class AlarmScheduler
{
	private static AlarmScheduler instance;

	public static synchronized AlarmScheduler getInstance()
	{
		if (instance == null)
			instance = new AlarmScheduler();
		return instance;
	}

	/** Starts GetCrowdSourceData at the time (ms since the epoch), in place of the run set before. */
	public void scheduleAlarm(Context context, long triggerAtMillis)
	{
		PendingIntent operation = PendingIntent.getService(context, 0, new Intent(context, GetCrowdSourceData.class),
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).set(AlarmManager.RTC, triggerAtMillis, operation);
	}
}
