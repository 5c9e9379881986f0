/*
 * Shows a resource usage list in the first layout holder and, when an app is picked, an app
 * details fragment in the second holder, switching holder visibility rather than using the back
 * stack. Back presses first return from details to the list and only then leave the activity. The
 * action bar uses a custom view scaled from a 720x1280 reference layout, and the tag of the
 * current fragment is saved so an existing fragment is found again after recreation. Other
 * resource types open the system power usage screen, and info requests show a single dialog.
 */
package com.belvidor.android.widgets.battery;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.provider.Settings;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmelix.m2appinsight.sdk.vo.database.ApplicationDataVO;
import com.pelmelix.metricreportslibrary.fragments.AppDetailsFragment;
import com.pelmelix.metricreportslibrary.fragments.ResourceUsageFragment;
import com.pelmelix.ui.dialogs.ComponentInfoDialogFragment;
import com.pelmelix.utility.ViewScaler;
import com.pelmelix.utility.listeners.ResourceSelectionListener;

public class MetricReportsFragmentActivity extends AppCompatActivity implements ResourceSelectionListener
{
	Fragment currentFragment;

	LinearLayout fragmentHolder;
	LinearLayout secondFragmentHolder;

	TextView actionBarText;

	ImageButton backButton;

	final String logTag = "ComponentDetailsFragmentActivity";

	String fragmentTag = "fragment1";

	int fragmentType = 0;

