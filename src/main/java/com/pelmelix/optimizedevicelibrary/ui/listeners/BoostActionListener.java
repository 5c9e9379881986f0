package com.pelmelix.optimizedevicelibrary.ui.listeners;

/** The host of a boost step only the user can take: shows the force-stop overlay over the app's settings page. */
public interface BoostActionListener {
    void showSummaryDelayed();
}
