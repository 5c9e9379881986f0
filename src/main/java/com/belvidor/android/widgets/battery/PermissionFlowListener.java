package com.belvidor.android.widgets.battery;

import com.pelmelix.toggledevicecomponentlibrary.listener.ComponentToggleListener;

/**
 * A screen registered with BatteryWidgetApplication.registerListener: told when WRITE_SETTINGS must be asked for
 * and when it must restart (a new theme). One type with the toggles' ComponentToggleListener.
 */
public interface PermissionFlowListener extends ComponentToggleListener
{
    @Override
    default void onWriteSettingsRequired()
    {
    }
}
