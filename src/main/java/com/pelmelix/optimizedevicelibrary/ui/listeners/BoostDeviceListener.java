package com.pelmelix.optimizedevicelibrary.ui.listeners;

/** The boost screen's host: told when the boost has run through, and asked to finish it. */
public interface BoostDeviceListener {
    void onBoostComplete();

    void finishBoost();
}
