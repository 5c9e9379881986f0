package com.pelmelix.apprecs.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmelix.apprecs.api.ApiConstants;
import com.pelmelix.apprecs.fragment.AppDetailsFragment;
import com.pelmelix.apprecs.fragment.CategoryFragment;
import com.pelmelix.apprecs.fragment.CountryFragment;
import com.pelmelix.apprecs.fragment.ScreenshotsFragment;
import com.pelmelix.apprecs.fragment.SearchFragment;
import com.pelmelix.apprecs.intent.IntentFactory;
import com.pelmelix.apprecs.listener.AppLauncherListener;
import com.pelmelix.apprecs.listener.AsyncJobListener;
import com.pelmelix.apprecs.listener.ScreenRequestListener;
import com.pelmelix.apprecs.manager.AppRecsManager;
import com.pelmelix.apprecs.network.NetworkMonitorManager;
import com.pelmelix.utility.DrawableUtil;
import com.pelmelix.utility.ViewUtil;

import java.util.ArrayList;

/**
 * Hosts one of five screens chosen by the "whichFragment" extra. The tag decides the theme,
 * layout, listeners, action bar and fragment.
 */
public class AppQuestActivity extends AppCompatActivity implements AppLauncherListener, AsyncJobListener, ScreenRequestListener {
	/**
	 * This is static, so a "theme" extra also becomes the default for later instances: a launch
	 * without that extra reuses the last theme passed in.
	 */
	static int actionBarTheme = com.pelmelix.apprecs.R.style.CustomActionBarTheme;
	static int actionBarLayout = com.pelmelix.apprecs.R.layout.action_bar_with_menu;
	
	private AppRecsManager appRecsManager;
	private String fragmentName = "";
	int whichTab = 0;	
	private NetworkMonitorManager tracker;
	private int logoClickCount = 0;
	
	public View helpOverlay;

	@SuppressLint("InlinedApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set theme and retrieve calling fragment if it exists
		if (getIntent().getExtras() != null) {
			// Before API 12, getString has no default value overload
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR1) {
				fragmentName = getIntent().getExtras().getString("whichFragment");
				// A missing key yields null here; turning it into "" lets the default below apply
				// and keeps the equals checks null-free.
				if(fragmentName == null) fragmentName = "";
			} else {
				fragmentName = getIntent().getExtras().getString("whichFragment", "");
			}
			
			actionBarTheme = getIntent().getExtras().getInt("theme", actionBarTheme);
			whichTab = getIntent().getExtras().getInt("whichTab", 0);
		}
		// An absent or empty tag falls back to the search screen.
		if (fragmentName.equals("")) {
			fragmentName = "App Search Engine";
		}

		// Set the theme that contains at least the action bar color
		if (fragmentName.equals("Select Category") || fragmentName.equals("App Screenshots") || fragmentName.equals("Select Country")) {
			supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
		} else {
			setTheme(actionBarTheme);
			
			// Request the support action bar overlay feature
			supportRequestWindowFeature(AppCompatDelegate.FEATURE_SUPPORT_ACTION_BAR_OVERLAY);
		}

		// Call parent onCreate method
		super.onCreate(savedInstanceState);

		// Get default view
		if (fragmentName.equals("Select Category") || fragmentName.equals("App Screenshots") || fragmentName.equals("Select Country")) {
			setContentView(com.pelmelix.apprecs.R.layout.fragment_holder_no_action_bar_activity);
		} else {
			setContentView(com.pelmelix.apprecs.R.layout.app_quest_activity_layout);
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			if (fragmentName.equalsIgnoreCase("App Screenshots")) {
				getWindow().setStatusBarColor(getResources().getColor(android.R.color.black));
			} else if (fragmentName.equals("Select Category") || fragmentName.equals("Select Country")) {
				getWindow().setStatusBarColor(getResources().getColor(com.pelmelix.apprecs.R.color.tutorial_background));
			} else {
				// Reads the status bar color from the theme and falls back to tool_bar_color when
				// the attribute is undefined.
				TypedArray customStyleAttributes = getTheme().obtainStyledAttributes(new int[] {com.pelmelix.apprecs.R.attr.background_color_primary});
				int background_color_primary_id = customStyleAttributes.getResourceId(0, com.pelmelix.apprecs.R.color.tool_bar_color);
				customStyleAttributes.recycle();

				getWindow().setStatusBarColor(getResources().getColor(background_color_primary_id));
			}
			getWindow().setNavigationBarColor(getResources().getColor(android.R.color.black));
		}

		appRecsManager = AppRecsManager.getInstance(getApplicationContext());
		tracker = NetworkMonitorManager.getInstance(getApplicationContext());
				
		// Listeners are registered only for the search screen. onDestroy removes them under the
		// same condition, so the two checks must match.
		if(fragmentName.equalsIgnoreCase("App Search Engine")) {
			// Listen to app launcher
			appRecsManager.addAppLauncherListener(this);
	
			// Listen to async jobs
			appRecsManager.addAsyncJobListener(this);
		}

