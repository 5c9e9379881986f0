package com.belvidor.android.widgets.battery;

import androidx.appcompat.app.AppCompatActivity;

/** A tap on the custom action bar's label: the activity's back, as its back button. */
class ActionBarTextClickListener extends ActionBarBackClickListener
{
	ActionBarTextClickListener(MetricReportsFragmentActivity owner, AppCompatActivity activity)
	{
		super(owner, activity);
	}
}
