package helpers;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The log of the map's events (no analytics service is named: they are kept and written to the log). */
public class EventLogger {
    private static EventLogger instance;
    private final List<String> events = Collections.synchronizedList(new ArrayList<String>());

    public static synchronized EventLogger getInstance(Context context) {
        if (instance == null) {
            instance = new EventLogger();
        }
        return instance;
    }

    public void logEvent(EventName name, Bundle params) {
        String entry = params == null ? name.name() : name.name() + " " + params;
        events.add(entry);
        Log.i("EventLogger", entry);
    }

    public List<String> getEvents() {
        return new ArrayList<>(events);
    }
}