		// Both branches pass false, so the menu button stays hidden on every screen that shows the
		// action bar.
		if(fragmentName.equalsIgnoreCase("App Search Engine")) {
			setupActionBar(false);
		} else if(!fragmentName.equalsIgnoreCase("App Screenshots") && !fragmentName.equals("Select Category") && !fragmentName.equals("Select Country")) { 
			setupActionBar(false);
		}

		// Show selected fragment
		showFragment(fragmentName);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(fragmentName.equalsIgnoreCase("App Search Engine")) {
			appRecsManager.removeAppLauncherListener(this);
			appRecsManager.removeAsyncJobListener(this);
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		
		if(fragmentName.equalsIgnoreCase("Select Country")) {
			tracker.eventTracker.trackEvent("CountryBack");
		}	
		
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}

	/**
	 * Shows the appropriate fragment view
	 * @param fragment tag of the fragment to show
	 */
	private void showFragment(String fragment) {
		// A fragment restored under this tag after recreation is reused rather than added again.
		Fragment curFragment = getSupportFragmentManager().findFragmentByTag(fragment);

		if(curFragment == null) {
			if(fragment.equalsIgnoreCase("App Search Engine")) {
				curFragment = new SearchFragment();
				
				Bundle bundle = new Bundle();
				// Pass the selected tab number
				bundle.putInt("whichTab", whichTab);
				curFragment.setArguments(bundle);
			} else if (fragment.equalsIgnoreCase("App Details")) {
				curFragment = new AppDetailsFragment();
				// The other screens receive the full intent extras as arguments, including
				// "whichFragment" and "theme".
				curFragment.setArguments(getIntent().getExtras());
			} else if (fragment.equalsIgnoreCase("Select Category")) {
				curFragment = new CategoryFragment();
				curFragment.setArguments(getIntent().getExtras());
			} else if (fragment.equalsIgnoreCase("App Screenshots")) {
				curFragment = new ScreenshotsFragment();
				curFragment.setArguments(getIntent().getExtras());
			} else if (fragment.equalsIgnoreCase("Select Country")) {
				curFragment = new CountryFragment();
				curFragment.setArguments(getIntent().getExtras());
			}
			// Show correct fragment
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.add(com.pelmelix.apprecs.R.id.fragment_holder, curFragment, fragment);
			ft.commit();
		}
	}

	@Override
	public void onRecommendationsTaskStarted(int which) {
		// Not handled by this activity
	}

	@Override
	public void onRecommendationsTaskFinished(int which) {
		// Not handled by this activity
	}

	@Override
	public void onAppDetailsTaskStarted(int which) {
		// Not handled by this activity
	}

	@Override
	public void onAppDetailsTaskFinished(int which) {
		// Not handled by this activity
	}

	/**
	 * Launch a new screen
	 * @param classToGo Type of screen to go to
	 * @param bundle Package to pass to screen
	 */
	private void startScreen(String classToGo, Bundle bundle) {
		Intent intent = IntentFactory.createIntent(AppQuestActivity.this, classToGo, bundle);
		startActivity(intent);
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}

