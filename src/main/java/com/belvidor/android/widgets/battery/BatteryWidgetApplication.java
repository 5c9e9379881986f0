package com.belvidor.android.widgets.battery;

import android.app.Application;

import com.pelmelix.utility.EventTracker;

/** The Battery Widget app: started by Android before any of its screens, widgets or receivers. */
public class BatteryWidgetApplication extends Application
{
    public static BatteryWidgetApplication instance;
    public static EventTracker eventTracker = new EventTracker();
    public static EventTracker tracker = eventTracker;

    @Override
    public void onCreate()
    {
        super.onCreate();
        instance = this;
    }
}
