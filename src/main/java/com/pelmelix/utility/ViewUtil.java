package com.pelmelix.utility;

import android.content.Context;
import android.view.View;

/** The app-wide styling of an inflated view tree: laid out for 720x1280, scaled to the screen (see {@link ViewScaler}). */
public class ViewUtil
{
    public static void styleView(Context context, View view)
    {
        ViewScaler.scaleView(view, DisplayInfo.getScreenSize(context), ViewScaler.DESIGN_SIZE);
    }
}
