package com.belvidor.android.widgets.battery.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.appcompat.app.AppCompatActivity;

import com.belvidor.android.widgets.battery.R;
import com.belvidor.android.widgets.battery.BatteryWidgetApplication;
import com.pelmelix.metricreportslibrary.fragment.BatteryAppsFragment;
import com.pelmelix.optimizedevicelibrary.monitor.DeviceMonitor;
import com.pelmelix.utility.Utility;

import java.util.Observable;
import java.util.Observer;

/**
 * Hosts a single fragment picked by the "whichFragment" extra and observes DeviceMonitor for as
 * long as the activity exists.
 */
public class FragmentHolderActivity extends AppCompatActivity implements Observer {
	DeviceMonitor deviceMonitor;
	Utility utility;
	Context hostActivity;
	// Active fragment
	private Fragment currentFragment;
	private String whichFragment = "";
	
	Handler handler = new Handler();
	
	@SuppressLint("InlinedApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setTheme(R.style.App_Theme_Green);
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			getWindow().setStatusBarColor(getResources().getColor(R.color.green_dark));
			getWindow().setNavigationBarColor(getResources().getColor(R.color.black));
		}
		
		deviceMonitor = DeviceMonitor.getInstance(this);
		utility = new Utility();

		setContentView(R.layout.fragment_activity_holder_layout);
		hostActivity = this;
		// The observer is added before the missing-extras check returns early, so onDestroy's
		// deleteObserver always has a matching registration.
		deviceMonitor.addObserver(this);

		// With no extras the screen closes at once, using the same exit animation as back, and
		// skips tracking and fragment creation.
		if (getIntent().getExtras() != null) {
			whichFragment = getIntent().getExtras().getString("whichFragment");
		} else {
			finish();
			overridePendingTransition(R.anim.flipout, R.anim.right_slide_out);
			return;
		}
		
		// Report the shown screen
		BatteryWidgetApplication.tracker.trackScreen(this, whichFragment);
				
		// Show selected fragment
		showFragment(whichFragment);		
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		deviceMonitor.deleteObserver(this);
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.flipout, R.anim.right_slide_out);
	}

	/**
	 * Shows the appropriate fragment view
	 * @param fragment tag of the fragment to show
	 */
	private void showFragment(String fragment) {
		// Looking up by tag first reuses the fragment the manager restored after recreation,
		// instead of stacking a second copy in the holder.
		currentFragment = getSupportFragmentManager().findFragmentByTag(fragment);
		
		// Fragment is not active
		if(currentFragment == null) {
			FragmentTransaction ft;
			if(fragment.equalsIgnoreCase("Battery Apps")) {
				currentFragment = new BatteryAppsFragment();
				final Bundle bundle = new Bundle();
				// These arguments open BatteryAppsFragment with no initial selection applied.
				bundle.putInt("resource_selected", 4);
				bundle.putInt("component_selected", 0);
				bundle.putBoolean("no_default_selection", true);
				currentFragment.setArguments(bundle);
			}
			ft = getSupportFragmentManager().beginTransaction();

			ft.add(R.id.fragment_holder, currentFragment, fragment);			
			ft.commit();		
		}
	}

	@Override
	public void update(Observable observable, Object data) {		
		// Get change data if available
		if (data != null) {
			try {
				int dataID = (Integer) data;
			} catch (Exception ex) {
			}
		}
	}

}
