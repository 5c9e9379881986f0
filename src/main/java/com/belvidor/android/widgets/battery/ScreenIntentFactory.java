package com.belvidor.android.widgets.battery;

import android.content.Context;
import android.content.Intent;

import com.pelmelix.optimizedevicelibrary.system.intents.IntentFactory;

/** The intent to the screen that shows the named fragment: the boost's screens ("White List", ...). */
public class ScreenIntentFactory
{
	public static Intent createIntent(Context context, String whichFragment)
	{
		return IntentFactory.createBoostSystemIntent(context, whichFragment, null);
	}
}
