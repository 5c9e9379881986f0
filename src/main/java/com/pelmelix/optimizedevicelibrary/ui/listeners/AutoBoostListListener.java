package com.pelmelix.optimizedevicelibrary.ui.listeners;

import android.app.Activity;

/** The auto-boost list's host: opens the auto boost of the alarm tapped (-1 = a new one). */
public interface AutoBoostListListener {
    void openAutoBoostForAlarm(int alarmId, Activity activity);
}
