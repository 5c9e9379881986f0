package com.pelmelix.utility;

import android.content.Context;
import android.content.res.Configuration;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.util.Locale;

/**
 * Puts a screen in the language the user picked in the app: the code ("de", "zh_TW", ...) kept in the
 * default preferences under {@link #LANGUAGE_KEY} (BatteryWidgetApplication.setLanguage); none picked: the device's.
 */
public class LocaleUtils
{
    public static final String LANGUAGE_KEY = "language";

    public static Locale getLocale(Context context)
    {
        String code = PreferenceManager.getDefaultSharedPreferences(context).getString(LANGUAGE_KEY, null);
        if (TextUtils.isEmpty(code)) {
            return null;
        }
        String[] parts = code.split("_");
        return parts.length > 1 ? new Locale(parts[0], parts[1]) : new Locale(parts[0]);
    }

    public static Context wrap(Context base, Locale locale)
    {
        if (locale == null) {
            return base;
        }
        Configuration config = new Configuration(base.getResources().getConfiguration());
        config.setLocale(locale);
        return base.createConfigurationContext(config);
    }
}
