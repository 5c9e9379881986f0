package com.belvidor.android.widgets.battery;

/** The report's action-bar back tap: goes back as a tap on its title does. */
class BackClickListener extends TitleClickListener
{
	BackClickListener(MetricReportsFragmentActivity owner)
	{
		super(owner);
	}
}
