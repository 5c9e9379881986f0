/*
 * Runs background jobs for a feed of news items and for surveys, each job chosen by the action of
 * an intent handled on the IntentService worker thread. Feed checks download JSON, cache it in a
 * file in app storage, post events on the default EventBus and notify the user of items that
 * differ from the cached copy. Loads replay the cached feed and the saved surveys without the
 * network. Survey checks ask the SurveyManager singleton for updates and, in its callback, turn
 * surveys into feed items, compare them with the surveys saved earlier, then overwrite that save.
 * The shared WhatsNewSettings instance receives every item list, with a flag of false for feed
 * items and true for survey items.
 */
package com.pelmelix.whatsnewfeedlibrary.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.pelmelix.surveysystemlibrary.tnssurvey.Survey;
import com.pelmelix.surveysystemlibrary.tnssurvey.SurveyListener;
import com.pelmelix.surveysystemlibrary.tnssurvey.SurveyManager;
import com.pelmelix.whatsnewfeedlibrary.event.NewItemsEvent;
import com.pelmelix.whatsnewfeedlibrary.event.WhatsNewEvent;
import com.pelmelix.whatsnewfeedlibrary.model.SurveyInvitationItem;
import com.pelmelix.whatsnewfeedlibrary.model.SurveyTeaserItem;
import com.pelmelix.whatsnewfeedlibrary.model.WhatsNewItem;
import com.pelmelix.whatsnewfeedlibrary.model.WhatsNewSettings;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WhatsNewIntentService extends IntentService {

    private static final String TAG = "WhatsNewIntentService";

    /**
     * Both names are resolved under the app's internal files directory by writeFile and readFile,
     * and each write replaces the whole file.
     */
    final String whatsNewFileName = "whats-new.json";
    final String surveysFileName = "surveys.json";
    /**
     * Shared singleton taken once in the constructor; every item list this service builds is
     * handed to it through setItems.
     */
    WhatsNewSettings settings;

    public WhatsNewIntentService() {
        super("WhatsNewIntentService");
        settings = WhatsNewSettings.getInstance();
    }

    /**
     * Start services
     */
    public static void startCheckWhatsNew(Context context) {
        // Each starter builds an explicit intent to this service whose action string must match
        // one compared in onHandleIntent exactly, or the intent does nothing.
        Intent intent = new Intent(context, WhatsNewIntentService.class);
        intent.setAction("com.pelmelix.whatsnewfeedlibrary.action.CHECK_WHATS_NEW");
        context.startService(intent);
    }

    public static void startLoadWhatsNew(Context context) {
        Intent intent = new Intent(context, WhatsNewIntentService.class);
        intent.setAction("com.pelmelix.whatsnewfeedlibrary.action.LOAD_WHATS_NEW");
        context.startService(intent);
    }

    public static void startCheckForSurveys(Context context) {
        Intent intent = new Intent(context, WhatsNewIntentService.class);
        intent.setAction("com.pelmelix.whatsnewfeedlibrary.action.CHECK_FOR_SURVEYS");
        context.startService(intent);
    }

    /**
     * Handle Intents
     */
    @Override
    protected void onHandleIntent(Intent intent) {

        // IntentService delivers intents one at a time on a single worker thread, so these jobs
        // never run at the same time within this service; a null intent is skipped.
        if (intent != null) {
            final String action = intent.getAction();

            if ("com.pelmelix.whatsnewfeedlibrary.action.CHECK_WHATS_NEW".equals(action)) {
                fetchWhatsNew();
            } else if ("com.pelmelix.whatsnewfeedlibrary.action.LOAD_WHATS_NEW".equals(action)) {
                loadWhatsNew();
            } else if ("com.pelmelix.whatsnewfeedlibrary.action.CHECK_FOR_SURVEYS".equals(action)) {
                checkForSurveys();
            } else if ("com.pelmelix.whatsnewfeedlibrary.action.SAVE_SURVEYS".equals(action)) {
                handleSaveSurveys();
            } else if (action.equals(Intent.ACTION_BOOT_COMPLETED)) {
                // Nothing to do on boot
            } else if (action.equals(Intent.ACTION_MY_PACKAGE_REPLACED)) {
                // After the app package is replaced the survey check runs again, just as for the
                // explicit check action, while boot completion does nothing.
                checkForSurveys();
            }
        }
    }

    /**
     * Fetching What's New
     */
    private void fetchWhatsNew() {

        // The cache is read before the download so that it still holds the previous result to
        // compare against once the new response has been written over it.
        List<WhatsNewItem> previousItems = readCachedWhatsNew();

        // The query is built by plain concatenation, so a url U with language en and stage beta
        // gives U?language=en&stage=beta.
        String requestURL = settings.whatsNewUrl + "?language=" + settings.language + "&stage=" + settings.stage;
        JSONObject json = fetchJson(requestURL, null);

        if (json != null) {
            List<WhatsNewItem> newItems = new ArrayList<>();
            try {
                // Only a response whose success field is 1 is parsed; any other value, or a
                // missing field (a printed JSONException), leaves newItems empty so nothing is
                // cached, posted or stored.
                int success = json.getInt("success");
                if (success == 1) {
                    JSONArray results = json.getJSONArray("results");
                    newItems = parseWhatsNewItems(results);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Make sure we got new items
            if (newItems.size() > 0) {
                // Write file
                writeFile(whatsNewFileName, json.toString());
                // Broadcast
                EventBus.getDefault().post(new WhatsNewEvent(newItems));
                // Update settings
                settings.setItems(newItems, false);

                // With no earlier cache, as on the first successful fetch or with an unreadable
                // file, the user is not notified; otherwise the items reported by
                // WhatsNewItem.getDifferences drive a NewItemsEvent, a notification listing their
                // titles and the KEY_NEW_ITEMS preference set to true.
                if (previousItems != null) {
                    // Find items different from last
                    List<WhatsNewItem> differences = WhatsNewItem.getDifferences(previousItems, newItems);
                    if (differences.size() > 0) {
                        // Generate event
                        EventBus.getDefault().post(new NewItemsEvent(differences));

                        // Create alert
                        List<String> titles = new ArrayList<>();
                        for (WhatsNewItem item : differences) {
                            titles.add(item.title);
                        }
                        com.pelmelix.whatsnewfeedlibrary.util.NotificationHelper.showNewItemsNotification(this, differences.size(),
                                titles.toArray(new String[0]));
                        PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean(WhatsNewSettings.KEY_NEW_ITEMS, true).apply();
                    }
                }
            }
        }

        // Post an empty event once the check is done
        EventBus.getDefault().post(new com.pelmelix.whatsnewfeedlibrary.event.EmptyEvent());
    }

    /**
     * Replays stored data: the cached feed, if any, then the saved surveys, which are also passed
     * to SurveyManager.setSurveys. Survey items are built with scheduleAlarms true, so invitation
     * alarms are scheduled again on every load.
     */
    void loadWhatsNew() {

        // Load whats-new
        List<WhatsNewItem> newItems = readCachedWhatsNew();
        if (newItems != null) {
            // Update settings
            settings.setItems(newItems, false);
            // Broadcast
            EventBus.getDefault().post(new WhatsNewEvent(newItems));
        }

        // Load surveys
        // Load surveys from json
        List<Survey> surveys = readSurveys();
        // Hand them to the survey manager
        SurveyManager.getInstance(this).setSurveys(surveys);
        // Now pass to the usual path
        List<WhatsNewItem> surveyModels = toWhatsNewItems(surveys, true);
        // surveyModels is null only when readSurveys returned null, as for a missing or empty
        // surveys.json, since Gson returns null for empty input.
        if (surveyModels != null) {
            settings.setItems(surveyModels, true);
            // Broadcast
            EventBus.getDefault().post(new WhatsNewEvent(surveyModels));
        }
    }

    /**
     * Getters
     */
    List<WhatsNewItem> readCachedWhatsNew() {
        // Load previous results
        String data = readFile(whatsNewFileName);
        JSONObject json = null;
        // readFile returns an empty string for a missing or unreadable file, so an empty string
        // means no cache; a parse failure or missing results array also ends in null, which
        // callers treat as no previous result.
        if (data.length() > 0) {
            try {
                json = new JSONObject(data);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (json != null) {
            try {
                JSONArray results = json.getJSONArray("results");
                return parseWhatsNewItems(results);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Removes matching surveys from the given list itself and returns that same list, so the
     * caller's list changes too; with filtering off or a null list the input comes back untouched.
     */
    private List<Survey> filterSurveys(List<Survey> surveys) {
        // When filtering is on, drop surveys with status 2
        if (settings.filterSurveys) {
            if (surveys != null) {
                Iterator<Survey> iterator = surveys.iterator();
                while (iterator.hasNext()) {
                    if (iterator.next().status == 2) {
                        iterator.remove();
                    }
                }
            }
        }
        return surveys;
    }

    /**
     * Surveys
     */
    private void handleSaveSurveys() {
        saveSurveys();
    }

    /**
     * A fresh loader from SurveyManager.createLoader is set before each check; results arrive
     * through the listener, and only onSurveysUpdated acts on them.
     */
    private void checkForSurveys() {
        final SurveyManager surveyManager = SurveyManager.getInstance(this);
        // Setup loader
        surveyManager.loader = SurveyManager.createLoader(this);
        // Check for updates
        surveyManager.checkForUpdates(new SurveyListener() {
            @Override
            public void onSurveyAdded(Survey survey) {
            }

            @Override
            public void onSurveysUpdated(Survey s) {
                final List<Survey> surveys = filterSurveys(surveyManager.getSurveys());
                // Store new for later
                List<WhatsNewItem> whatsNewItems = toWhatsNewItems(surveys, true);
                if (whatsNewItems != null) {
                    settings.setItems(whatsNewItems, true);
                    // Notify app
                    EventBus.getDefault().post(new com.pelmelix.surveysystemlibrary.tnssurvey.events.SurveysUpdatedEvent(surveys));
                    // Notify user
                    List<Survey> oldSurveys = readSurveys();
                    // oldSurveys is read from surveys.json before saveSurveys below overwrites it,
                    // so the comparison is against the last saved state; scheduleAlarms is false
                    // so these old copies schedule no invitation alarms.
                    List<WhatsNewItem> oldItems = toWhatsNewItems(oldSurveys, false);
                    List<WhatsNewItem> differences = WhatsNewItem.getDifferences(oldItems, whatsNewItems);
                    if (differences.size() > 0) {
                        // Generate event
                        EventBus.getDefault().post(new NewItemsEvent(differences));

                        // Create alert
                        List<String> titles = new ArrayList<>();
                        for (WhatsNewItem item : differences) {
                            titles.add(item.title);
                        }
                        com.pelmelix.whatsnewfeedlibrary.util.NotificationHelper.showNewItemsNotification(WhatsNewIntentService.this, differences.size(),
                                titles.toArray(new String[0]));
                        PreferenceManager.getDefaultSharedPreferences(WhatsNewIntentService.this).edit().putBoolean(WhatsNewSettings.KEY_NEW_ITEMS, true).apply();
                    }
                    // Store
                    saveSurveys();
                }
            }

            @Override
            public void onQuestionsLoaded(Survey survey) {
                Log.i(TAG, "Survey Questions Loaded - " + survey.name);
            }
        });
    }

    /**
     * Uses the same date pattern as readSurveys, so dates written here parse back with the first
     * Gson there. The list is filtered as in the survey check and written whole, replacing the
     * file; a null list is written as the JSON text null.
     */
    void saveSurveys() {
        Gson gson = new GsonBuilder()
                .setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ")
                .create();
        List<Survey> surveys = filterSurveys(SurveyManager.getInstance(this).getSurveys());
        if (surveys != null) {
            if (surveys.size() > 0) {
                Log.i(TAG, "Save Surveys - " + surveys.get(0).id + ", " + surveys.get(0).description + ", " + surveys.get(0).toString());
                Log.i(TAG, "Save Surveys - " + surveys.get(0).questions);
            }
        }
        String data = gson.toJson(surveys);

        Log.i(TAG, "Save Surveys Data - " + data.length());

        // Save to file
        writeFile(surveysFileName, data);
    }

    /**
     * Survey Converters
     */
    List<WhatsNewItem> toWhatsNewItems(List<Survey> items, boolean scheduleAlarms) {
        // A null list gives null, which callers use to skip setItems and events, while an empty
        // list gives an empty list.
        if (items == null) {
            return null;
        }

        List<WhatsNewItem> whatsNewItems = new ArrayList<>();

        // A single survey can generate two items
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                // Create whats new items from survey
                final Survey survey = items.get(i);
                // Survey Teaser
                whatsNewItems.add(new SurveyTeaserItem(survey));
                // Survey Invitation
                if (survey.questions != null && survey.invitation != null) {
                    // An invitation is added only when its start time is at or before now: two
                    // surveys, only one having questions, an invitation and a past start date,
                    // give three items, two teasers and one invitation. A future start date leaves
                    // just the teaser until a later conversion.
                    if (survey.invitation.startDate.getTime() <= new Date().getTime()) {
                        SurveyInvitationItem item = new SurveyInvitationItem(survey);
                        whatsNewItems.add(item);

                        // Fire alarm (not for the surveys read only to compare)
                        if (scheduleAlarms)
                            com.pelmelix.whatsnewfeedlibrary.util.NotificationHelper.scheduleInvitationAlarm(this, item);
                    }
                }
            }
        }
        return whatsNewItems;
    }

    List<Survey> readSurveys() {
        List<Survey> surveys = new ArrayList<>();
        // Load from file
        String data = readFile(surveysFileName);
        Gson gson = new GsonBuilder()
                .setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ")
                .create();
        // If the typed parse throws, surveys keeps its initial empty list and a default Gson
        // retries; if that also fails the empty list is returned. A missing or empty file instead
        // makes Gson return null.
        try {
            surveys = gson.fromJson(data, new TypeToken<ArrayList<Survey>>() {
            }.getType());
        } catch (Exception e) {
            // Retry without the date format
            Gson backupGson = new Gson();
            try {
                surveys = backupGson.fromJson(data, new TypeToken<ArrayList<Survey>>() {
                }.getType());
            } catch (Exception ee) {
                ee.printStackTrace();
            }
        }
        if (surveys != null) {
            if (surveys.size() > 0) {
                Log.i(TAG, "Load Surveys - " + surveys.get(0).id + ", " + surveys.get(0).description + ", " + surveys.get(0).toString());
                Log.i(TAG, "Load Surveys - " + surveys.get(0).questions);
            }
        }

        return surveys;
    }

    /** The surveys saved to surveys.json, read by the survey manager of a new process. */
    public static List<Survey> readSurveys(Context context) {
        // Builds an instance outside the service lifecycle and attaches the given context, so
        // readFile resolves the files directory through that context.
        WhatsNewIntentService service = new WhatsNewIntentService();
        service.attachBaseContext(context);
        return service.readSurveys();
    }

    /**
     * What's New Converters
     */
    List<WhatsNewItem> parseWhatsNewItems(JSONArray jsonArray) throws JSONException {
        ArrayList<WhatsNewItem> items = new ArrayList<>();
        // A failing WhatsNewItem constructor skips only that entry, so three entries with one bad
        // give two items; an element that is not an object makes getJSONObject throw out of this
        // method to the caller's catch.
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject json = jsonArray.getJSONObject(i);
            try {
                items.add(new WhatsNewItem(json));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return items;
    }

    /**
     * File Helpers
     */
    boolean writeFile(String filename, String data) {
        // FileWriter truncates an existing file, so each call replaces the contents; the result is
        // false when an IOException occurs.
        File file = new File(getApplicationContext().getFilesDir(), filename);
        try (FileWriter filewriter = new FileWriter(file)) {
            filewriter.write(data);
            filewriter.flush();

            return true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    String readFile(String filename) {
        try {
            File file = new File(getApplicationContext().getFilesDir(), filename);
            // A missing file and an IOException both yield an empty string; the bytes are decoded
            // with the platform default charset.
            if (file.exists()) {
                FileInputStream stream = new FileInputStream(file);
                byte[] data = new byte[stream.available()];
                stream.read(data);
                stream.close();
                return new String(data);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Issues a plain request with default connection settings and returns null for a malformed
     * URL, an I/O failure while opening or reading, including an HTTP error status that makes
     * getInputStream throw, or a body that is not a JSON object; fetchWhatsNew treats null as no
     * update.
     */
    public JSONObject fetchJson(String url, List nameValuePairs) {
        URL urlObj;
        HttpURLConnection urlConnection;
        try {
            urlObj = new URL(url);
            urlConnection = (HttpURLConnection) urlObj.openConnection();
        } catch (MalformedURLException ex) {
            Log.e("JSON Parser", "Error due to a malformed URL " + ex.toString());
            return null;
        } catch (IOException ex) {
            Log.e("JSON Parser", "IO error " + ex.toString());
            return null;
        }

        String json;
        try {
            // read the response
            InputStream in = new BufferedInputStream(urlConnection.getInputStream());
            BufferedReader reader = new BufferedReader(new InputStreamReader(in));
            // available() only sizes the builder's starting capacity; the loop reads to the end of
            // the stream and rejoins lines with a newline.
            StringBuilder total = new StringBuilder(in.available());
            String line;
            while ((line = reader.readLine()) != null) {
                total.append(line).append('\n');
            }
            json = total.toString();
        } catch (IOException e) {
            Log.e("JSON Parser", "IO error " + e.toString());
            return null;
        } finally {
            // The connection is released in finally whether reading succeeded or failed.
            urlConnection.disconnect();
        }

        JSONObject jObj = null;
        try {
            jObj = new JSONObject(json);
        } catch (JSONException e) {
            Log.e("JSON Parser", "Error parsing data " + e.toString());
        }

        return jObj;
    }
}
