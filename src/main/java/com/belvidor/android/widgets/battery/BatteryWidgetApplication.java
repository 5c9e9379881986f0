package com.belvidor.android.widgets.battery;

import android.app.Application;

import com.belvidor.android.widgets.battery.tnssurvey.SurveyManager;
import com.pelmelix.m2appinsight.sdk.M2AppInsight;
import com.pelmelix.utility.EventTracker;

/** The Battery Widget app: started by Android before any of its screens, widgets or receivers. */
public class BatteryWidgetApplication extends Application
{
    public static BatteryWidgetApplication instance;
    public static EventTracker eventTracker = new EventTracker();
    public static EventTracker tracker = eventTracker;
    public static SurveyManager surveyManager;

    public BatteryWidgetApplication()
    {
        // receivers may be made before onCreate (Robolectric makes the manifest's at start); they read it
        instance = this;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        instance = this;
        // The monitoring SDK: its data server is the m2appinsight_api_root setting
        M2AppInsight.setApiRoot(getString(R.string.m2appinsight_api_root));
        M2AppInsight.initialize(this, getString(R.string.m2appinsight_api_key));
        surveyManager = SurveyManager.getInstance(this);
    }

    /** Keeps the language the user picked (a code such as "de" or "zh_CN"); screens wrap their context in it. */
    public void setLanguage(String langCode)
    {
        android.preference.PreferenceManager.getDefaultSharedPreferences(this).edit()
                .putString(com.pelmelix.utility.LocaleUtils.LANGUAGE_KEY, langCode).apply();
    }

    public String getLangCode()
    {
        return android.preference.PreferenceManager.getDefaultSharedPreferences(this)
                .getString(com.pelmelix.utility.LocaleUtils.LANGUAGE_KEY, java.util.Locale.getDefault().getLanguage());
    }
}
