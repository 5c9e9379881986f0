package com.pelmelix.optimizedevicelibrary.ui.listeners;

import android.app.Activity;

/** The app-details popup's host: opens the white list (1 = the boost's white list). */
public interface WhiteListListener {
    /**
     * whichWhiteList picks which white list to open, and activity is the one it is opened from.
     */
    void openWhiteListFromActivity(int whichWhiteList, Activity activity);
}
