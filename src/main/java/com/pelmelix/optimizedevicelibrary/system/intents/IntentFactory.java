package com.pelmelix.optimizedevicelibrary.system.intents;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.pelmelix.optimizedevicelibrary.system.activity.AllSystemsNoActionBarActivity;
import com.pelmelix.optimizedevicelibrary.system.activity.BoostSystemActivity;
import com.pelmelix.optimizedevicelibrary.system.activity.SettingsOverlay;

/** The intents to the boost's screens: a boost screen by its tag ("White List", ...), a popup, the settings overlay. */
public class IntentFactory {
    public static final String EXTRA_SCREEN = "whichFragment";

    /** The boost screen named {@code screen}; with no name the boost picks its start screen. */
    public static Intent createBoostSystemIntent(Context context, String screen, Bundle extras) {
        return screenIntent(new Intent(context, BoostSystemActivity.class), screen, extras);
    }

    public static Intent createPopupIntent(Context context, String screen, Bundle extras) {
        return screenIntent(new Intent(context, AllSystemsNoActionBarActivity.class), screen, extras);
    }

    /** The overlay over system Settings; the extras carry its "MESSAGE_HANDLE". */
    public static Intent createSettingsOverlayIntent(Context context, Bundle extras) {
        return screenIntent(new Intent(context, SettingsOverlay.class), null, extras);
    }

    private static Intent screenIntent(Intent intent, String screen, Bundle extras) {
        if (extras != null) {
            intent.putExtras(extras);
        }
        if (screen != null) {
            intent.putExtra(EXTRA_SCREEN, screen);
        }
        return intent;
    }
}
