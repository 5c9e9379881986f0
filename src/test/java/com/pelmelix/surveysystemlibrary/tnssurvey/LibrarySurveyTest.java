package com.pelmelix.surveysystemlibrary.tnssurvey;

import static com.pelmelix.surveysystemlibrary.tnssurvey.SurveyTestSupport.find;
import static com.pelmelix.surveysystemlibrary.tnssurvey.SurveyTestSupport.idle;
import static com.pelmelix.surveysystemlibrary.tnssurvey.SurveyTestSupport.logged;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.pelmelix.surveysystemlibrary.R;
import com.pelmelix.surveysystemlibrary.tnssurvey.events.SurveyCompletedEvent;
import com.pelmelix.whatsnewfeedlibrary.model.WhatsNewSettings;
import com.pelmelix.whatsnewfeedlibrary.service.WhatsNewIntentService;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The survey library: the daily reminder, the survey screen, the responses in Parse, the done screen. */
@RunWith(RobolectricTestRunner.class)
public class LibrarySurveyTest
{
    @Rule
    public TemporaryFolder store = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<SurveyCompletedEvent> completed = new ArrayList<>();

    @Subscribe
    public void on(SurveyCompletedEvent event) { completed.add(event); }

    /**
     * Answers come as id, text pairs, so an odd count throws. The answer whose text is "None of
     * these" is the exclusive one.
     */
    private static Map<String, Object> question(String text, int type, String condition, int parentIndex, Object... answers)
    {
        List<Map<String, Object>> list = new ArrayList<>();
        for (int i = 0; i < answers.length; i += 2) {
            Map<String, Object> answer = new HashMap<>();
            answer.put("id", answers[i]);
            answer.put("text", answers[i + 1]);
            answer.put("exclusive", "None of these".equals(answers[i + 1]));
            list.add(answer);
        }
        Map<String, Object> question = new HashMap<>();
        question.put("text", text);
        question.put("type", type);
        question.put("condition", condition);
        question.put("parentIndex", parentIndex);
        question.put("answers", list);
        return question;
    }

    private static CompoundButton answer(TNSSurveyActivity activity, String text)
    {
        // A radio answer is itself the button; a check-box answer is a label whose sibling is the
        // box.
        View view = find(activity.findViewById(R.id.scroll_view), text);
        return view instanceof CompoundButton ? (CompoundButton) view
                : (CompoundButton) ((View) view.getParent()).findViewById(R.id.check_box);
    }

    private static void tap(TNSSurveyActivity activity, String... answers)
    {
        for (String text : answers)
            answer(activity, text).performClick();
        idle();
    }

