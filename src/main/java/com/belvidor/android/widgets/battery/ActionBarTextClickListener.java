package com.belvidor.android.widgets.battery;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

/** A tap on the custom action bar's label: the activity's back. */
class ActionBarTextClickListener implements View.OnClickListener
{
	private final AppCompatActivity activity;

	ActionBarTextClickListener(MetricReportsFragmentActivity owner, AppCompatActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(View v)
	{
		activity.onBackPressed();
	}
}
