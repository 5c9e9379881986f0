package lib.core.support.navigation.intent;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/** Turns a launch request (the screen's class name under {@link #ACTIVITY}, the rest its extras) into its Intent. */
public class LaunchIntentBuilder
{
    public static final String ACTIVITY = "LAUNCH_ACTIVITY";

    public static Bundle request(Class<?> activity, Bundle extras)
    {
        Bundle request = new Bundle(extras);
        request.putString(ACTIVITY, activity.getName());
        return request;
    }

    public static Intent build(Context context, Bundle request)
    {
        Bundle extras = new Bundle(request);
        extras.remove(ACTIVITY);
        return new Intent().setClassName(context, request.getString(ACTIVITY)).putExtras(extras);
    }
}
