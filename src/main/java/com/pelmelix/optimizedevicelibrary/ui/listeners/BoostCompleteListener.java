package com.pelmelix.optimizedevicelibrary.ui.listeners;

/** The completed boost's host: opens the apps that can be turned back on, or a feedback e-mail. */
public interface BoostCompleteListener {
    void openTurnBackOnScreen();

    void onSendFeedback();
}
