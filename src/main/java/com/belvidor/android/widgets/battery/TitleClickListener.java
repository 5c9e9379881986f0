package com.belvidor.android.widgets.battery;

import android.view.View;

/** The report's action-bar title tap: goes back (from an app's details to the list, else out). */
class TitleClickListener implements View.OnClickListener
{
	private final MetricReportsFragmentActivity owner;

	TitleClickListener(MetricReportsFragmentActivity owner)
	{
		this.owner = owner;
	}

	@Override
	public void onClick(View v)
	{
		owner.navigateBack();
	}
}
