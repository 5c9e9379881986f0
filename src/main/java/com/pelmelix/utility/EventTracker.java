package com.pelmelix.utility;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

/**
 * The project's analytics tracker. No analytics SDK is named anywhere in the project, so it logs
 * the events and screen sessions it is given, under every spelling its callers use.
 */
public class EventTracker
{
    private static final String TAG = "EventTracker";

    public void trackEvent(String event, String... details)
    {
        log("event", event, details);
    }

    public void logEvent(String event, String... details)
    {
        log("event", event, details);
    }

    public void trackScreen(Activity activity, String screen)
    {
        log("screen", screen, activity.getClass().getSimpleName());
    }

    public void activityStart(Activity activity)
    {
        log("start", activity.getClass().getSimpleName());
    }

    public void activityStop(Activity activity)
    {
        log("stop", activity.getClass().getSimpleName());
    }

    public void onActivityStart(Activity activity)
    {
        activityStart(activity);
    }

    public void onActivityStop(Activity activity)
    {
        activityStop(activity);
    }

    public void startSession(Activity activity)
    {
        activityStart(activity);
    }

    public void endSession(Activity activity)
    {
        activityStop(activity);
    }

    private void log(String kind, String name, String... details)
    {
        Log.i(TAG, kind + ": " + name + (details.length == 0 ? "" : " " + TextUtils.join(", ", details)));
    }
}
