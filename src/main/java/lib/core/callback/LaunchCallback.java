package lib.core.callback;

import android.os.Bundle;

import com.pelmelix.listeners.ActivityLaunchListener;

/** The launch callback AllSystemsNoActionBarActivity implements. */
public interface LaunchCallback extends ActivityLaunchListener
{
    void onComplete(Bundle launchRequest);

    @Override
    default void launchActivity(Bundle args)
    {
        onComplete(args);
    }
}
