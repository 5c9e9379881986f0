package com.pelmelix.apprecs.navigation;

import android.content.Context;
import android.content.Intent;

import com.pelmelix.apprecs.intent.IntentFactory;

/** The survey's name for {@link IntentFactory#createIntent}. */
public class AppRecsNavigator {

	public static Intent createIntent(Context context, String whichFragment) {
		return IntentFactory.createIntent(context, whichFragment, null);
	}
}
