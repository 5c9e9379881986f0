package com.pelmelix.whatsnewfeedlibrary.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.parse.ParseObject;
import com.pelmelix.surveysystemlibrary.tnssurvey.Survey;
import com.pelmelix.surveysystemlibrary.tnssurvey.SurveyManager;
import com.pelmelix.surveysystemlibrary.tnssurvey.SurveyTestSupport;
import com.pelmelix.surveysystemlibrary.tnssurvey.TNSSurveyAlarmController;
import com.pelmelix.surveysystemlibrary.tnssurvey.events.SurveysUpdatedEvent;
import com.pelmelix.whatsnewfeedlibrary.event.EmptyEvent;
import com.pelmelix.whatsnewfeedlibrary.event.NewItemsEvent;
import com.pelmelix.whatsnewfeedlibrary.event.WhatsNewEvent;
import com.pelmelix.whatsnewfeedlibrary.model.SurveyInvitationItem;
import com.pelmelix.whatsnewfeedlibrary.model.SurveyTeaserItem;
import com.pelmelix.whatsnewfeedlibrary.model.WhatsNewItem;
import com.pelmelix.whatsnewfeedlibrary.model.WhatsNewSettings;
import com.pelmelix.whatsnewfeedlibrary.server.WhatsNewServer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The feed's service: What's New from the server stand-in, the cached feed with its surveys, surveys from Parse. */
@RunWith(RobolectricTestRunner.class)
public class WhatsNewIntentServiceTest
{
    /**
     * A fresh folder each test serves as the Parse store.
     */
    @Rule
    public TemporaryFolder store = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Object> events = new ArrayList<>();
    private WhatsNewServer server;
    private WhatsNewSettings settings;

    @Subscribe
    public void on(WhatsNewEvent event) { events.add(event); }

    @Subscribe
    public void on(NewItemsEvent event) { events.add(event); }

    @Subscribe
    public void on(EmptyEvent event) { events.add(event); }

    @Subscribe
    public void on(SurveysUpdatedEvent event) { events.add(event); }

    @Before
    public void setUp() throws Exception
    {
        // Resets the singletons before getInstance below, so nothing carries over from an earlier
        // test.
        SurveyTestSupport.reset(store.getRoot().getPath(), SurveyManager.class, WhatsNewSettings.class);
        server = new WhatsNewServer(0);
        settings = WhatsNewSettings.getInstance();
        settings.whatsNewUrl = server.getUrl();
        settings.language = "en";
        settings.stage = "live";
        // Registers after the settings are filled in; the on(...) overloads collect every event in
        // order.
        EventBus.getDefault().register(this);
        // Drops earlier starts, so getNextStartedService returns the one this test makes.
        shadowOf(app).clearStartedServices();
    }

    @After
    public void tearDown()
    {
        // Unregisters so later tests' events don't reach this instance.
        EventBus.getDefault().unregister(this);
        server.stop();
    }

    /** Runs what the starter asked Android to start. */
    private void run(Intent started)
    {
        // The starter must address this service.
        assertEquals(WhatsNewIntentService.class.getName(), started.getComponent().getClassName());
        // Calls onHandleIntent on the test thread, then runs what it posted to the main looper.
        Robolectric.buildService(WhatsNewIntentService.class, started).create().get().onHandleIntent(started);
        SurveyTestSupport.idle();
    }

    private <T> List<T> posted(Class<T> type)
    {
        List<T> found = new ArrayList<>();
        for (Object event : events)
            if (type.isInstance(event))
                found.add(type.cast(event));
        return found;
    }

    private Notification newItemsNotification()
    {
        // Null when no notification with this id has been posted.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(8794632);
    }

