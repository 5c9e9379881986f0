package com.pelmelix.widgetbuilderutility.listener;

/** The app's answer to a tap on one part of its widget (WidgetHelper.setClickListener). */
public interface WidgetClickListener
{
    void onBatteryClicked();

    void onRunningAppsClicked();

    void onPermissionsClicked(long id);
}