	/**
	 * Sets up the action bar
	 */
	public void setupActionBar(boolean showMenuButton) {
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(actionBarLayout);
		actionBar.setBackgroundDrawable(null);
		actionBar.setElevation(0f);
		// Get background colors defined in the style
		TypedArray customStyleAttributes = getTheme().obtainStyledAttributes(new int[] {com.pelmelix.apprecs.R.attr.background_color_primary, com.pelmelix.apprecs.R.attr.background_color_secondary});
		// The fallback colors apply when the current theme does not define the attributes.
		int background_color_primary_id = customStyleAttributes.getResourceId(0, com.pelmelix.apprecs.R.color.action_bar_color);
		int background_color_secondary_id = customStyleAttributes.getResourceId(1, com.pelmelix.apprecs.R.color.action_bar_color_pressed);
		customStyleAttributes.recycle();

		// Removes the white space between custom view and left side of app bar
		Toolbar parent = (Toolbar) actionBar.getCustomView().getParent();
		parent.setContentInsetsAbsolute(0, 0);
		parent.setPadding(0, 0, 0, 0);

		Drawable custom_back_button = DrawableUtil.createBackgroundDrawable(getResources(), background_color_primary_id, background_color_secondary_id, com.pelmelix.apprecs.R.drawable.ripple_drawable_mask, new float[] {0, 0, 0, 0, 0, 0, 0, 0, 0});

		View view = findViewById(com.pelmelix.apprecs.R.id.actionbar_background);
		LinearLayout back_button_layout = (LinearLayout) findViewById(com.pelmelix.apprecs.R.id.back_button_layout);
		back_button_layout.setBackgroundDrawable(custom_back_button);
		view.setBackgroundColor(getResources().getColor(background_color_primary_id));
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The count must exceed 5, so the sixth tap sends the log and resets the count.
				// Taps 1–5 only count, tap 6 sends, tap 12 sends again.
				logoClickCount++;
				if(logoClickCount > 5) {
					sendLogBroadcast("AppQuestActivity", "APP RECS API", ApiConstants.API_DETAILS);
					logoClickCount = 0;
				}
			}
		});

		ViewUtil.styleView(AppQuestActivity.this, actionBar.getCustomView());
		back_button_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		ImageButton menuButton = (ImageButton)findViewById(com.pelmelix.apprecs.R.id.menuButton); 
		if(showMenuButton) {
			menuButton.setVisibility(View.VISIBLE);
		} else {
			menuButton.setVisibility(View.GONE);
		}
		
		helpOverlay = findViewById(com.pelmelix.apprecs.R.id.actionbar_help_overlay);
		// The overlay starts hidden. Before this method runs, helpOverlay is null and
		// setHelpOverlayVisible does nothing.
		setHelpOverlayVisible(false);
		
		TextView actionbar_item_text = (TextView) findViewById(com.pelmelix.apprecs.R.id.actionBarText);
		// Only these two screens get a title; other tags keep whatever text the layout defines.
		if (fragmentName.equalsIgnoreCase("App Search Engine")) {
			actionbar_item_text.setText(getString(com.pelmelix.apprecs.R.string.app_search_engine));
		} else if (fragmentName.equalsIgnoreCase("App Details")) {
			actionbar_item_text.setText(getString(com.pelmelix.apprecs.R.string.app_details));
		}
	}
	
	public void setHelpOverlayVisible(boolean vis) {
		if(helpOverlay == null) return;
		if(vis) {
			helpOverlay.setVisibility(View.VISIBLE);
		} else {
			helpOverlay.setVisibility(View.GONE);
		}
	}

	@Override
	public void onSelectCategory() {
		Bundle category_bundle = new Bundle();
		// Get background color to use
		TypedArray customStyleAttributes = getTheme().obtainStyledAttributes(new int[] {com.pelmelix.apprecs.R.attr.background_color_primary, com.pelmelix.apprecs.R.attr.background_color_secondary});
		// Only index 0 is read here, with a different fallback color from setupActionBar's.
		int category_background_color_id = customStyleAttributes.getResourceId(0, com.pelmelix.apprecs.R.color.action_bar_color_secondary);
		customStyleAttributes.recycle();
		category_bundle.putInt("background", category_background_color_id);
		
		startScreen("Select Category", category_bundle);
	}

	@Override
	public void onShowScreenshots(ArrayList<String> screenshots, int whichScreen) {
		// The starting screenshot index goes through the shared manager instance, not through the
		// bundle.
		appRecsManager.screenshotIndex = whichScreen;

		Bundle screenshotsBundle = new Bundle();
		screenshotsBundle.putStringArrayList("screenshots array", screenshots);

		startScreen("App Screenshots", screenshotsBundle);
	}

	@Override
	public void onShowAppDetails(String countryName, String countryValue, String categoryName, String categoryValue, String packageName) {
		Bundle appDetailsBundle = new Bundle();
		appDetailsBundle.putString("country", countryName);
		appDetailsBundle.putString("countryServer", countryValue);
		appDetailsBundle.putString("category", categoryName);
		appDetailsBundle.putString("categoryServer", categoryValue);
		appDetailsBundle.putString("package", packageName);

		startScreen("App Details", appDetailsBundle);
	}

	@Override
	public void onSelectCountry() {
		Bundle country_bundle = new Bundle();
		// Get background color to use
		TypedArray customStyleAttributes = getTheme().obtainStyledAttributes(new int[] {com.pelmelix.apprecs.R.attr.background_color_primary, com.pelmelix.apprecs.R.attr.background_color_secondary});
		int category_background_color_id = customStyleAttributes.getResourceId(0, com.pelmelix.apprecs.R.color.action_bar_color_secondary);
		customStyleAttributes.recycle();
		country_bundle.putInt("background", category_background_color_id);

		startScreen("Select Country", country_bundle);
	}

	// Sends a log entry as a broadcast, tagged with this application's label
	public void sendLogBroadcast(String tag, String log, String data) {

		PackageManager pm = getPackageManager();
		// If the label lookup fails, the package name is sent as the application name.
		String applicationName = getPackageName();
		try {
			applicationName = (String) pm.getApplicationLabel(pm.getApplicationInfo(getPackageName(), 0));
		} catch (final PackageManager.NameNotFoundException e) {
		}
		Intent intent = new Intent("com.pelmelix.m2appinsight.sdk.LogData");
		intent.putExtra("com.pelmelix.m2appinsight.sdk.tag", tag);
		intent.putExtra("com.pelmelix.m2appinsight.sdk.log", log);
		intent.putExtra("com.pelmelix.m2appinsight.sdk.data", data);
		intent.putExtra("com.pelmelix.m2appinsight.sdk.app_name", applicationName);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		sendBroadcast(intent);
	}
}
