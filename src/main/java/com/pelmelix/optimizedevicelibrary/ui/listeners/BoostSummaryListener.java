package com.pelmelix.optimizedevicelibrary.ui.listeners;

/** The boost summary's host: opens the screens the summary's buttons name. */
public interface BoostSummaryListener {
    void openAutoOptimize();

    void openAppsTurnBackOn();

    void openWhiteList();

    void openOptimizeTutorial();
}
