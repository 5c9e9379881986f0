package com.belvidor.android.widgets.battery.tnssurvey;

import static com.pelmelix.surveysystemlibrary.tnssurvey.SurveyTestSupport.find;
import static com.pelmelix.surveysystemlibrary.tnssurvey.SurveyTestSupport.idle;
import static com.pelmelix.surveysystemlibrary.tnssurvey.SurveyTestSupport.logged;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.belvidor.android.widgets.battery.BatteryWidgetApplication;
import com.belvidor.android.widgets.battery.R;
import com.parse.ParseInstallation;
import com.pelmelix.apprecs.activity.AppQuestActivity;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.pelmelix.surveysystemlibrary.tnssurvey.SurveyTestSupport;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The battery app's survey: found in Parse, its alarm's notification, the survey screen, the answers in Parse. */
@RunWith(RobolectricTestRunner.class)
public class BatterySurveyTest
{
    /**
     * Holds the survey store and a file for the unreachable Parse store; deleted after the test.
     */
    @Rule
    public TemporaryFolder store = new TemporaryFolder();

    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Only question 2 gets type 1, and two answers are picked there; the key and value are an
     * optional extra rule.
     */
    private static Map<String, Object> question(int number, String text, String key, Object value, String... answers)
    {
        Map<String, Object> question = new HashMap<>();
        question.put("number", number);
        question.put("text", text);
        question.put("type", number == 2 ? 1 : 0);
        question.put("answers", Arrays.asList(answers));
        if (key != null)
            question.put(key, value);
        return question;
    }

    /**
     * Clicks each answer's own button, or the check box in its row, then Continue; with no answers
     * it only presses Continue.
     */
    private static void choose(TNSSurveyActivity activity, String... answers)
    {
        for (String answer : answers) {
            View row = find(activity.findViewById(R.id.container), answer);
            (row instanceof CompoundButton ? row : ((View) row.getParent()).findViewById(R.id.check_box)).performClick();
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
        SurveyTestSupport.reset(store.getRoot().getPath(), SurveyManager.class, TNSSurveyAlarmController.class);
        // The app's static manager is set, so its survey check uses this store.
        BatteryWidgetApplication.surveyManager = SurveyManager.getInstance(app);
        String[] apps = {"Games", "Maps", "Music", "Camera", "Mail", "Chat", "News", "Video", "Radio", "Shop"};
        // With useAlternate set, "Sure" and "Not really" are shown in place of Yes and No.
        Map<String, Object> alternate = question(5, "Would you recommend us?", "alternateAnswers", Arrays.asList("Sure", "Not really"), "Yes", "No");
        alternate.put("useAlternate", true);
        ParseObject survey = new ParseObject("TNSSurvey");
        survey.put("title", "Battery habits");
        survey.put("message", "Two minutes of your time");
        survey.put("questions", Arrays.asList(
                question(1, "How often do you charge?", null, null, "Once a day", "Twice a day", "More often"),
                question(2, "Which apps drain your battery?", null, null, apps),
                question(3, "Which drains it most?", "linkedQuestion", 2, apps),
                question(4, "Why so often?", "skipRule", "(1:3)", "Old battery", "Heavy use"),
                alternate));
        // Created before the survey, so the survey is the newest one even after this one is saved
        // again.
        ParseObject older = new ParseObject("TNSSurvey");
        older.save();
        survey.save();
        older.save(); // an older survey edited later: the newest one is still taken

        // HomeActivity's check finds it and sets the check alarm
        BatteryWidgetApplication.surveyManager.checkSurveys();
        idle();
        SurveyManager manager = SurveyManager.getInstance(app);
        assertEquals(survey.getObjectId(), manager.getSurveyId());
        assertTrue(manager.isSurveyDue());
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().stream()
                .filter(a -> "SURVEY_CHECK_ACTION".equals(shadowOf(a.operation).getSavedIntent().getAction())).findFirst().get(); // the version check may also be due at 14:00
        // The check repeats every 2 × 86 400 000 ms, two days.
        assertEquals(2 * 86400000L, alarm.interval);

        // the alarm posts the notification that opens the survey
        new TNSSurveyAlarmController().onReceive(app, shadowOf(alarm.operation).getSavedIntent());
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(8794631);
        assertEquals("Battery habits", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Two minutes of your time", notification.extras.getString(Notification.EXTRA_TEXT));
        // Posting the notification marks the survey in progress.
        assertTrue(manager.survey.inProgress);
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();

        // Back asks first, then leaves
        TNSSurveyActivity activity = Robolectric.buildActivity(TNSSurveyActivity.class, open).setup().get();
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        // Confirming leaves the survey and logs ExitSurvey.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
        assertTrue(logged("ExitSurvey"));

        // nothing chosen: a Snackbar
        activity = Robolectric.buildActivity(TNSSurveyActivity.class, open).setup().get();
        idle();
        // Continue with nothing chosen stays on question 1 and shows a Snackbar.
        choose(activity);
        assertNotNull(find(activity.getWindow().getDecorView(), "Please answer the question"));
        assertEquals("How often do you charge?", question(activity));
        choose(activity, "Once a day");

        // a long list: Continue first scrolls to the bottom
        choose(activity, "Games", "Music");
        // The first Continue only scrolled, so question 2 is still shown.
        assertEquals("Which apps drain your battery?", question(activity));
        activity.findViewById(R.id.scroll_view).scrollTo(0, 100000);
        // The answers stay picked; at the bottom, Continue moves on.
        choose(activity);

        // the linked question offers the apps chosen; question 4 is skipped (question 1 got no "More often")
        assertEquals("Which drains it most?", question(activity));
        // Maps was not chosen in question 2, so it is not offered.
        assertNull(find(activity.findViewById(R.id.container), "Maps"));
        choose(activity, "Music");
        assertEquals("Would you recommend us?", question(activity));
        String parseStore = System.getProperty("parse.store");
        System.setProperty("parse.store", store.newFile().getPath()); // Parse out of reach: the survey stays due
        choose(activity, "Not really");
        // The send failed: the screen stays open and the survey stays due.
        assertTrue(!activity.isFinishing() && manager.isSurveyDue());
        System.setProperty("parse.store", parseStore);
        choose(activity); // Continue sends it again

        assertTrue(activity.isFinishing());
        List<ParseObject> saved = ParseQuery.getQuery("TNSSurveyComplete").find();
        assertEquals(survey.getObjectId(), saved.get(0).getString("survey_id"));
        // Questions are separated by commas and picks by "|", each a 1-based place in the full
        // list: 1; Games 1 and Music 3; Music 3; skipped question 4 empty; "Not really" 2.
        assertEquals("1,1|3,3,,2", saved.get(0).getString("answer_set"));
        // The answers carry the Parse installation id.
        assertEquals(ParseInstallation.getCurrentInstallation().getInstallationId(), saved.get(0).getString("uuid"));
        // Once saved, the survey is no longer due.
        assertFalse(manager.isSurveyDue());

        // the done screen opens App Quest
        TNSSurveyDone done = Robolectric.buildActivity(TNSSurveyDone.class).setup().get();
        // Opening the done screen logs AppQuestUnlocked.
        assertTrue(logged("AppQuestUnlocked"));
        done.findViewById(R.id.continue_app_quest).performClick();
        assertEquals(AppQuestActivity.class.getName(), shadowOf(done).getNextStartedActivity().getComponent().getClassName());
        assertTrue(done.isFinishing());
    }
}
