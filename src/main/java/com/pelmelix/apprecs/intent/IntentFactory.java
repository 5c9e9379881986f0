package com.pelmelix.apprecs.intent;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.pelmelix.apprecs.activity.AppQuestActivity;

/** Intents that open App Quest's screens. */
public class IntentFactory {

	/**
	 * @param whichFragment the screen ("App Search Engine" when null)
	 * @param extras the screen's arguments, may be null
	 */
	public static Intent createIntent(Context context, String whichFragment, Bundle extras) {
		Intent intent = new Intent(context, AppQuestActivity.class);
		if (extras != null) {
			intent.putExtras(extras);
		}
		intent.putExtra("whichFragment", whichFragment);
		return intent;
	}
}
