/*
 * Schedules a wake-up alarm at 14:00 that repeats every two days while a survey is due, and on
 * each alarm posts a notification that opens TNSSurveyActivity. The same class receives that
 * alarm: onReceive hands the intent to handleIntent on the main thread. After a boot broadcast,
 * handleIntent only calls SurveyManager.saveState; for any other action, it posts the notification
 * and marks the survey notified if the survey is still due. Each constructor call sets up its own
 * managers, and the first instance made becomes the shared one returned by getInstance.
 */
package com.belvidor.android.widgets.battery.tnssurvey;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import androidx.core.app.NotificationCompat;

import com.belvidor.android.widgets.battery.BatteryWidgetApplication;
import com.belvidor.android.widgets.battery.R;

import java.util.Calendar;

public class TNSSurveyAlarmController extends BroadcastReceiver
{
    /**
     * Shared controller, set by the first constructor call, whether that call comes from
     * getInstance or from any other creation.
     */
    private static TNSSurveyAlarmController instance = null;
    private NotificationManager notificationManager;
    private AlarmManager alarmManager;
    private Context context;
    private Handler handler;
    private SurveyManager surveyStore;
    /**
     * Used as the alarm's request code, as an intent extra, and as the notification id.
     */
    private final int alarmId = 8794631;

    public TNSSurveyAlarmController()
    {
        // The Handler binds to the looper of the thread running the constructor; onReceive posts
        // work through it when it is called off the main thread.
        handler = new Handler();
        context = BatteryWidgetApplication.instance;
        notificationManager = null;
        alarmManager = (AlarmManager) BatteryWidgetApplication.instance.getSystemService(Context.ALARM_SERVICE);
        if (instance == null) instance = this;

        surveyStore = SurveyManager.getInstance(context);
    }

    public static TNSSurveyAlarmController getInstance()
    {
        if(instance == null) {
            try {
                instance = new TNSSurveyAlarmController();
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
        return instance;
    }

    /**
     * Schedules a repeating alarm at 14:00 that checks whether the survey
     * notification should be posted, if a survey is due.
     */
    public void scheduleAlarm()
    {
        // Cancelling first leaves at most one survey alarm, and none at all when no survey is due.
        cancelAlarm();

        if(surveyStore.isSurveyDue()) {

            Calendar calendar = Calendar.getInstance();
            Calendar openingCalendar = Calendar.getInstance();
            // This is today at 14:00:00 local time; only the fields up to seconds are set, so the
            // milliseconds keep their current value.
            openingCalendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE), 14, 0, 0);

            long currentTime = calendar.getTimeInMillis();
            long openingTime = openingCalendar.getTimeInMillis();
            long dayInMillis = 1000 * 60 * 60 * 24;

            long alarmTimeInMillis = 0;

            // This is the delay until the next 14:00. At 09:30 it is 4.5 hours; at 15:00 it is -1
            // hour plus a day, which is 23 hours. At exactly 14:00 the else branch gives a full
            // day.
            if(openingTime > currentTime) {
                alarmTimeInMillis = (openingTime - currentTime);
            } else {
                alarmTimeInMillis = openingTime - currentTime + dayInMillis;
            }

            PendingIntent pendingIntent = buildAlarmIntent();

            //Check survey every second day.
            alarmManager.setRepeating(
                    AlarmManager.RTC_WAKEUP,
                    currentTime + alarmTimeInMillis,
                    dayInMillis * 2,
                    pendingIntent);
        }
    }

    /**
     * The intent is built the same way each time, with the same component, action and request
     * code, so the PendingIntent in cancelAlarm matches the one scheduleAlarm set; extras do not
     * count in that match.
     */
    private PendingIntent buildAlarmIntent() {
        Intent alarmIntent = new Intent(context, TNSSurveyAlarmController.class);
        alarmIntent.putExtra("ALARM_ID_FLAG", alarmId);
        alarmIntent.setAction("SURVEY_CHECK_ACTION");
        return PendingIntent.getBroadcast(context, alarmId, alarmIntent, 0);
    }

    /**
     * Cancels the scheduled survey check alarm.
     */
    public void cancelAlarm()
    {
        final PendingIntent pendingIntent = buildAlarmIntent();

        alarmManager.cancel(pendingIntent);
    }



    /**
     * On boot saves the survey state, otherwise posts the survey
     * notification if a survey is due.
     * @param intent
     */
    private void handleIntent(final Intent intent)
    {
        // A boot broadcast only saves state and posts no notification.
        if ( intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED) )
        {
            surveyStore.saveState();
        }
        else
        {
            notifyIfEnabled();
        }
    }

    /**
     * Posts the survey notification if a survey is due
     */
    private void notifyIfEnabled()
    {
        if(surveyStore.isSurveyDue()) {
            postSurveyNotification();
            // Called only after the notification has been posted.
            surveyStore.markNotified();
        }
    }

    /**
     * Posts the survey notification.
     */
    private void postSurveyNotification()
    {
        Intent intent = new Intent(this.context, TNSSurveyActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // FLAG_ONE_SHOT lets this PendingIntent be sent only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(BatteryWidgetApplication.instance, 0, intent, PendingIntent.FLAG_ONE_SHOT);

        String contentString;

        Bitmap iconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.app_icon);
        // A missing or blank survey title or message falls back to app strings.
        String notificationName = (surveyStore.survey.title != null && !surveyStore.survey.title.equalsIgnoreCase(""))
                ? surveyStore.survey.title : context.getResources().getString(R.string.keep_bw_ad_free);

        if(surveyStore.survey.message != null && !surveyStore.survey.message.equalsIgnoreCase("")) {
            contentString = surveyStore.survey.message;
        } else {
            contentString = context.getResources().getString(R.string.help_bw);
        }

        NotificationCompat.BigTextStyle bigStyle = new NotificationCompat.BigTextStyle();
        bigStyle.bigText(contentString);
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(BatteryWidgetApplication.instance, "survey")
                        .setStyle(bigStyle)
                        .setContentTitle(notificationName)
                        .setContentText(contentString)
                        .setSmallIcon(R.drawable.notification_icon)
                        .setLargeIcon(iconBitmap)
                        .setAutoCancel(true)
                        .setContentIntent(pendingIntent)
                        .setDefaults(NotificationCompat.DEFAULT_SOUND | NotificationCompat.DEFAULT_LIGHTS);


        notificationManager =
                (NotificationManager) BatteryWidgetApplication.instance.getSystemService(Context.NOTIFICATION_SERVICE);

        // On Android 8.0 and later, a notification needs its channel. Creating the "survey"
        // channel again on each post is allowed, and an existing channel is kept.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O)
            notificationManager.createNotificationChannel(new android.app.NotificationChannel("survey",
                    context.getString(R.string.survey), NotificationManager.IMPORTANCE_DEFAULT));
        // Because alarmId is the notification id, a new post replaces an earlier survey
        // notification that is still showing.
        notificationManager.notify(alarmId, mBuilder.build());
    }

    @Override
    public void onReceive(Context context, final Intent intent)
    {
        // Intents with no action or an empty action are ignored.
        if (intent == null || intent.getAction() == null || intent.getAction().equalsIgnoreCase(""))
            return;

        // handleIntent always runs on the main thread: directly when already there, and otherwise
        // posted through handler.
        if (Looper.getMainLooper().getThread() == Thread.currentThread())
            handleIntent(intent);

        else
            handler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    handleIntent(intent);
                }
            });
    }

}
