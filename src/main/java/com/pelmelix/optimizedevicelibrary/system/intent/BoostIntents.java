package com.pelmelix.optimizedevicelibrary.system.intent;

import android.content.Context;
import android.content.Intent;

import com.pelmelix.optimizedevicelibrary.system.intents.IntentFactory;

/** The boost as the home screen opens it: no screen named, so the boost picks its start screen. */
public class BoostIntents {
    public static Intent createBoostIntent(Context context) {
        return IntentFactory.createBoostSystemIntent(context, null, null);
    }
}
