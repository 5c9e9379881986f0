package com.pelmelix.utility;

import android.content.Context;
import android.graphics.Point;

/** Screen size under the name some screens use; see {@link DisplayInfo}. */
public class ScreenUtils
{
    public static Point getScreenSize(Context context)
    {
        return DisplayInfo.getScreenSize(context);
    }
}
