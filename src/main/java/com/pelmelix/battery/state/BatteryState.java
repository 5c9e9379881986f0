package com.pelmelix.battery.state;

import android.content.Context;

/** What the home screen last showed: the level, and the minutes added to the discharge estimate. */
public class BatteryState
{
    private static BatteryState instance;

    public int lastBatteryLevel = -1;
    public double timeOffset = 0;

    public static synchronized BatteryState getInstance(Context context)
    {
        if (instance == null)
            instance = new BatteryState();
        return instance;
    }
}
