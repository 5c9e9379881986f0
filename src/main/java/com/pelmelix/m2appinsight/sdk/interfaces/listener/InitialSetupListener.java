package com.pelmelix.m2appinsight.sdk.interfaces.listener;

import com.pelmelix.sdk.vo.InitialSetupNotification;

/** Hears the progress of the SDK's initial setup (InitialSetupNotification.FLAG_SETUP_*). */
public interface InitialSetupListener extends Listener {
    void onInitialSetupStarted(InitialSetupNotification notification);
    void onInitialSetupUpdated(InitialSetupNotification notification);
    void onInitialSetupCompleted(InitialSetupNotification notification);
    void onInitialSetupError(InitialSetupNotification notification);
}
