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

    public final ListenerRegistry listenerRegistry = new ListenerRegistry();

    /** The screens registered with the app while they show. */
    public static class ListenerRegistry
    {
        private final java.util.List<Object> listeners = new java.util.concurrent.CopyOnWriteArrayList<>();

        public void register(Object listener)
        {
            if (!listeners.contains(listener))
                listeners.add(listener);
        }

        public void unregister(Object listener)
        {
            listeners.remove(listener);
        }
    }

    /** The popups' theme. */
    public int getAppTheme()
    {
        return R.style.App_Theme_Green;
    }

    /** Shows the screen's toolbar (R.id.toolbar in its layout) as its action bar, with the title. */
    public void setupToolbar(androidx.appcompat.app.AppCompatActivity activity, String title)
    {
        androidx.appcompat.widget.Toolbar toolbar = activity.findViewById(R.id.toolbar);
        toolbar.setVisibility(android.view.View.VISIBLE);
        toolbar.setTitle(title);
        activity.setSupportActionBar(toolbar);
    }
}
