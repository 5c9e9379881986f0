package com.pelmelix.apprecs.intent;

import android.content.Context;
import android.content.Intent;

/** The home screen's name for {@link IntentFactory#createIntent}. */
public class AppRecsIntents {

	public static Intent createIntent(Context context, String whichFragment) {
		return IntentFactory.createIntent(context, whichFragment, null);
	}
}
