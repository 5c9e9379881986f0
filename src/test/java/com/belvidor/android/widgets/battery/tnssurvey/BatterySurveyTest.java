package com.belvidor.android.widgets.battery.tnssurvey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.belvidor.android.widgets.battery.BatteryWidgetApplication;
import com.belvidor.android.widgets.battery.R;
import com.parse.ParseInstallation;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The battery app's survey: found in Parse, its alarm's notification, the survey screen, the answers in Parse. */
@RunWith(RobolectricTestRunner.class)
public class BatterySurveyTest
{
    @Rule
    public TemporaryFolder store = new TemporaryFolder();

    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception
    {
        System.setProperty("parse.store", store.getRoot().getPath());
        for (Class<?> singleton : new Class<?>[]{SurveyManager.class, TNSSurveyAlarmController.class}) {
            java.lang.reflect.Field field = singleton.getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
        BatteryWidgetApplication.surveyManager = SurveyManager.getInstance(app);
    }

    private static Map<String, Object> question(int number, String text, int type, List<String> answers)
    {
        Map<String, Object> question = new HashMap<>();
        question.put("number", number);
        question.put("text", text);
        question.put("type", type);
        question.put("answers", answers);
        return question;
    }

    private static void idle()
    {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View find(View view, String text)
    {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString()))
            return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        return null;
    }

    private static void choose(TNSSurveyActivity activity, String... answers)
    {
        for (String answer : answers) {
            View row = find(activity.findViewById(R.id.container), answer);
            assertNotNull(answer, row);
            if (row instanceof CompoundButton) {
                row.performClick();
            } else {
                ((View) row.getParent()).findViewById(R.id.check_box).performClick();
            }
        }
        activity.findViewById(R.id.continue_button).performClick();
        idle();
    }

    private static String question(TNSSurveyActivity activity)
    {
        return ((TextView) activity.findViewById(R.id.question)).getText().toString();
    }

    @Test
    public void dueSurveyIsNotifiedTakenAndItsAnswersSavedToParse() throws Exception
    {
        List<String> apps = Arrays.asList("Games", "Maps", "Music", "Camera", "Mail", "Chat", "News", "Video", "Radio", "Shop");
        List<Map<String, Object>> questions = new ArrayList<>();
        questions.add(question(1, "How often do you charge?", 0, Arrays.asList("Once a day", "Twice a day", "More often")));
        questions.add(question(2, "Which apps drain your battery?", 1, apps));
        Map<String, Object> linked = question(3, "Which drains it most?", 0, apps);
        linked.put("linkedQuestion", 2);
        questions.add(linked);
        Map<String, Object> skipped = question(4, "Why so often?", 0, Arrays.asList("Old battery", "Heavy use"));
        skipped.put("skipRule", "(1:3)");
        questions.add(skipped);
        Map<String, Object> alternate = question(5, "Would you recommend us?", 0, Arrays.asList("Yes", "No"));
        alternate.put("alternateAnswers", Arrays.asList("Sure", "Not really"));
        alternate.put("useAlternate", true);
        questions.add(alternate);
        ParseObject survey = new ParseObject("TNSSurvey");
        survey.put("title", "Battery habits");
        survey.put("message", "Two minutes of your time");
        survey.put("questions", questions);
        survey.save();

        // HomeActivity's check finds it and sets the check alarm
        BatteryWidgetApplication.surveyManager.checkSurveys();
        idle();
        SurveyManager manager = SurveyManager.getInstance(app);
        assertEquals(survey.getObjectId(), manager.getSurveyId());
        assertTrue(manager.isSurveyDue());
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(2 * 86400000L, alarm.interval);

        // the alarm posts the notification that opens the survey
        Intent check = shadowOf(alarm.operation).getSavedIntent();
        new TNSSurveyAlarmController().onReceive(app, check);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(notifications).getNotification(8794631);
        assertEquals("Battery habits", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Two minutes of your time", notification.extras.getString(Notification.EXTRA_TEXT));
        assertTrue(manager.survey.inProgress);
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();

        // Back asks first, then leaves
        TNSSurveyActivity activity = Robolectric.buildActivity(TNSSurveyActivity.class, open).setup().get();
        assertEquals("How often do you charge?", question(activity));
        activity.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertFalse(activity.isFinishing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
        assertTrue(ShadowLog.getLogsForTag("EventTracker").stream().anyMatch(l -> l.msg.contains("ExitSurvey")));

        activity = Robolectric.buildActivity(TNSSurveyActivity.class, open).setup().get();
        idle();
        // nothing chosen: a Snackbar
        activity.findViewById(R.id.continue_button).performClick();
        idle();
        assertNotNull(find(activity.getWindow().getDecorView(), "Please answer the question"));
        assertEquals("How often do you charge?", question(activity));
        choose(activity, "Once a day");

        // a long list: Continue first scrolls to the bottom
        assertEquals("Which apps drain your battery?", question(activity));
        choose(activity, "Games", "Music");
        assertEquals("Which apps drain your battery?", question(activity));
        activity.findViewById(R.id.scroll_view).scrollTo(0, 100000);
        activity.findViewById(R.id.continue_button).performClick();
        idle();

        // the linked question offers the apps chosen; question 4 is skipped (question 1 got no "More often")
        assertEquals("Which drains it most?", question(activity));
        assertTrue(find(activity.findViewById(R.id.container), "Maps") == null);
        choose(activity, "Music");
        assertEquals("Would you recommend us?", question(activity));
        choose(activity, "Not really");
        idle();

        assertTrue(activity.isFinishing());
        List<ParseObject> saved = ParseQuery.getQuery("TNSSurveyComplete").find();
        assertEquals(1, saved.size());
        assertEquals(survey.getObjectId(), saved.get(0).getString("survey_id"));
        assertEquals("1,1|3,3,,2", saved.get(0).getString("answer_set"));
        assertEquals(ParseInstallation.getCurrentInstallation().getInstallationId(), saved.get(0).getString("uuid"));
        assertTrue(SurveyManager.getInstance(app).survey.completed);
        assertFalse(manager.isSurveyDue());
    }
}
