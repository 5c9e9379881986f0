package com.pelmelix.surveysystemlibrary.tnssurvey;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseInstallation;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.SaveCallback;
import com.pelmelix.whatsnewfeedlibrary.service.WhatsNewIntentService;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The survey store: the surveys loaded from Parse ("Survey" objects; their objectId is the survey's id), the
 * one being taken, the host's look settings (header colour, title, progress text) and the reader's text size.
 * Responses are saved to Parse as "TNSSurveyResponse" objects.
 */
public class SurveyManager
{
    private static final String TAG = "SurveyManager";
    private static SurveyManager instance;

    public ParseQuery<ParseObject> loader;
    public Survey currentSurvey;
    public int headerColor = 0;
    public String title;
    public boolean showProgressText = true;

    private final Context context;
    private List<Survey> surveys;
    private String selectedId;
    private Location lastLocation;

    private SurveyManager(Context context)
    {
        this.context = context.getApplicationContext();
    }

    public static synchronized SurveyManager getInstance(Context context)
    {
        if (instance == null) {
            instance = new SurveyManager(context);
        }
        return instance;
    }

    /** The loader: the query of the surveys in Parse. */
    public static ParseQuery<ParseObject> createLoader(Context context)
    {
        return ParseQuery.getQuery("Survey");
    }

    /** Loads the surveys; those already held keep their answers and state. */
    public void checkForUpdates(final SurveyListener listener)
    {
        loader.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> objects, ParseException e) {
                if (e != null) {
                    Log.w(TAG, "Can't load the surveys: " + e.getMessage());
                    return;
                }
                Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").create();
                List<Survey> loaded = new ArrayList<>();
                Survey last = null;
                for (ParseObject object : objects) {
                    Survey survey = find(object.getObjectId());
                    if (survey == null) {
                        JSONObject json = new JSONObject();
                        try {
                            for (String key : object.keySet()) {
                                json.put(key, JSONObject.wrap(object.get(key)));
                            }
                        } catch (JSONException ex) {
                            Log.w(TAG, "Can't read the survey " + object.getObjectId());
                            continue;
                        }
                        survey = gson.fromJson(json.toString(), Survey.class);
                        survey.id = object.getObjectId();
                        listener.onSurveyAdded(survey);
                    }
                    if (survey.questions != null) {
                        listener.onQuestionsLoaded(survey);
                    }
                    loaded.add(survey);
                    last = survey;
                }
                setSurveys(loaded);
                listener.onSurveysUpdated(last);
            }
        });
    }

    /** The surveys held; in a new process, those the feed's service saved, with their answers. */
    public List<Survey> getSurveys()
    {
        if (surveys == null) {
            surveys = WhatsNewIntentService.readSurveys(context);
        }
        return surveys;
    }

    public void setSurveys(List<Survey> surveys)
    {
        this.surveys = surveys;
        if (selectedId != null) {
            currentSurvey = find(selectedId);
        }
    }

    public void selectSurvey(String id)
    {
        selectedId = id;
        currentSurvey = find(id);
    }

    public String getCurrentSurveyId()
    {
        return currentSurvey == null ? null : currentSurvey.id;
    }

    private Survey find(String id)
    {
        if (getSurveys() != null) {
            for (Survey survey : surveys) {
                if (survey.id != null && survey.id.equals(id)) {
                    return survey;
                }
            }
        }
        return null;
    }

    /** Keeps the answers given so far: the feed's service saves the surveys. */
    public void saveProgress(int questionIndex, String surveyId)
    {
        Log.i(TAG, "Progress of " + surveyId + ": question " + questionIndex);
        context.startService(new Intent("com.pelmelix.whatsnewfeedlibrary.action.SAVE_SURVEYS").setComponent(
                new ComponentName(context, "com.pelmelix.whatsnewfeedlibrary.service.WhatsNewIntentService")));
    }

    /** The reader's text size factor (0.8 to 1.4). */
    public void setTextSize(Context context, float factor)
    {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putFloat("surveyTextSize", factor).apply();
    }

    /** The text size in pixels of the 720x1280 design the layouts are scaled from. */
    public float getTextSize(Context context)
    {
        return 36f * PreferenceManager.getDefaultSharedPreferences(context).getFloat("surveyTextSize", 1.0f);
    }

    /** One of the 25 progress images, for the part done (0 to 1). */
    public Drawable getProgressDrawable(double progress)
    {
        int image = Math.max(1, Math.min(25, (int) Math.ceil(progress * 25)));
        return ContextCompat.getDrawable(context,
                context.getResources().getIdentifier("bw_survey_progress_" + image, "drawable", context.getPackageName()));
    }

    public void setLastLocation(Location location)
    {
        lastLocation = location;
    }

    /** Saves the current survey's answers (the checked answer ids of each question) to Parse. */
    public void submitResponses(final SubmitCallback callback)
    {
        final Survey survey = currentSurvey;
        final ParseObject response = new ParseObject("TNSSurveyResponse");
        StringBuilder answers = new StringBuilder();
        for (int i = 0; i < survey.questions.size(); i++) {
            String separator = "";
            for (Answer answer : survey.questions.get(i).answers) {
                if (answer.checked) {
                    answers.append(separator).append(answer.id);
                    separator = "|";
                }
            }
            if (i != survey.questions.size() - 1) {
                answers.append(',');
            }
        }
        response.put("survey_id", survey.id);
        response.put("uuid", ParseInstallation.getCurrentInstallation().getInstallationId());
        response.put("answer_set", answers.toString());
        response.put("complete", survey.questions.get(survey.questions.size() - 1).answered);
        if (lastLocation != null) {
            response.put("latitude", lastLocation.getLatitude());
            response.put("longitude", lastLocation.getLongitude());
        }
        response.saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                if (e == null) {
                    survey.finished = true;
                    survey.completed = true;
                    saveProgress(survey.questions.size(), survey.id);
                }
                callback.onComplete(e, response);
            }
        });
    }
}
