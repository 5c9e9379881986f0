package lib.core.callback;

import android.os.Bundle;

import com.pelmelix.listeners.ActivityLaunchListener;

/** The launch callback under the name AllSystemsNoActionBarActivity implements. */
public interface LogZipper extends ActivityLaunchListener
{
    void onComplete(Bundle launchRequest);

    @Override
    default void launchActivity(Bundle args)
    {
        onComplete(args);
    }
}