    @Test
    public void checkFetchesCachesAndNotifiesItemsNewSinceTheLastCheck() throws Exception
    {
        // Only "en" and "live" match the settings, so the German item must not appear.
        server.add("en", "live", "{\"id\":\"1\",\"title\":\"Dark theme\"}");
        server.add("de", "live", "{\"id\":\"9\",\"title\":\"Dunkles Design\"}");
        WhatsNewIntentService.startCheckWhatsNew(app);
        run(shadowOf(app).getNextStartedService());
        // On the first check every item counts as already known: none are new, none are notified,
        // and the last event is EmptyEvent.
        assertEquals(Arrays.asList("Dark theme"), titles(posted(WhatsNewEvent.class).get(0).items));
        assertTrue(posted(NewItemsEvent.class).isEmpty());
        assertTrue(events.get(events.size() - 1) instanceof EmptyEvent);
        assertNull(newItemsNotification());

        // An item added after the first check counts as new.
        server.add("en", "live", "{\"id\":\"2\",\"title\":\"Widget colours\"}");
        events.clear();
        WhatsNewIntentService.startCheckWhatsNew(app);
        run(shadowOf(app).getNextStartedService());
        assertEquals(Arrays.asList("Dark theme", "Widget colours"), titles(posted(WhatsNewEvent.class).get(0).items));
        assertEquals(Arrays.asList("Widget colours"), titles(posted(NewItemsEvent.class).get(0).items));
        // A single new item's notification is titled with that item's title; compare "2 new items"
        // below.
        assertEquals("Widget colours", newItemsNotification().extras.getString(Notification.EXTRA_TITLE));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean(WhatsNewSettings.KEY_NEW_ITEMS, false));
        assertTrue(events.get(events.size() - 1) instanceof EmptyEvent);
    }

    private static List<String> titles(List<WhatsNewItem> items)
    {
        List<String> titles = new ArrayList<>();
        for (WhatsNewItem item : items)
            titles.add(item.title);
        return titles;
    }

    /**
     * A survey in the Parse store with one question and one answer; status 1 is kept and 2 is
     * filtered out.
     */
    private static ParseObject survey(String title, int status) throws Exception
    {
        Map<String, Object> answer = new HashMap<>();
        answer.put("id", 1);
        answer.put("text", "Yes");
        Map<String, Object> question = new HashMap<>();
        question.put("text", "Happy?");
        question.put("answers", Collections.singletonList(answer));
        Map<String, Object> invitation = new HashMap<>();
        // The +0000 offset makes the alarm time checked below independent of the machine's time
        // zone.
        invitation.put("startDate", "2020-01-01T10:00:00+0000");
        ParseObject survey = new ParseObject("Survey");
        survey.put("title", title);
        survey.put("status", status);
        survey.put("invitation", invitation);
        survey.put("questions", Collections.singletonList(question));
        survey.save();
        return survey;
    }

    @Test
    public void surveysFromParseAreFilteredNotifiedSavedAndMakeTheFeed() throws Exception
    {
        ParseObject open = survey("Wi-Fi at home", 1);
        survey("Closed survey", 2);
        WhatsNewIntentService.startCheckForSurveys(app);
        run(shadowOf(app).getNextStartedService());

        List<Survey> updated = posted(SurveysUpdatedEvent.class).get(0).surveys;
        assertEquals(1, updated.size());
        assertEquals(open.getObjectId(), updated.get(0).id);
        // One survey gives two new items, the teaser and the invitation, both titled with the
        // survey's title.
        assertEquals(Arrays.asList("Wi-Fi at home", "Wi-Fi at home"), titles(posted(NewItemsEvent.class).get(0).items));
        assertEquals("2 new items", newItemsNotification().extras.getString(Notification.EXTRA_TITLE));
        File saved = new File(app.getFilesDir(), "surveys.json");
        assertTrue(new String(Files.readAllBytes(saved.toPath())).contains("Wi-Fi at home"));

        // SAVE_SURVEYS keeps the answers given
        SurveyManager.getInstance(app).getSurveys().get(0).questions.get(0).answers.get(0).checked = true;
        run(new Intent(app, WhatsNewIntentService.class).setAction("com.pelmelix.whatsnewfeedlibrary.action.SAVE_SURVEYS"));
        assertTrue(new String(Files.readAllBytes(saved.toPath())).contains("\"checked\":true"));

        // the feed from the cache and the saved surveys, with the started invitation's alarm
        server.add("en", "live", "{\"id\":\"1\",\"title\":\"Dark theme\"}");
        // Runs the check action directly to cache "Dark theme" for the load below.
        run(new Intent(app, WhatsNewIntentService.class).setAction("com.pelmelix.whatsnewfeedlibrary.action.CHECK_WHATS_NEW"));
        // Clears the in-memory surveys, so the load must read them back from surveys.json.
        SurveyManager.getInstance(app).setSurveys(null);
        events.clear();
        WhatsNewIntentService.startLoadWhatsNew(app);
        run(shadowOf(app).getNextStartedService());
        assertEquals(open.getObjectId(), SurveyManager.getInstance(app).getSurveys().get(0).id);
        List<WhatsNewItem> feed = settings.getItems();
        assertEquals(3, feed.size());
        assertEquals("Dark theme", feed.get(0).title);
        assertTrue(feed.get(1) instanceof SurveyTeaserItem);
        assertTrue(feed.get(2) instanceof SurveyInvitationItem);
        // After the clear, the load posts WhatsNewEvent twice.
        assertEquals(2, posted(WhatsNewEvent.class).size());
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        // The invitation's start time in epoch milliseconds.
        assertEquals(1577872800000L, alarm.triggerAtTime);
        Intent check = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(TNSSurveyAlarmController.class.getName(), check.getComponent().getClassName());
        // The alarm's intent carries the survey's Parse object id under "id".
        assertEquals(open.getObjectId(), check.getStringExtra("id"));
    }
}
