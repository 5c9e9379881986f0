package app.shared.util;

import android.content.Context;

import com.pelmelix.utility.DisplayInfo;

/** {@link DisplayInfo} under this library's name. */
public class DisplayScaler extends DisplayInfo
{
    protected DisplayScaler(Context context)
    {
        super(context);
    }

    public static DisplayScaler create(Context context)
    {
        return new DisplayScaler(context);
    }
}
