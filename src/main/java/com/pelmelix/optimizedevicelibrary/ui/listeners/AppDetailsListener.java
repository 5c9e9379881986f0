package com.pelmelix.optimizedevicelibrary.ui.listeners;

import com.pelmelix.m2appinsight.sdk.vo.database.ApplicationDataVO;

/** The host of an app list: opens the app-details popup for the app tapped. */
public interface AppDetailsListener {
    void openAppDetails(ApplicationDataVO taskData);
}