	/**
	 * True while the first holder is visible; showDetailFragment sets it to false and navigateBack
	 * sets it back to true.
	 */
	boolean showingMainView = true;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.fragment_activity_holder_layout);

		{
			final ActionBar actionBar = setupActionBar(this,getString(R.string.battery_button_label),true);
			actionBarText = (TextView) actionBar.getCustomView().findViewById(R.id.actionBarText);
			// These calls replace the click listeners that setupActionBar attached to the same
			// views.
			actionBarText.setOnClickListener(new TitleClickListener(this));
			backButton = (ImageButton) actionBar.getCustomView().findViewById(R.id.backButton);
			backButton.setOnClickListener(new BackClickListener(this));
		}
			// The saved tag can be "fragment2" when details were showing, in which case the lookup
			// below finds the detail fragment.
			if (savedInstanceState != null) {
				// Restore the fragment's tag
				String tag = savedInstanceState.getString("fragmentTag");
				if (tag != null)
					fragmentTag = tag;
				else
					fragmentTag = "fragment1";

			} else {
				fragmentTag = "fragment1";
			}
			

			if (getIntent() != null) {
				// Defaults to 0; createDefaultFragment treats every value as case 0.
				fragmentType = getIntent().getIntExtra("which_fragment", 0);
			}		

			fragmentHolder = (LinearLayout) findViewById(R.id.fragment_holder);
			secondFragmentHolder = (LinearLayout) findViewById(R.id.fragment_holder2);

			// After recreation the fragment manager restores fragments by itself, so a new one is
			// added only when none carries the tag, which prevents duplicates.
			currentFragment = getSupportFragmentManager().findFragmentByTag(fragmentTag);

			if (currentFragment == null) {

				currentFragment = createDefaultFragment();
				FragmentTransaction transaction = getSupportFragmentManager()
						.beginTransaction();

				transaction.add(R.id.fragment_holder, currentFragment, fragmentTag);

				transaction.commit();
			}
	}
	
	Point screenSize = new Point();

	@SuppressLint("NewApi")
	public Point getScreenSize(Context context) {

		Point size = null;

		// Once both sides are nonzero the cached field is returned, and the display is never read
		// again.
		if (screenSize.x != 0 && screenSize.y != 0)
			size = screenSize;
		else {

			DisplayMetrics displayMetrics = context.getResources()
					.getDisplayMetrics();
			int screenWidth = displayMetrics.widthPixels;
			int screenHeight = displayMetrics.heightPixels;

			size = new Point(screenWidth, screenHeight);

			// Tablets store the longer side as x and phones store it as y, so a phone reporting
			// 1920x1080 is cached as x=1080, y=1920.
			if (context.getResources().getBoolean(R.bool.isTablet)) {
				if (size.y > size.x) {
					screenSize.y = size.x;
					screenSize.x = size.y;
				} else {
					screenSize.x = size.x;
					screenSize.y = size.y;
				}

			} else // on phone
			{
				if (size.y < size.x) {
					screenSize.y = size.x;
					screenSize.x = size.y;
				} else {
					screenSize.x = size.x;
					screenSize.y = size.y;
				}
			}
		}
		// Returns the shared cached field, not the local size, so callers that modify it change
		// the cache.
		return screenSize;
	}

	public ActionBar setupActionBar(final AppCompatActivity activity,String label,boolean displayBackButton)
	{
		ActionBar actionBar = activity.getSupportActionBar();
		
		//add custom layout to action bar
        actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(R.layout.actionbar);
		
		// Scaling needs actionbar_holder to be in the view tree; if the lookup returns null
		// nothing is scaled.
		scaleViewToScreen(activity,R.id.actionbar_holder);
		
		TextView text = (TextView) activity.findViewById(R.id.actionBarText);
		text.setOnClickListener(new ActionBarTextClickListener(this,activity));
		text.setText(label);
		ImageButton backButton = (ImageButton) activity.findViewById(R.id.backButton);
		backButton.setOnClickListener(new ActionBarBackClickListener(this,activity));
		if (!displayBackButton)
			backButton.setVisibility(View.GONE);	
		return actionBar;
	}

    //scales the view with id viewId from a 720x1280 reference layout to the screen size
    public void scaleViewToScreen(final AppCompatActivity activity,int viewId) 
    {
    	View viewToBeScaled = activity.findViewById(viewId);
    	if (viewToBeScaled != null) 
    	{
    		Point size = getScreenSize(activity.getApplicationContext());
    		ViewScaler.scaleView(viewToBeScaled, size,
				new Point(720, 1280));
    	}
    }
	
	public void showDetailFragment(Fragment newFragment) {
		FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction();
		currentFragment = newFragment;
		// No addToBackStack here, so the back key reaches navigateBack, which hides this holder
		// instead of popping the fragment.
		transaction.replace(R.id.fragment_holder2, currentFragment, "fragment2");
		transaction.commit();

		
		
		showingMainView = false;
	
		fragmentHolder.setVisibility(LinearLayout.GONE);
		secondFragmentHolder.setVisibility(LinearLayout.VISIBLE);
	}

	public Fragment createDefaultFragment() {

		Fragment newFragment = null;

		switch (fragmentType) {
		default:
		case 0:
			newFragment = new ResourceUsageFragment();		
			// Writes into the activity's own intent, so later getExtras calls also carry
			// resource_selected.
			getIntent().putExtra("resource_selected", 0);			
			newFragment.setArguments(getIntent().getExtras());
			break;

		}

		return newFragment;
	}

	@Override
	public void onBackPressed() {
		navigateBack();
	}
	
	public void navigateBack()
	{
		if (!showingMainView)
		{
			showingMainView = true;
			// Restores the close icon that onResourceSelected swapped for the back arrow; the
			// detail fragment stays attached but hidden.
			backButton.setImageResource(R.drawable.x_button);
			fragmentHolder.setVisibility(LinearLayout.VISIBLE);
			secondFragmentHolder.setVisibility(LinearLayout.GONE);
		}else
		{
			super.onBackPressed();
		}		
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// Home is not consumed here, and every other item goes to the default handling.
			return false;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		// Save the fragment's tag
		if (currentFragment != null)
			savedInstanceState.putString("fragmentTag", currentFragment.getTag());

		super.onSaveInstanceState(savedInstanceState);
	}

	@Override
	public void onResourceSelected(int resourceId, int dataType) {
		// App rows open details keyed by app_uid = resourceId, and any other data type opens the
		// system battery usage screen.
		if (dataType == ResourceUsageFragment.DATA_TYPE_APP)
		{
			backButton.setImageResource(R.drawable.white_left_arrow);
			currentFragment = new AppDetailsFragment();			
			getIntent().putExtra("app_uid", resourceId);
			currentFragment.setArguments(getIntent().getExtras());
			showDetailFragment(currentFragment);
		}
		else
			startActivity(new Intent(Intent.ACTION_POWER_USAGE_SUMMARY));
	}
	
	@Override
	public void onApplicationSelected(ApplicationDataVO app_vo)
	{
	}

	@Override
	public void onInfoRequested(int resourceID, int dataType) {
		// Any earlier "dialog" fragment is removed first so only one info dialog is shown;
		// commitAllowingStateLoss lets this commit run even after state has been saved.
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
		if (prev != null) {
			ft.remove(prev);
		}
		ft.addToBackStack(null);

		ft.commitAllowingStateLoss();
		// Create and show the dialog.
		ComponentInfoDialogFragment mFragment = ComponentInfoDialogFragment
				.newInstance(resourceID, dataType);
		mFragment.show(getSupportFragmentManager(), "dialog");
	}
}
