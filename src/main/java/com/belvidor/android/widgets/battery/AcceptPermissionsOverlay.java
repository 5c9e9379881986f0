/*
 * Shows a themed, title-less overlay whose text explains a permission request, picked by the
 * "MESSAGE_HANDLE" intent extra, and closes with a fade when the OK area is tapped. Visibility is
 * reported to the shared event tracker from onStart and onStop.
 */
package com.belvidor.android.widgets.battery;

import android.Manifest;
import android.app.AppOpsManager;
import android.os.Bundle;
import androidx.fragment.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmelix.utility.ViewScaler;

public class AcceptPermissionsOverlay extends FragmentActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The theme comes from the application singleton and is applied before setContentView, so
		// the inflated layout uses its attributes.
		setTheme(BatteryWidgetApplication.instance.getThemeResource());
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.accept_permissions_overlay);

		View container = findViewById(R.id.container);
		ViewScaler.scaleToScreen(this, container);

		String extra = getIntent().getStringExtra("MESSAGE_HANDLE");
		// Without the extra the activity finishes at once, and no listener is put on the OK view.
		if(extra == null)
		{
			finish();
		}
		else
		{
			String message = "";
			// Matching ignores case. Phone state, fine location and external storage read all
			// share one text, and an extra that matches none of the five leaves the message empty.
			if (extra.equalsIgnoreCase(Manifest.permission.READ_PHONE_STATE))
				message = getResources().getString(R.string.standard_permission_overlay);
			else if(extra.equalsIgnoreCase(Manifest.permission.ACCESS_FINE_LOCATION))
				message = getResources().getString(R.string.standard_permission_overlay);
			else if(extra.equalsIgnoreCase(Manifest.permission.READ_EXTERNAL_STORAGE))
				message = getResources().getString(R.string.standard_permission_overlay);
			else if(extra.equalsIgnoreCase(Manifest.permission.WRITE_SETTINGS))
				message = getResources().getString(R.string.write_settings_overlay);
			else if(extra.equalsIgnoreCase(AppOpsManager.OPSTR_GET_USAGE_STATS))
				message = getResources().getString(R.string.package_usage_stats_overlay);

			TextView messageView = (TextView) findViewById(R.id.message);
			messageView.setText(message);

			LinearLayout ok = (LinearLayout) findViewById(R.id.ok);
			ok.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v) {
					finish();
					// Called right after finish so that the closing uses the fade pair instead of
					// the default transition.
					overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_fade_out);
				}
			});
		}
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		BatteryWidgetApplication.eventTracker.activityStart(this);
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		BatteryWidgetApplication.eventTracker.activityStop(this);
	}
}