    private static String text(TNSSurveyActivity activity, int id)
    {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void next(TNSSurveyActivity activity)
    {
        activity.findViewById(R.id.continue_button).performClick();
        idle();
    }

    @Test
    public void reminderOpensTheSurveyWhoseAnswersAreSavedToParse() throws Exception
    {
        // Clears the stored singletons and points the Parse store at the temporary folder.
        SurveyTestSupport.reset(store.getRoot().getPath(), SurveyManager.class);
        ParseObject saved = new ParseObject("Survey");
        saved.put("title", "Wi-Fi survey");
        saved.put("description", "Tell us about your Wi-Fi");
        saved.put("introTitle", "Welcome");
        saved.put("introMessage", "Four short questions");
        saved.put("questions", Arrays.asList(
                question("Where do you use Wi-Fi?", 0, null, 0, 1, "Home", 2, "Work", 3, "Both"),
                question("What do you do on it?", 1, null, 0, 10, "Streaming", 11, "Calls", 12, "Browsing", 13, "None of these"),
                question("Which matters most?", 0, null, 2, 10, "Streaming", 11, "Calls", 12, "Browsing"),
                question("Why at work?", 0, "1:2", 0, 30, "Speed", 31, "Cost"),
                question("Anything to improve?", 1, "1:!1", 0, 20, "Faster", 21, "Cheaper")));
        saved.save();
        ParseObject untitled = new ParseObject("Survey");
        // A survey with no fields, for the default-title reminder below.
        untitled.save();
        SurveyManager manager = SurveyManager.getInstance(app);
        manager.loader = SurveyManager.createLoader(app);
        manager.checkForUpdates(new SurveyListener() {
            public void onSurveyAdded(Survey survey) {}
            public void onSurveysUpdated(Survey survey) {}
            public void onQuestionsLoaded(Survey survey) {}
        });
        idle();

        // the daily check at 18:00 reminds once, then waits
        TNSSurveyAlarmController.getInstance().scheduleDailyAlarm(app);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        // 86400000 ms is 24 hours: the check repeats daily.
        assertEquals(86400000L, alarm.interval);
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.triggerAtTime);
        assertEquals(18, at.get(Calendar.HOUR_OF_DAY));
        Intent check = shadowOf(alarm.operation).getSavedIntent();
        // Two deliveries, yet the count below stays 1: a survey is reminded once.
        new TNSSurveyAlarmController().onReceive(app, check);
        new TNSSurveyAlarmController().onReceive(app, check);
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(app).getInt("reminderNotificationCountFor_" + saved.getObjectId(), 0));
        // Every reminder uses id 8794631; the survey's object id as tag keeps them apart.
        Notification reminder = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(saved.getObjectId(), 8794631);
        assertEquals("Wi-Fi survey", reminder.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        Intent open = shadowOf(reminder.contentIntent).getSavedIntent();
        assertEquals(saved.getObjectId(), open.getStringExtra("id"));
        // the untitled survey has its own reminder, with the default title
        Notification other = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(untitled.getObjectId(), 8794631);
        assertEquals("Survey", other.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(untitled.getObjectId(), shadowOf(other.contentIntent).getSavedIntent().getStringExtra("id"));

        // a new process: the screen opens while the survey loads (the text size picked meanwhile), the feed's check brings it
        EventBus.getDefault().register(this);
        // The activity is opened with only the survey id from the reminder; the survey itself
        // arrives later through the feed's service.
        SurveyTestSupport.reset(store.getRoot().getPath(), SurveyManager.class);
        TNSSurveyActivity activity = Robolectric.buildActivity(TNSSurveyActivity.class, open).setup().get();
        activity.findViewById(R.id.menuButton).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.large));
        // Large is 36 × 1.2 = 43.2.
        assertEquals(36f * 1.2f, manager.getTextSize(app), 0.01f);
        Robolectric.buildIntentService(WhatsNewIntentService.class, new Intent(app, WhatsNewIntentService.class)
                .setAction("com.pelmelix.whatsnewfeedlibrary.action.CHECK_FOR_SURVEYS")).create().handleIntent();
        shadowOf(Looper.getMainLooper()).idle();
        // Re-read, because the reset above replaced the instance held since the first lookup.
        manager = SurveyManager.getInstance(app);
        assertTrue(logged("BeginSurvey"));
        assertEquals("Welcome", text(activity, R.id.tvProgressTitle));
        activity.findViewById(R.id.progressOkButton).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.progress_screen).getVisibility());

        // a radio answer goes on by itself
        assertEquals("Where do you use Wi-Fi?", text(activity, R.id.question));
        tap(activity, "Both");
        assertEquals("What do you do on it?", text(activity, R.id.question));

        // unanswered: a Snackbar; the exclusive answer and the others uncheck each other
        tap(activity, "Streaming", "Streaming");
        next(activity);
        assertNotNull(find(activity.getWindow().getDecorView(), "Please answer the question"));
        assertEquals("What do you do on it?", text(activity, R.id.question));
        tap(activity, "Calls", "None of these");
        assertTrue(!answer(activity, "Calls").isChecked());
        tap(activity, "Streaming", "Calls");
        assertTrue(!answer(activity, "None of these").isChecked());
        next(activity);

        // only the answers checked in the parent question; back shows them kept
        assertEquals("Which matters most?", text(activity, R.id.question));
        // Browsing was not checked in the parent question, so it is not offered.
        assertNull(find(activity.findViewById(R.id.scroll_view), "Browsing"));
        activity.onBackPressed();
        idle();
        assertEquals("What do you do on it?", text(activity, R.id.question));
        assertTrue(answer(activity, "Streaming").isChecked());
        next(activity);

        tap(activity, "Calls");

        // "Why at work?" is skipped (question 1 was not "Work"), "1:!1" shows the last one
        assertEquals("Anything to improve?", text(activity, R.id.question));
        assertEquals("Done", text(activity, R.id.continue_button));
        tap(activity, "Faster");

        // a failed save offers a retry
        System.setProperty("parse.store", store.newFile("not-a-folder").getPath() + "/store");
        next(activity);
        assertEquals("Error", text(activity, R.id.tvProgressTitle));
        assertEquals("Try again", text(activity, R.id.progressOkButton));
        System.setProperty("parse.store", store.getRoot().getPath());
        activity.findViewById(R.id.progressOkButton).performClick();
        idle();
        assertEquals("Thank you!", text(activity, R.id.tvProgressTitle));
        List<ParseObject> responses = ParseQuery.getQuery("TNSSurveyResponse").find();
        assertEquals(saved.getObjectId(), responses.get(0).getString("survey_id"));
        // Answers in question order, joined by commas: 3 (Both), 10|11 (both checks), 11 (Calls),
        // empty for the skipped question, 20 (Faster).
        assertEquals("3,10|11,11,,20", responses.get(0).getString("answer_set"));
        assertEquals(1, completed.size());
        assertTrue(manager.currentSurvey.finished);
        // progress kept: every step asks the feed's service to save the surveys
        Intent save = shadowOf(app).getNextStartedService();
        // Other service starts come first; only the save action matters here.
        while (save != null && !"com.pelmelix.whatsnewfeedlibrary.action.SAVE_SURVEYS".equals(save.getAction()))
            save = shadowOf(app).getNextStartedService();
        assertNotNull(save);
        // Unregistered so this instance does not stay subscribed after the case.
        EventBus.getDefault().unregister(this);

        activity.findViewById(R.id.progressOkButton).performClick();
        assertTrue(activity.isFinishing());
    }

    private void runService(String action)
    {
        Robolectric.buildIntentService(WhatsNewIntentService.class, new Intent(app, WhatsNewIntentService.class)
                .setAction("com.pelmelix.whatsnewfeedlibrary.action." + action)).create().handleIntent();
        idle();
    }

    @Test
    public void aNewProcessRemindsOfTheSavedSurveyAndOpensItWithItsAnswers() throws Exception
    {
        SurveyTestSupport.reset(store.getRoot().getPath(), SurveyManager.class);
        ParseObject saved = new ParseObject("Survey");
        saved.put("title", "Battery survey");
        saved.put("description", "One question");
        saved.put("invitation", Collections.singletonMap("startDate", "2020-01-01T10:00:00+0000"));
        saved.put("questions", Arrays.asList(question("How long does it last?", 0, null, 0, 1, "A day", 2, "Two days")));
        saved.save();
        runService("CHECK_FOR_SURVEYS");
        // "Two days" is checked in memory, then saved, so the new process below finds it checked.
        SurveyManager.getInstance(app).getSurveys().get(0).questions.get(0).answers.get(1).checked = true;
        runService("SAVE_SURVEYS");

        // the process ends: the singletons start empty when the invitation alarm fires
        SurveyTestSupport.reset(store.getRoot().getPath(), SurveyManager.class, TNSSurveyAlarmController.class, WhatsNewSettings.class);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        new TNSSurveyAlarmController().onReceive(app, shadowOf(alarm.operation).getSavedIntent());
        Notification reminder = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(saved.getObjectId(), 8794631);
        assertEquals("Battery survey", reminder.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        TNSSurveyActivity activity = Robolectric.buildActivity(TNSSurveyActivity.class, shadowOf(reminder.contentIntent).getSavedIntent()).setup().get();
        assertEquals("How long does it last?", text(activity, R.id.question));
        assertTrue(answer(activity, "Two days").isChecked() && !answer(activity, "A day").isChecked());
        tap(activity, "A day", "A day"); // a second tap on the last answer sends it once
        assertEquals(1, ParseQuery.getQuery("TNSSurveyResponse").find().size());
    }

    @Test
    public void doneScreenClosesOnContinue()
    {
        TNSSurveyDone done = Robolectric.buildActivity(TNSSurveyDone.class).setup().get();
        assertTrue(logged("AppQuestUnlocked"));
        done.findViewById(R.id.continue_app_quest).performClick();
        assertTrue(done.isFinishing());
    }
}
