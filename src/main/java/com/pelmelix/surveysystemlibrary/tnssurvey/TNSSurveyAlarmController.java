/*
 * Drives survey reminders. scheduleDailyAlarm sets a repeating alarm that broadcasts back to this
 * same receiver around 18:00, and each delivery walks every survey from SurveyManager and may post
 * one notification per survey. Whether a survey is due comes from a per-survey count and a
 * last-post time kept in the default SharedPreferences, so the throttling survives process
 * restarts. cancelAlarm and scheduleDailyAlarm build the identical PendingIntent, which is what
 * lets a reschedule replace the previous alarm. Callers must call scheduleDailyAlarm before any
 * reminders appear.
 */
package com.pelmelix.surveysystemlibrary.tnssurvey;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.pelmelix.surveysystemlibrary.R;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import com.pelmelix.utilities.EventTracker;

public class TNSSurveyAlarmController extends BroadcastReceiver
{
    private static String TAG = TNSSurveyAlarmController.class.getSimpleName();
    private static TNSSurveyAlarmController instance = null;

    private AlarmManager mAlarmMgr;
    /**
     * postReminderNotification overwrites this on every call before reading it, so the initial
     * value plays no part in the reminder decision.
     */
    public long reminderDelayMillis = 120L * AlarmManager.INTERVAL_HOUR;

    /**
     * These fallbacks are used only when a survey has neither its own notification text nor a
     * non-empty title or description. When null, the title falls back to the survey string
     * resource and the message to an empty string.
     */
    public String defaultTitle;
    public String defaultMessage;

    /**
     * Lazily creates the shared instance on the first call.
     */
    public static TNSSurveyAlarmController getInstance()
    {
        if (instance == null)
        {
            try
            {
                instance = new TNSSurveyAlarmController();
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }
        return instance;
    }

    /**
     * Only the first object built is stored as the shared instance, and later ones leave it
     * untouched. Whichever comes first, getInstance or a direct construction, becomes the
     * instance.
     */
    public TNSSurveyAlarmController()
    {
        if (instance == null)
        {
            instance = this;
        }

        Log.i(TAG, "this      = " + this.toString());
        Log.i(TAG, "_instance = " + instance.toString());
    }

    /**
     * Rebuilds the same PendingIntent used by scheduleDailyAlarm, so AlarmManager matches and
     * removes that alarm. Calling it with nothing scheduled has no effect.
     */
    public void cancelAlarm(Context context)
    {
        PendingIntent intent = buildCheckIntent(context);

        mAlarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        mAlarmMgr.cancel(intent);
    }

    /**
     * Runs the reminder check for every survey, and each survey decides on its own whether it is
     * due. A null list means there is nothing to check.
     */
    private void checkAllSurveys(Context context)
    {
        List<Survey> surveys = SurveyManager.getInstance(context).getSurveys();

        if (surveys != null)
        {
            for (Survey s : surveys)
            {
                postReminderNotification(context, s);
            }
        }
    }

    /**
     * PendingIntent matching uses the action, the component and the request code, not the extras.
     * Keeping these fixed makes every call return a handle to the same alarm target.
     */
    private PendingIntent buildCheckIntent(Context context)
    {
        Intent intent = new Intent(context, TNSSurveyAlarmController.class);
        intent.putExtra("ALARM_ID_FLAG", 8794631);
        intent.setAction("com.pelmelix.surveysystemlibrary.tnssurvey.SURVEY_CHECK_ACTION");
        return PendingIntent.getBroadcast(context, 8794631, intent, PendingIntent.FLAG_IMMUTABLE);
    }

    private void handleAction(Context context, Intent intent)
    {
        // A boot broadcast is ignored, so surveys are checked for the alarm action or any other
        // non-empty action. This relies on onReceive having already rejected a null action, since
        // equals is called on it directly.
        if ( ! intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED) )
        {
            checkAllSurveys(context);
        }
    }

    // This method handles the actual intents
    @Override
    public void onReceive(Context context, Intent intent)
    {
        if (intent == null)
            return;

        String action = intent.getAction();

        // An empty action is rejected here too, so handleAction only ever sees a real action
        // string.
        if (action == null || action.equalsIgnoreCase(""))
            return;

        // We don't care about Intents with no Action
        handleAction(context, intent);
    }

    public void scheduleDailyAlarm(Context context)
    {
        // clear previous alarms
        cancelAlarm(context);

        // Create a new alarm for every day at 18:00
        Calendar rightNow = Calendar.getInstance();
        Calendar reminderTime = Calendar.getInstance();
        // Calendar.set keeps the milliseconds field from the current time, so the target can
        // differ from 18:00:00.000 by under a second.
        reminderTime.set(rightNow.get(Calendar.YEAR), rightNow.get(Calendar.MONTH), rightNow.get(Calendar.DATE), 18, 00, 0);
        long now = rightNow.getTimeInMillis();
        long reminderTimeMillis = reminderTime.getTimeInMillis();
        // Delay until the next 18:00. If today's 18:00 is still ahead it is used directly;
        // otherwise a day is added. At 20:00 the difference is -2 h, so the offset becomes 22 h
        // and lands on tomorrow's 18:00. At exactly 18:00 it also rolls to tomorrow.
        long offset = reminderTimeMillis > now ? reminderTimeMillis - now : (reminderTimeMillis - now) + 24 * 60 * 60 * 1000;

        PendingIntent intent = buildCheckIntent(context);

        // RTC is not a wake-up type, so a sleeping device gets the alarm when it next wakes. The
        // daily interval repeats from the first trigger time.
        mAlarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // Every day at 18:00, check the surveys for pending reminders
        mAlarmMgr.setRepeating(AlarmManager.RTC, now + offset,
                AlarmManager.INTERVAL_DAY, intent);
    }

