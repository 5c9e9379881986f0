package com.pelmelix.toggledevicecomponentlibrary.listener;

/** A host of the toggles told when WRITE_SETTINGS is needed and when it must restart. */
public interface ComponentToggleListener
{
    void onWriteSettingsRequired();

    void onRestartRequired();
}
