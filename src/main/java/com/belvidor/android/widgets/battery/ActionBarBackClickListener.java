package com.belvidor.android.widgets.battery;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

/** A tap on the custom action bar's back button: the activity's back. */
class ActionBarBackClickListener implements View.OnClickListener
{
	private final AppCompatActivity activity;

	ActionBarBackClickListener(MetricReportsFragmentActivity owner, AppCompatActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(View v)
	{
		activity.onBackPressed();
	}
}
