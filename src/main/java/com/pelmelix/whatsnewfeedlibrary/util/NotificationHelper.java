package com.pelmelix.whatsnewfeedlibrary.util;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.pelmelix.surveysystemlibrary.tnssurvey.TNSSurveyAlarmController;
import com.pelmelix.whatsnewfeedlibrary.model.SurveyInvitationItem;

/** The feed's notifications: new items, and the survey invitation at its start date. */
public class NotificationHelper {
    public static final int NEW_ITEMS_NOTIFICATION_ID = 8794632;
    private static final String CHANNEL = "com.pelmelix.whatsnewfeedlibrary.ANDROID";

    /** "N new items", listing their titles; it opens the app. */
    public static void showNewItemsNotification(Context context, int count, String[] titles) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL, "WHATS NEW", NotificationManager.IMPORTANCE_DEFAULT));
        }
        String title = count == 1 ? titles[0] : count + " new items";
        NotificationCompat.InboxStyle style = new NotificationCompat.InboxStyle().setBigContentTitle(title);
        for (String line : titles) {
            style.addLine(line);
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL)
                .setStyle(style)
                .setContentTitle(title)
                .setContentText(String.join(", ", titles))
                .setSmallIcon(context.getApplicationInfo().icon)
                .setAutoCancel(true);
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launch != null) {
            builder.setContentIntent(PendingIntent.getActivity(context, 0, launch, PendingIntent.FLAG_IMMUTABLE));
        }
        manager.notify(NEW_ITEMS_NOTIFICATION_ID, builder.build());
    }

    /** At the invitation's start date the survey check runs, which reminds of the survey. */
    public static void scheduleInvitationAlarm(Context context, SurveyInvitationItem item) {
        Intent intent = new Intent(context, TNSSurveyAlarmController.class)
                .setAction("com.pelmelix.surveysystemlibrary.tnssurvey.SURVEY_CHECK_ACTION")
                .putExtra("id", item.survey.id);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, item.id.hashCode(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC_WAKEUP, item.survey.invitation.startDate.getTime(), pendingIntent);
    }
}
