package com.pelmelix.utility;

import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;

import com.belvidor.android.widgets.battery.R;

/**
 * The screen size the layouts are scaled to: portrait on a phone, landscape on a tablet
 * (the rule of MetricReportsFragmentActivity.getScreenSize).
 */
public class DisplayInfo
{
    public final Point screenSize;

    protected DisplayInfo(Context context)
    {
        screenSize = getScreenSize(context);
    }

    public static DisplayInfo create(Context context)
    {
        return new DisplayInfo(context);
    }

    public static DisplayInfo getInstance(Context context)
    {
        return create(context);
    }

    public static Point getScreenSize(Context context)
    {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        int small = Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels);
        int large = Math.max(displayMetrics.widthPixels, displayMetrics.heightPixels);
        if (context.getResources().getBoolean(R.bool.isTablet))
            return new Point(large, small);
        return new Point(small, large);
    }
}
