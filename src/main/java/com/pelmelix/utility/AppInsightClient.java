package com.pelmelix.utility;

import android.content.Context;

import com.pelmelix.m2appinsight.sdk.M2AppInsight;

/**
 * What the app asks of the AppInsight SDK before nagging the user: it is enabled while the user lets it
 * submit data (M2AppInsight's opt-out), and only then is the widget-install popup shown.
 */
public class AppInsightClient
{
    private static AppInsightClient instance;

    public static synchronized AppInsightClient getInstance(Context context)
    {
        if (instance == null)
            instance = new AppInsightClient();
        return instance;
    }

    public boolean isEnabled()
    {
        return M2AppInsight.isSubmittingData();
    }

    public boolean shouldShowWidgetPopup()
    {
        return isEnabled();
    }
}
