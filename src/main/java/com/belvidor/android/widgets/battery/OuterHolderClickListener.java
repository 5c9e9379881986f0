package com.belvidor.android.widgets.battery;

import android.view.View;

/** A tap outside the popup closes it. */
class OuterHolderClickListener implements View.OnClickListener
{
	private final PopUpHolderActivity activity;

	OuterHolderClickListener(PopUpHolderActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(View v)
	{
		activity.closeActivity();
	}
}
