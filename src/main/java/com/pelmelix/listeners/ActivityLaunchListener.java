package com.pelmelix.listeners;

import android.os.Bundle;

/** A popup host that launches the screen a finished popup names (see LaunchIntentBuilder). */
public interface ActivityLaunchListener
{
    void launchActivity(Bundle args);
}
