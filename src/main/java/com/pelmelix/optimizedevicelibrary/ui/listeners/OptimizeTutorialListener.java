package com.pelmelix.optimizedevicelibrary.ui.listeners;

/** The optimize tutorial's host: told which of the tutorial's three options the user took. */
public interface OptimizeTutorialListener {
    void onOptionSelected();

    void onAlternateOption();

    void onDismissOption();
}
