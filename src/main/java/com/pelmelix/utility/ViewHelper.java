package com.pelmelix.utility;

import android.app.Activity;
import android.view.View;

/** Container scaling under the name the overlays use; see {@link ViewScaler}. */
public class ViewHelper
{
    public static void setUpContainer(Activity activity, View container)
    {
        ViewScaler.scaleToScreen(activity, container);
    }
}