    public int postReminderNotification(Context context, Survey s)
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        // The keys include the survey id, so each survey keeps its own reminder count and
        // last-post time.
        String countKey = "reminderNotificationCountFor_" + s.id;
        String dateKey = "reminderNotificationDateFor_" + s.id;
        int notificationCount = prefs.getInt(countKey, 0);
        // With no stored date, the default 0 is the epoch, so the elapsed-time test passes for a
        // survey that has never been reminded.
        Date previousNotificationDate = new Date(prefs.getLong(dateKey, 0));
        Date today = new Date();
        // The wait grows with the number of reminders already sent: 0 before the first reminder, 2
        // days after one, 4 days after two.
        reminderDelayMillis = 24L * 60L * 60 * 1000 * 2 * notificationCount;

        int maxNotifications = 3;

        // survey types 31-34 get more frequent and more reminders
        if (notificationCount >= 2)
        {
            // For types 31-34, from the third reminder on the wait is fixed at 2 days and the cap
            // rises from 3 to 5 reminders.
            if (31 == s.type || 32 == s.type || 33 == s.type || 34 == s.type)
            {
                reminderDelayMillis = 24L * 60L * 60 * 1000 * 2; // every two days
                maxNotifications = 5;
            }
        }


        // A reminder is posted only when the survey is open, the cap has not been reached and
        // enough time has passed. Otherwise nothing is stored and the count comes back unchanged.
        if (!s.completed && notificationCount < maxNotifications && (today.getTime() - previousNotificationDate.getTime() >= reminderDelayMillis))
        {
            notificationCount++; // we are up one from the last time

            // If the survey hasn't been completed yet
            // Trigger a notification
            new EventTracker().logEvent(
                    "postSurveyNotification",
                    "survey_id", s.id,
                    "notificationCount", Integer.toString(notificationCount)
            );

            Intent actionIntent = new Intent(context, TNSSurveyActivity.class);
            actionIntent.putExtra("id", s.id);
            actionIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            // Using the hash of the id as the request code keeps each survey's launch intent
            // separate. One-shot means the intent can be sent only once.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, s.id.hashCode(), actionIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
            String notificationTitle = null;

            // Title priority is the survey's own notification title, then a non-empty survey
            // title, then defaultTitle or the string resource. The message below is picked the
            // same way, from notificationMessage, then description, then defaultMessage.
            if (s.notificationTitle != null)
            {
                notificationTitle = s.notificationTitle;
            }
            else
            {
                if (s.title != null && !s.title.equalsIgnoreCase(""))
                {
                    notificationTitle = s.title;
                }
                else
                {
                    notificationTitle = defaultTitle != null ? defaultTitle : context.getString(R.string.survey);
                }
            }


            String notificationMessage = null;
            {
                if (s.notificationMessage != null)
                {
                    notificationMessage = s.notificationMessage;
                }
                else
                {
                    if (s.description != null && !s.description.equalsIgnoreCase(""))
                    {
                        notificationMessage = s.description;
                    }
                    else
                    {
                        notificationMessage = defaultMessage != null ? defaultMessage : "";
                    }
                }
            }

            // The count has already been incremented, so only the 4th and 5th reminders get a
            // prefix. These are reachable only for these types, because every other type caps at
            // 3.
            if (notificationCount > 3 && (31 == s.type || 32 == s.type || 33 == s.type || 34 == s.type))
            {
                // Prefix the title for survey types 31-34
                switch (s.type)
                {
                    case 31:
                        notificationTitle = "Fixed: " + notificationTitle;
                        break;
                    case 32:
                        notificationTitle = "Fest: " + notificationTitle;
                        break;
                    case 33:
                        notificationTitle = "Fijo: " + notificationTitle;
                        break;
                    case 34:
                        notificationTitle = "Fisso: " + notificationTitle;
                        break;
                }
            }


            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Notification channels exist from Android O on. Creating a channel again with the
            // same id leaves a single channel, so this runs on every post.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                CharSequence name = "SURVEY ANDROID CHANNEL";
                int importance = NotificationManager.IMPORTANCE_DEFAULT;
                NotificationChannel channel = new NotificationChannel("com.pelmelix.surveysystemlibrary.ANDROID", name, importance);
                notificationManager.createNotificationChannel(channel);
            }

            NotificationCompat.Builder builder =
                    new NotificationCompat.Builder(context, "com.pelmelix.surveysystemlibrary.ANDROID");

            NotificationCompat.BigTextStyle bigStyle = new NotificationCompat.BigTextStyle();
            // Both the title and the message are parsed as HTML, so survey texts may carry markup.
            bigStyle.bigText(Html.fromHtml(notificationMessage));
            builder.setStyle(bigStyle);

            builder.setContentTitle(Html.fromHtml(notificationTitle));
            builder.setContentText(Html.fromHtml(notificationMessage));
            builder.setSmallIcon(context.getApplicationInfo().icon);
            builder.setLargeIcon(s.largeIcon);
            builder.setAutoCancel(true);
            builder.setContentIntent(pendingIntent);
            builder.setDefaults(NotificationCompat.DEFAULT_SOUND | NotificationCompat.DEFAULT_LIGHTS);


            // Replacement is keyed on the pair of survey id tag and fixed number, so two surveys
            // with the same id string would overwrite each other's reminder.
            notificationManager.notify(s.id, 8794631, builder.build()); // one notification per survey

            // The count and time are saved only after posting, so a crash before this line leaves
            // the survey due again at the next check. apply writes to disk asynchronously.
            prefs.edit().putInt(countKey, notificationCount).putLong(dateKey, today.getTime()).apply();
        }

        // Returns the count after this call: one higher if a reminder was posted, the stored value
        // otherwise.
        return notificationCount;
    }
}
