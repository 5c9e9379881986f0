package com.pelmelix.utility;

import android.content.Context;

import com.belvidor.android.widgets.battery.R;

/** Hours and minutes ("5h 07m") in the language picked in the app. */
public class TimeFormatter
{
    public String formatTime(Context context, int hours, int minutes)
    {
        Context localized = LocaleUtils.wrap(context, LocaleUtils.getLocale(context));
        return localized.getString(R.string.time_format, hours, minutes);
    }
}
