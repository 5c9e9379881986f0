package com.pelmelix.optimizedevicelibrary.ui.listeners;

/** The alarm-info popup's host: opens the list of auto-boost alarms. */
public interface AlarmInfoListener {
    void openAutoBoostList();
}
