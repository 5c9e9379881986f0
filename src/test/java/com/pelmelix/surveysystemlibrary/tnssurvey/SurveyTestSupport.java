package com.pelmelix.surveysystemlibrary.tnssurvey;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.time.Duration;

/** The survey tests' helpers: a fresh Parse store and singletons, the main looper, views found by their text. */
public final class SurveyTestSupport
{
    /**
     * Points the Parse store at the given folder and sets each class's static field named exactly
     * "instance" to null. A class without that field fails with NoSuchFieldException, and
     * set(null, ...) works only on a static field.
     */
    public static void reset(String parseStore, Class<?>... singletons) throws Exception
    {
        System.setProperty("parse.store", parseStore);
        for (Class<?> singleton : singletons) {
            Field field = singleton.getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    public static void idle()
    {
        // Advances fake time by two seconds, so delayed posts due in that window run too, not just
        // those already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    public static View find(View view, String text)
    {
        // Searches depth first and returns the first view whose whole text matches exactly.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString()))
            return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null)
                return found;
        }
        return null;
    }

    public static boolean logged(String event)
    {
        // Substring match, so a short event name also matches longer messages that contain it.
        return ShadowLog.getLogsForTag("EventTracker").stream().anyMatch(item -> item.msg.contains(event));
    }
}
