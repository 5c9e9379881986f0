package com.belvidor.android.widgets.battery.tnssurvey;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseInstallation;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.List;

/**
 * The battery app's survey: the newest "TNSSurvey" object in Parse (title, message and its questions as a JSON
 * array), kept with the user's progress in the preferences "tns_survey". A survey is due until it is completed.
 */
public class SurveyManager
{
    private static final String TAG = "SurveyManager";
    private static SurveyManager instance;

    public Survey survey;

    private final SharedPreferences prefs;
    private final Gson gson = new Gson();

    private SurveyManager(Context context)
    {
        prefs = context.getSharedPreferences("tns_survey", Context.MODE_PRIVATE);
        survey = gson.fromJson(prefs.getString("survey", "null"), Survey.class);
    }

    public static synchronized SurveyManager getInstance(Context context)
    {
        if (instance == null) {
            instance = new SurveyManager(context);
        }
        return instance;
    }

    /** Looks for the newest survey in Parse; a new one replaces the kept one and its check alarm is set. */
    public void checkSurveys()
    {
        ParseQuery.getQuery("TNSSurvey").orderByDescending("createdAt").findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> objects, ParseException e) {
                if (e != null || objects.isEmpty()) {
                    return;
                }
                ParseObject newest = objects.get(0);
                if (survey == null || !newest.getObjectId().equals(survey.id)) {
                    Survey found = new Survey();
                    found.id = newest.getObjectId();
                    found.title = newest.getString("title");
                    found.message = newest.getString("message");
                    if (newest.getJSONArray("questions") != null) {
                        found.questions = gson.fromJson(newest.getJSONArray("questions").toString(),
                                new TypeToken<List<SurveyQuestion>>() {}.getType());
                    }
                    survey = found;
                    saveState();
                    Log.i(TAG, "New survey " + survey.id);
                }
                TNSSurveyAlarmController.getInstance().scheduleAlarm();
            }
        });
    }

    public boolean isSurveyDue()
    {
        return survey != null && !survey.completed && !survey.questions.isEmpty();
    }

    /** The user was asked to take the survey. */
    public void markNotified()
    {
        survey.inProgress = true;
        saveState();
    }

    public void saveState()
    {
        prefs.edit().putString("survey", gson.toJson(survey)).apply();
    }

    /** Sent with the answers: this install's id. */
    public String getUuid()
    {
        ParseInstallation installation = ParseInstallation.getCurrentInstallation();
        String uuid = installation.getString("UUID");
        return uuid != null ? uuid : installation.getInstallationId();
    }

    public String getSurveyId()
    {
        return survey == null ? "" : survey.id;
    }
}
