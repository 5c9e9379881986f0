package com.belvidor.android.widgets.battery;

import android.content.Intent;

/** Hands an intent the BWVersionAlarmController received off the main thread to the main thread. */
final class IntentDispatchTask implements Runnable
{
	private final BWVersionAlarmController controller;
	private final Intent intent;

	IntentDispatchTask(BWVersionAlarmController controller, Intent intent)
	{
		this.controller = controller;
		this.intent = intent;
	}

	@Override
	public void run()
	{
		controller.handleIntent(intent);
	}
}
