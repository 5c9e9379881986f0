/*
 * Popup-styled activity that applies the application's theme, hides the title and hosts one
 * AppDetailsPopUpFragment built from the launch intent's extras. Clicks on the outer and inner
 * holders go to their own listener classes. Between onStart and onStop it is registered with the
 * application's listener registry, so a white list request made while it is visible opens the
 * "White List" screen.
 */
package com.belvidor.android.widgets.battery;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import android.view.Window;
import android.widget.LinearLayout;

import com.pelmelix.insight.fragments.AppDetailsPopUpFragment;
import com.pelmelix.insight.ui.callbacks.WhiteListRequestListener;

@SuppressLint("NewApi")
public class PopUpHolderActivity extends FragmentActivity implements WhiteListRequestListener {

	Fragment currentFragment;

	Handler handler = new Handler();

	@SuppressLint("InlinedApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		BatteryWidgetApplication app = BatteryWidgetApplication.instance;
		// The theme and the no-title feature must be set before setContentView; requesting a
		// window feature after the content is set throws.
		setTheme(app.getAppTheme());
		requestWindowFeature(Window.FEATURE_NO_TITLE);

	    
        setContentView(R.layout.popup_holder_activity_layout);

        LinearLayout outerHolder = (LinearLayout) this.findViewById(R.id.outer_holder);
		outerHolder.setOnClickListener(new OuterHolderClickListener(this));
	        
		LinearLayout fragmentHolder = (LinearLayout) this.findViewById(R.id.fragment_holder);
		fragmentHolder.setOnClickListener(new FragmentHolderClickListener(this));
		
		showFragment(appDetailsFragmentTag);
		
	}
	
    /**
     * Initialized at construction, so it is already set when onCreate calls showFragment.
     */
    private String appDetailsFragmentTag = "AppDetailsPopUpFragment";

	private void showFragment(String tag)
	{
			// Create new fragment and transaction
			currentFragment = getSupportFragmentManager().findFragmentByTag(tag);
			

			// After recreation the restored fragment is found by tag and reused rather than added
			// a second time.
			if (currentFragment == null) {
				
				// With no intent, an empty bundle is passed as the fragment arguments.
				Bundle extras = (getIntent()==null) ? new Bundle() : getIntent().getExtras();
				
				currentFragment = new AppDetailsPopUpFragment();				
				currentFragment.setArguments(extras);
				FragmentTransaction transaction = getSupportFragmentManager()
						.beginTransaction();

				transaction.add(R.id.fragment_holder, currentFragment, tag);

				transaction.commit();
			}	
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	final void closeActivity() {
		finish();
	}


	@Override
	protected void onStart() {
		super.onStart();
		BatteryWidgetApplication app = BatteryWidgetApplication.instance;
		// Paired with the unregister in onStop, so white list callbacks are received only while
		// the activity is visible.
		app.listenerRegistry.register(this);
	}// onStart()

	@Override
	protected void onStop() {
		super.onStop();
		BatteryWidgetApplication app = BatteryWidgetApplication.instance;
		app.listenerRegistry.unregister(this);
	}// onStop()

	@Override
	public void onWhiteListRequested() {
		startActivity(ScreenIntentFactory.createIntent(this, "White List"));
	}
}
