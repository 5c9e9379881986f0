package com.pelmelix.toggledevicecomponentlibrary.listeners;

/** A host of the toggles that shows the WRITE_SETTINGS overlay when a toggle needs that access. */
public interface ToggleListener
{
    void showPermissionDelayed();
}
