package com.pelmelix.utility;

import android.content.Context;

import java.util.Locale;

/** {@link LocaleUtils} under the name the popup host and the settings overlay use. */
public class ContextWrapperUtil extends LocaleUtils
{
    public static Locale resolveConfig(Context context)
    {
        return getLocale(context);
    }
}
