package lib.core.support.tracking;

import android.content.Context;

import com.pelmelix.utility.EventTracker;

/** The library's analytics handle: a session tracker and an event tracker, both the project's EventTracker. */
public class TrackingManager
{
    private static TrackingManager instance;

    public EventTracker sessionTracker = new EventTracker();
    public EventTracker eventTracker = new EventTracker();

    public static synchronized TrackingManager getInstance(Context context)
    {
        if (instance == null) {
            instance = new TrackingManager();
        }
        return instance;
    }
}
