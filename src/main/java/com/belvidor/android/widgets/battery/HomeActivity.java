/*
 * Drives the main battery screen: it lays out the views, shows a remaining-time estimate and a
 * progress bar, and routes taps to system settings, boost, recommendations, settings and
 * permission screens. Battery data arrives from the first query in onCreate, from the battery
 * listener callbacks, from the device observer and from onResume. Each of these paths goes through
 * updateBatteryInfo, which computes on a worker thread and then hands results to
 * showBatteryEstimate, which posts to the main-thread handler. Views must be set up before the
 * first update, and the worker thread must be started before anything posts to blurHandler.
 * onDestroy undoes the registrations made in onCreate, stops the worker thread and clears pending
 * main-thread runnables such as the delayed permission prompts.
 */
package com.belvidor.android.widgets.battery;

import android.animation.Animator;
import android.animation.Animator.AnimatorListener;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.preference.PreferenceManager;
import android.provider.Settings;
import androidx.fragment.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.belvidor.android.widgets.battery.cleaner.Cleaner;
import com.pelmelix.apprecs.intent.AppRecsIntents;
import com.pelmelix.battery.estimate.BatteryCalculator;
import com.pelmelix.battery.state.BatteryState;
import com.pelmelix.events.PromotionListener;
import com.pelmelix.m2appinsight.sdk.M2AppInsight;
import com.pelmelix.m2appinsight.sdk.M2AppInsightInterface;
import com.pelmelix.m2appinsight.sdk.interfaces.listener.DeviceBatteryListener;
import com.pelmelix.sdk.vo.DeviceBatteryInfo;
import com.pelmelix.optimizedevicelibrary.monitor.DeviceInfoObservable;
import com.pelmelix.optimizedevicelibrary.monitor.DeviceMonitor;
import com.pelmelix.optimizedevicelibrary.system.activity.BoostSystemActivity;
import com.pelmelix.optimizedevicelibrary.system.intent.BoostIntents;
import com.pelmelix.promotions.Promotion;
import com.pelmelix.toggledevicecomponentlibrary.listener.ComponentToggleListener;
import com.pelmelix.utility.AppInsightClient;
import com.pelmelix.utility.PromotionManager;
import com.pelmelix.utility.TimeFormatter;
import com.pelmelix.utility.BackgroundDrawableFactory;
import com.pelmelix.utility.widget.LockableScrollView;
import com.parse.ParseInstallation;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Random;

public class HomeActivity extends FragmentActivity implements OnClickListener, PermissionFlowListener, PromotionListener, DeviceBatteryListener, ComponentToggleListener, Observer
{
	/**
	 * Worker thread whose looper backs blurHandler; the battery calculations in updateBatteryInfo
	 * run on it, off the main thread. Started in onCreate and quit in stopBlurThread.
	 */
	private HandlerThread blurThread;
	private Handler blurHandler;
	/**
	 * Created during field initialization, so it binds to the looper of the thread that constructs
	 * the activity, the main thread. All view updates and delayed prompts are posted here.
	 */
	private Handler handler = new Handler();
	private TimeFormatter timeFormatter = new TimeFormatter();

	private TextView discoverNewTag;
	private TextView boostNewTag;

	private DeviceInfoObservable deviceInfoObservable;
	private BatteryState batteryState;
	private BatteryCalculator batteryCalculator;

	private Context context;
	private Resources resources = null;
	/**
	 * Holds the launch intent extras, or null when the activity was started without any.
	 * onPromotionsLoaded may create it and adds the chosen promotion index under "promo".
	 */
	private Bundle extras = null;
	private SharedPreferences preferences;

	private ProgressBar batteryProgressBar;
	
	private TextView timeRemainingText;
	private TextView timeRemainingSubtext;
	private TextView fullyChargedText;

	private RelativeLayout errorHolder;
	private RelativeLayout errorLoading;
	private RelativeLayout dialogBox;
	private LinearLayout errorEnable;
	private LinearLayout batteryHolder;
	private RelativeLayout backgroundHolder;
	private FrameLayout overlayFrame;
	private FrameLayout overlayButtonFrame;
	private FrameLayout highlightFrame;
	private LinearLayout fakeAppQuestButton;
	private Button enablePermissionsButton;
	private LinearLayout boostButton;
	private LinearLayout communityReportsButton;
	private LockableScrollView scrollView;

	private LinearLayout settingsLayout;
	private TextView displaySettingsView;
	private TextView networkSettingsView;
	private TextView batterySettingsView;
	private View settingsButton;

	private TextView showDesktopView;

	private Intent networkSettingsIntent;

	private PromotionManager promoManager;

	/**
	 * Intent extra key; a true value makes onCreate schedule the permissions popup 500 ms after
	 * start.
	 */
	static public String openPermissionsExtra = "BUNDLE_OPEN_PERMISSIONS";

	/**
	 * Posted from setupViews 2000 ms after start when permissions are missing. It swaps the
	 * loading view for the enable prompt and chains the popup another 500 ms later, but only while
	 * the preference flag is still true; showPermissionsPopupRunnable sets that flag to false.
	 */
	private Runnable showEnablePermissionsRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			errorEnable.setVisibility(View.VISIBLE);
			errorLoading.setVisibility(View.GONE);

			SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
			if (sharedPrefs.getBoolean("showPermissionsPopup", true))
			{
				handler.postDelayed(showPermissionsPopupRunnable, 500);
			}
		}
	};

	// Post onCreate activity to open the enable permissions activity
	private Runnable showPermissionsPopupRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			// Open Permission Popup
			final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
			// The flag is cleared before launching so showEnablePermissionsRunnable does not open
			// the popup again. commit writes synchronously, so the value is stored before the
			// activity starts.
			SharedPreferences.Editor edit = pref.edit();
			edit.putBoolean("showPermissionsPopup", false);
			edit.commit();

			// This local Bundle shadows the field, so the launch extras are left untouched.
			// Location and usage stats are always requested, phone state only on API 24 (N) and
			// above, with an opaque background.
			Bundle extras = new Bundle();
			extras.putBoolean("PERMISSION_ACCESS_LOCATION", true);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				extras.putBoolean("PERMISSION_READ_PHONE_STATE", true);
			}
			extras.putBoolean("PERMISSION_PACKAGE_USAGE_STATS", true);
			extras.putBoolean("BACKGROUND_TRANSPARENT", false);
			startActivity(ActivityIntents.createFragmentIntent(context, "Permissions Popup",
					extras));

			overridePendingTransition(R.anim.activity_fade_in,
					R.anim.activity_fade_out);
		}
	};

	/**
	 * Posted from onWriteSettingsRequired with a 400 ms delay. It starts the message screen for
	 * the WRITE_SETTINGS permission through the application object and turns off the transition
	 * animation.
	 */
	private Runnable showWriteSettingsRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			Bundle extras = new Bundle();
			extras.putString("MESSAGE_HANDLE", android.Manifest.permission.WRITE_SETTINGS);
			BatteryWidgetApplication.instance.startActivity(ActivityIntents.createMessageIntent(extras));
			overridePendingTransition(0, 0);
		}
	};

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The theme is applied after super.onCreate but before setContentView, so the inflated
		// layout and the attributes read in setupViews resolve against it.
		setTheme(BatteryWidgetApplication.instance.getThemeResource());
		setContentView(R.layout.home_activity);
		BatteryWidgetApplication.instance.registerListener(this);

		if (getIntent().getExtras() != null)
		{
			extras = getIntent().getExtras();
			if (extras.getBoolean(HomeActivity.openPermissionsExtra, false))
			{
				// Posting this before context is assigned below works because the runnable runs
				// 500 ms later on the main looper, after onCreate has returned and context is set.
				handler.postDelayed(showPermissionsPopupRunnable, 500);
			}
		}

		// Create Blur Thread
		blurThread = new HandlerThread("TranslucentBlur");
		// Must start before updateBatteryInfo posts to blurHandler further down. getLooper waits
		// until the thread has created its looper.
		blurThread.start();
		blurHandler = new Handler(blurThread.getLooper());

		context = this;
		preferences = PreferenceManager.getDefaultSharedPreferences(context);
		resources = getResources();
		deviceInfoObservable = DeviceInfoObservable.getInstance(this);
		batteryState = BatteryState.getInstance(this);
		batteryCalculator = BatteryCalculator.getInstance(this);
		// Registers for update callbacks; the matching deleteObserver is in onDestroy.
		deviceInfoObservable.addObserver(this);

		// Blur behind the window on older versions when no live wallpaper is set
		if (!hasLiveWallpaper(this) && BatteryWidget.sdkVersion < Build.VERSION_CODES.HONEYCOMB)
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND, WindowManager.LayoutParams.FLAG_BLUR_BEHIND);

		// Must run before the first updateBatteryInfo, because its main-thread step writes to the
		// text views and progress bar found here.
		setupViews();

		// Shows the current reading at once instead of waiting for the first listener callback.
		updateBatteryInfo(M2AppInsightInterface.getDeviceBatteryInfo());
		M2AppInsight.registerListener(this);

		BatteryWidgetApplication.surveyManager.checkSurveys();

		// Passes this activity as the PromotionListener, so fetched promotions come back through
		// onPromotionsLoaded.
		promoManager = PromotionManager.getInstance(this, this);
		promoManager.fetchPromotions();
	}

	/**
	 * Sets the boost screen's static launch source and turns auto-boost off before starting it in
	 * a new task with a slide transition.
	 */
	public void openBoost()
	{
		Intent boostIntent = BoostIntents.createBoostIntent(this);
		BoostSystemActivity.setLaunchSource(2);
		BoostSystemActivity.setAutoBoost(false);
		boostIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(boostIntent);

		overridePendingTransition(R.anim.right_slide_in, R.anim.flipout);
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		boolean hasInternet = hasNetworkConnection();

		// The installation record is only updated when some network is reported active.
		if (hasInternet)
		{
			// Save device info
			ParseInstallation installation;
			// Lookup failures are swallowed and treated as no installation, so onResume carries
			// on.
			try { installation = ParseInstallation.getCurrentInstallation(); }
			catch(Exception e) { installation = null; }

			if (installation != null)
			{
				installation.put("SDK_INT", Build.VERSION.SDK_INT);
				String UUID = BatteryWidgetApplication.instance.getUuid(installation);
				// Only a non-empty UUID is written; otherwise the stored field is left as it was.
				if (!UUID.equalsIgnoreCase(""))
					installation.put("UUID", UUID);

				// Saves asynchronously so onResume does not block on the network.
				installation.saveInBackground();
			}
		}

		// Make sure battery loaded correctly
		DeviceBatteryInfo deviceBatteryInfo = M2AppInsightInterface.getDeviceBatteryInfo();
		// Refreshes only when the level differs from the one last stored by updateBatteryInfo. For
		// example, a stored 80 against a current 78 triggers an update, while equal levels skip
		// the recalculation.
		if (batteryState.lastBatteryLevel != deviceBatteryInfo.getBatteryLevel())
		{
			updateBatteryInfo(deviceBatteryInfo);
		}

		// Show permission error holder
		if (!BatteryWidgetApplication.appMonitor.hasPermission(android.Manifest.permission.ACCESS_FINE_LOCATION)
				|| !BatteryWidgetApplication.appMonitor.hasRequiredAccess())
		{
			// Repeats the permission check from setupViews so that coming back from the permission
			// screen swaps the battery and error views. Unlike setupViews, it does not touch the
			// loading and enable sub-views.
			batteryHolder.setVisibility(View.GONE);
			errorHolder.setVisibility(View.VISIBLE);
		}
		else
		{
			batteryHolder.setVisibility(View.VISIBLE);
			errorHolder.setVisibility(View.GONE);
		}

		ensureNetworkIntent();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}

	@Override
	protected void onStart()
	{
		super.onStart();

		BatteryWidgetApplication.eventTracker.onActivityStart(this);
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		BatteryWidgetApplication.eventTracker.onActivityStop(this);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Undoes each registration made in onCreate, then stops the worker thread and clears
		// pending main-thread work.
		deviceInfoObservable.deleteObserver(this);
		BatteryWidgetApplication.instance.unregisterListener(this);
		stopBlurThread();
		M2AppInsight.unregisterListener(this);
	}

	/**
	* Set up the views in the settings page
	*/
	@SuppressLint("NewApi")
	private void setupViews()
	{
		// Getting colours
		int[] attrs = new int[]{ R.attr.background_color_base, R.attr.background_color_primary, R.attr.progress_bar_fill_color };
		// Resolves the three theme attributes to resource ids. The indices in ta follow the order
		// of attrs, and 0 is returned when an attribute is unset.
		TypedArray ta = this.getTheme().obtainStyledAttributes(attrs);
		int base = ta.getResourceId(0, 0);
		int primary = ta.getResourceId(1, 0);
		int progressBarFill = ta.getResourceId(2, 0);
		ta.recycle();

		timeRemainingText = (TextView) findViewById(R.id.time_remaining_tv);
		timeRemainingSubtext = (TextView) findViewById(R.id.time_remaining_subtext_tv);
		fullyChargedText = (TextView) findViewById(R.id.fully_charged_tv);

		settingsLayout = (LinearLayout) findViewById(R.id.settingsLayout);
		// Eight radii are passed, all 15, for a fully rounded background.
		settingsLayout.setBackgroundDrawable(BackgroundDrawableFactory.createRoundedDrawable(this.getResources(), base, new float[] { 15, 15, 15, 15, 15, 15, 15, 15 } ));
		settingsLayout.setOnClickListener(this);

		// Set drawable for battery header
		RelativeLayout batteryTitle = (RelativeLayout) findViewById(R.id.batteryTitle);
		batteryTitle.setBackgroundDrawable(BackgroundDrawableFactory.createRoundedDrawable(this.getResources(), primary,
				new float[] { 15, 15, 15, 15, 0, 0, 0, 0 } ));

		batteryHolder = (LinearLayout) findViewById(R.id.battery_holder);
		errorHolder = (RelativeLayout) findViewById(R.id.error_holder);
		errorEnable = (LinearLayout) findViewById(R.id.error_enable);
		errorLoading = (RelativeLayout) findViewById(R.id.error_loading);

		// Set progress bar colour
		float[] radii = new float[] { 5, 5, 5, 5, 5, 5, 5, 5 };
		// Together with setMax(100), this lets showBatteryEstimate pass the battery percentage
		// straight to setProgress.
		batteryProgressBar = BackgroundDrawableFactory.styleProgressBar(this.getResources(), (ProgressBar) findViewById(R.id.battery_progress_bar), progressBarFill, R.color.color_progess_bar_background, radii);
		batteryProgressBar.setMax(100);

		// Adding settings option
		displaySettingsView = (TextView) findViewById(R.id.displaySettings);
		displaySettingsView.setOnClickListener(this);

		networkSettingsView = (TextView) findViewById(R.id.networkSettings);
		networkSettingsView.setOnClickListener(this);

		backgroundHolder = (RelativeLayout) findViewById(R.id.background_holder);
		dialogBox = (RelativeLayout) findViewById(R.id.dialog_box);
		highlightFrame = (FrameLayout) findViewById(R.id.highlight);
		overlayFrame = (FrameLayout) findViewById(R.id.overlay);
		overlayButtonFrame= (FrameLayout) findViewById(R.id.overlay_button);
		fakeAppQuestButton = (LinearLayout) findViewById(R.id.fake_appquest_button);
		boostButton = (LinearLayout) findViewById(R.id.boost_button);
		boostButton.setOnClickListener(this);

		communityReportsButton = (LinearLayout) findViewById(R.id.community_reports_button);
		communityReportsButton.setOnClickListener(this);

		discoverNewTag = (TextView) findViewById(R.id.new_tag_discover);
		boostNewTag = (TextView) findViewById(R.id.new_tag_boost);

		// Each new tag stays visible until its tap handler in onClick stores the matching flag as
		// true.
		if (!preferences.getBoolean(BatteryWidgetApplication.HAS_SHOWN_NEW_TAG_DISCOVER, false))
			discoverNewTag.setVisibility(View.VISIBLE);
		else
			discoverNewTag.setVisibility(View.GONE);

		if (!preferences.getBoolean("hasShownNewTagBoost", false))
			boostNewTag.setVisibility(View.VISIBLE);
		else
			boostNewTag.setVisibility(View.GONE);

		// batterySettingsView is only bound above CUPCAKE. On older versions it stays null, so its
		// onClick branch never matches.
		if (BatteryWidget.sdkVersion > Build.VERSION_CODES.CUPCAKE)
		{
			batterySettingsView = (TextView) findViewById(R.id.batterySettings);
			batterySettingsView.setOnClickListener(this);
		}

		// Figure out which settings link to use
		networkSettingsIntent = new Intent(Settings.ACTION_DATA_ROAMING_SETTINGS);
		networkSettingsIntent.addCategory(Intent.CATEGORY_DEFAULT);
		if (HomeActivity.canResolveIntent(this, networkSettingsIntent) == false)
		{
			networkSettingsIntent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
			if (HomeActivity.canResolveIntent(this, networkSettingsIntent) == false)
			{
				networkSettingsView.setEnabled(false);
			}
		}
		// NEW_TASK is added in every case, including when the network item was disabled.
		networkSettingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);


		settingsButton = findViewById(R.id.settingsButton);
		settingsButton.setOnClickListener(this);

		// Cleaner
		showDesktopView = (TextView) findViewById(R.id.showDesktop);

		// The desktop view may be absent from the layout, so it is only wired up when found. A
		// null field matches no clicked view in onClick.
		if (showDesktopView != null)
			showDesktopView.setOnClickListener(this);

		enablePermissionsButton = (Button) findViewById(R.id.enable_permissions);
		enablePermissionsButton.setOnClickListener(this);
		enablePermissionsButton.setBackgroundDrawable(BackgroundDrawableFactory.createRippleDrawable(this.getResources(), primary,
				R.color.transparent_white_thirty_percent, R.drawable.ripple_drawable_mask,
				new float[] { 15, 15, 15, 15, 15, 15, 15, 15 } ));

		// Missing location permission or required access starts the screen in the loading state.
		// After 2000 ms, showEnablePermissionsRunnable swaps in the enable prompt.
		if (!BatteryWidgetApplication.appMonitor.hasPermission(android.Manifest.permission.ACCESS_FINE_LOCATION)
				|| !BatteryWidgetApplication.appMonitor.hasRequiredAccess())
		{
			batteryHolder.setVisibility(View.GONE);
			errorHolder.setVisibility(View.VISIBLE);
			errorEnable.setVisibility(View.GONE);
			errorLoading.setVisibility(View.VISIBLE);
			handler.postDelayed(showEnablePermissionsRunnable, 2000);
		}
		else
		{
			batteryHolder.setVisibility(View.VISIBLE);
			errorHolder.setVisibility(View.GONE);
		}

		// Until the terms flag is set, scrolling is locked and a demo scroll runs once after
		// layout. The flag is set when the demo ends, which skips it on later launches.
		if (!BatteryWidgetApplication.instance.isTosAccepted())
		{
			// List starts on left side
			scrollView = (LockableScrollView) findViewById(R.id.scroll_view);
			scrollView.setEnableScrolling(false);
			scrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
			{
				@Override
				public void onGlobalLayout()
				{
					// Wait for layout to be finished
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
					{
						// The listener removes itself first, so the demo runs only once even
						// though global layout fires repeatedly. The older method name is needed
						// below JELLY_BEAN.
						scrollView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					}
					else
					{
						scrollView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
					}


					// Below HONEYCOMB, two delayed full scrolls are used instead of an animator.
					// The FOCUS_RIGHT runnable (1000 ms) runs before the FOCUS_LEFT runnable (2000
					// ms) despite the order they are posted in, and the first one re-enables
					// scrolling and sets the terms flag.
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
					{
						scrollView.setSmoothScrollingEnabled(true);
						handler.postDelayed(new Runnable()
						{

							@Override
							public void run()
							{
								scrollView.fullScroll(ScrollView.FOCUS_LEFT);
							}

						}, 2000);

						handler.postDelayed(new Runnable()
						{

							@Override
							public void run()
							{
								scrollView.fullScroll(ScrollView.FOCUS_RIGHT);
								scrollView.setEnableScrolling(true);
								BatteryWidgetApplication.instance.setTosAccepted(true);
							}

						}, 1000);
					}
					else
					{
						// Animates scrollX from 0 to half the width and back over 3000 ms; a width
						// of 1080 px peaks at 540. getWidth returns the real size here because
						// layout has finished.
						ObjectAnimator anim = ObjectAnimator.ofInt(scrollView, "scrollX",
								new int[] { 0, scrollView.getWidth() / 2, 0 });
						anim.setDuration(3000);
						anim.addListener(new AnimatorListener()
						{

							@Override
							public void onAnimationCancel(Animator animator)
							{
								// A cancelled demo re-enables scrolling but does not set the terms
								// flag, so the demo runs again on the next launch.
								scrollView.setEnableScrolling(true);
							}

							@Override
							public void onAnimationEnd(Animator arg0)
							{
								scrollView.setEnableScrolling(true);
								BatteryWidgetApplication.instance.setTosAccepted(true);
							}

							@Override
							public void onAnimationRepeat(Animator arg0)
							{
							}

							@Override
							public void onAnimationStart(Animator arg0)
							{
							}

						});
						anim.start();
					}
				}
			});
		}
		else
		{
			// Terms already accepted: the demo button, overlays, highlight and dialog are removed
			// from the layout rather than hidden.
			backgroundHolder.removeView(fakeAppQuestButton);
			backgroundHolder.removeView(overlayFrame);
			backgroundHolder.removeView(overlayButtonFrame);
			backgroundHolder.removeView(highlightFrame);
			backgroundHolder.removeView(dialogBox);
		}
	}

	/**
	 * Only acts when networkSettingsView exists and the intent is null. It uses the same fallback
	 * order as setupViews, and disables the view if neither settings screen resolves.
	 */
	private void ensureNetworkIntent()
	{
		if (networkSettingsView != null)
		{
			if (networkSettingsIntent == null)
			{
				// Figure out which settings link to use
				networkSettingsIntent = new Intent(Settings.ACTION_DATA_ROAMING_SETTINGS);
				networkSettingsIntent.addCategory(Intent.CATEGORY_DEFAULT);
				if (HomeActivity.canResolveIntent(this, networkSettingsIntent) == false)
				{
					networkSettingsIntent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
					if (HomeActivity.canResolveIntent(this, networkSettingsIntent) == false)
					{
						networkSettingsView.setEnabled(false);
					}
				}
				networkSettingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
		}
	}

	/*
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v)
	{
		// Each branch logs an event and then launches a screen. A failure to start, such as no
		// activity for the action, is caught and logged, so the tap does nothing instead of
		// crashing.
		try
		{
			// Branches compare view identity. Views that were never found are null and match no
			// clicked view.
			if (v == displaySettingsView)
			{
				BatteryWidgetApplication.eventTracker.trackEvent("Display");

				Intent i = new Intent(Settings.ACTION_DISPLAY_SETTINGS);
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				i.addCategory(Intent.CATEGORY_DEFAULT);
				startActivity(i);
			}
			else if (v == batterySettingsView)
			{
				BatteryWidgetApplication.eventTracker.trackEvent("Battery");

				Intent i = new Intent(Intent.ACTION_POWER_USAGE_SUMMARY);
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(i);
			}
			else if (v == networkSettingsView)
			{
				BatteryWidgetApplication.eventTracker.trackEvent("Network");

				// Uses the intent resolved in setupViews, which already carries NEW_TASK.
				startActivity(networkSettingsIntent);
			}
			else if (v == boostButton)
			{
				BatteryWidgetApplication.eventTracker.trackEvent("Boost");

				// The flag is committed and the tag hidden before boost opens, so the tag stays
				// hidden on later launches.
				SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(
						BatteryWidgetApplication.instance).edit();
				edit.putBoolean("hasShownNewTagBoost", true);
				edit.commit();
				boostNewTag.setVisibility(View.GONE);

				openBoost();
			}
			else if (v == communityReportsButton)
			{
				BatteryWidgetApplication.eventTracker.trackEvent("Discover");

				// apply writes asynchronously, but the tag is hidden right away either way.
				SharedPreferences.Editor edit = preferences.edit();
				edit.putBoolean(BatteryWidgetApplication.HAS_SHOWN_NEW_TAG_DISCOVER, true);
				edit.apply();
				discoverNewTag.setVisibility(View.GONE);

				Intent intent = AppRecsIntents.createIntent(this, null);
				startActivity(intent);

				overridePendingTransition(R.anim.right_slide_in, R.anim.flipout);
			}
			else if (v == settingsButton)
			{
				BatteryWidgetApplication.eventTracker.trackEvent("Settings");

				final Intent intent = new Intent(this, SettingsActivity.class);
				startActivity(intent);

				// This activity finishes after starting settings, so backing out of settings does
				// not return here.
				finish();
				overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
			}
			else if (v == showDesktopView)
			{
				BatteryWidgetApplication.eventTracker.trackEvent("Desktop");

				Intent i = new Intent(this, Cleaner.class);
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(i);
			}
			else if (v == enablePermissionsButton)
			{
				BatteryWidgetApplication.eventTracker.trackEvent("HomeEnablePermission");

				// Same permission request as showPermissionsPopupRunnable, but this path leaves
				// the automatic popup flag unchanged.
				Bundle extras = new Bundle();
				extras.putBoolean("PERMISSION_ACCESS_LOCATION", true);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
					extras.putBoolean("PERMISSION_READ_PHONE_STATE", true);
				}
				extras.putBoolean("PERMISSION_PACKAGE_USAGE_STATS", true);
				extras.putBoolean("BACKGROUND_TRANSPARENT", false);
				startActivity(ActivityIntents.createFragmentIntent(context, "Permissions Popup",
						extras));

				overridePendingTransition(R.anim.activity_fade_in,
						R.anim.activity_fade_out);
			}
		}
		catch (Exception e)
		{
			Log.e("BatteryWidget", "Settings Error", e);
		}
	}

	/**
	 * Runs the calculations on the worker thread and stores the level in the shared battery state
	 * that onResume compares against. It then passes the display values to showBatteryEstimate,
	 * which moves them to the main thread. Every battery path (onCreate, onResume, listener
	 * callbacks, observer) goes through here.
	 */
	public void updateBatteryInfo(final DeviceBatteryInfo info)
	{
		blurHandler.post(new Runnable()
		{
			public void run()
			{
				int currentBatteryLevel = batteryCalculator.getBatteryLevel(HomeActivity.this, info);

				int currentChargingState = batteryCalculator.getChargingState(HomeActivity.this, info);

				// Remember last battery level
				batteryState.lastBatteryLevel = currentBatteryLevel;

				// Battery life estimate
				double[] batteryEstimates = batteryCalculator.getBatteryEstimates(info, currentBatteryLevel, currentChargingState);
				// Only the first estimate is used; the split below treats it as minutes.
				double batteryEstimate = batteryEstimates[0];
				// Estimation when discharging
				if (currentChargingState == BatteryCalculator.DISCHARGING)
					batteryEstimate = Math.ceil(Math.ceil(batteryEstimate) + batteryState.timeOffset);
				else
					batteryEstimate = Math.ceil(batteryEstimate);
				// When discharging, timeOffset is added after rounding. An estimate of 125.3 with
				// an offset of 10 gives ceil(126 + 10) = 136 minutes, shown as 2 h 16 min. Other
				// states just round up.
				int batteryHours = (int) batteryEstimate / 60;
				int batteryMinutes = (int) batteryEstimate % 60;

				// Used for scaling up the minute when the pov minutes differ
				// from the minutes we show
				double[] drainEstimates = batteryCalculator.getDrainEstimates(info, currentBatteryLevel, currentChargingState);

				// Stays 1 when the first drain estimate is zero or negative, which avoids dividing
				// by zero. For example, 200 with an offset of 10 gives 210 / 200 = 1.05.
				double pov_timeAdjustmentMultiplier = 1;
				if (drainEstimates[0] > 0)
					pov_timeAdjustmentMultiplier = (drainEstimates[0] + batteryState.timeOffset) / drainEstimates[0];

				showBatteryEstimate(info, drainEstimates, pov_timeAdjustmentMultiplier, currentBatteryLevel,
						currentChargingState, batteryHours, batteryMinutes);
			}
		});
	}

	/**
	 * Resets visibility on every call before choosing what to show. A switch from fully charged
	 * back to discharging therefore brings the time texts back.
	 */
	public void showBatteryEstimate(final DeviceBatteryInfo info, final double pov_minutes[],
			final double pov_timeAdjustmentMultiplier, final int currentBatteryLevel, final int currentChargingState, final int batteryHours, final int batteryMinutes)
	{
		handler.post(new Runnable()
		{
			public void run()
			{
				fullyChargedText.setVisibility(View.GONE);
				timeRemainingText.setVisibility(View.VISIBLE);
				timeRemainingSubtext.setVisibility(View.VISIBLE);

				double min_povMinutes = pov_minutes[1];

				if (currentChargingState == BatteryCalculator.DISCHARGING)
				{
					timeRemainingText.setText(timeFormatter.formatTime(HomeActivity.this, batteryHours, batteryMinutes));

					timeRemainingSubtext.setText(resources.getString(R.string.battery_remaining));
				}
				else
				{
					// Any state other than discharging counts as charging here. A level of 100
					// replaces the time with the fully charged text; below that, the time till
					// charged is shown.
					if (currentBatteryLevel > 99)
					{
						fullyChargedText.setVisibility(View.VISIBLE);
						timeRemainingText.setVisibility(View.GONE);
						timeRemainingSubtext.setVisibility(View.GONE);
					}
					else
					{
						timeRemainingText.setText(timeFormatter.formatTime(HomeActivity.this, batteryHours, batteryMinutes));

						timeRemainingSubtext.setText(resources.getString(R.string.till_charged));
					}
				}

				// Updated in every branch, including the fully charged one.
				batteryProgressBar.setProgress(currentBatteryLevel);
			}
		});
	}

	/**
	 * Reaches WallpaperManager by reflection, so the class is never referenced directly before
	 * ECLAIR_MR1. Returns true only when getWallpaperInfo is non-null, which happens when a live
	 * wallpaper is set. Any failure, including a missing class or method, yields false.
	 */
	public static boolean hasLiveWallpaper(Context context)
	{
		try
		{
			if (BatteryWidget.sdkVersion >= Build.VERSION_CODES.ECLAIR_MR1)
			{
				Class<?> wpmClass = Class.forName("android.app.WallpaperManager");
				if (null != wpmClass)
				{
					Method getInstanceMethod = wpmClass.getDeclaredMethod("getInstance", new Class[] { Context.class });
					Object wpm = getInstanceMethod.invoke(wpmClass, new Object[] { context });
					if (null != wpm)
					{
						Method getWallpaperInfoMethod = wpm.getClass().getMethod("getWallpaperInfo",
								new Class[] {});
						Object wpi = getWallpaperInfoMethod.invoke(wpm, new Object[] {});
						if (null != wpi) return true;
					}
				}
			}
		}
		catch (Throwable e)
		{
			return false;
		}

		return false;
	}

	/**
	 * Opens the widget installation popup only when the widget is not marked as on screen, the
	 * popup has not been shown, and the client allows it. The local preferences shadow the field
	 * but read the same default store.
	 */
	private void maybeShowWidgetPopup()
	{
		// Preference determining if the widget is on the screen
		final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

		// Does user have the widget installed?
		boolean widgetOnScreen = preferences.getBoolean("widgetOnScreen", false);

		boolean hasShownWidgetPopup = preferences.getBoolean(BatteryWidgetApplication.HAS_SHOWN_WIDGET_POPUP, false);

		// Did we see the widget popup yet?
		if (!widgetOnScreen && !hasShownWidgetPopup)
		{
			AppInsightClient appInsightClient = AppInsightClient.getInstance(this);
			if (appInsightClient.shouldShowWidgetPopup())
			{
				this.startActivity(new Intent(this, WidgetInstallationPopupActivity.class));
				this.overridePendingTransition(R.anim.right_slide_in, R.anim.flipout);
			}
		}
	}

	@Override
	public void onBackPressed()
	{
		// The default back handling finishes the activity first; the popup is then started from
		// the finishing activity.
		super.onBackPressed();

		maybeShowWidgetPopup();
	}

	/**
	 * Behaves like back: it may show the widget popup and then finishes.
	 */
	public void clickOutsideHandler(View view)
	{
		maybeShowWidgetPopup();

		finish();
	}

	/**
	 * Returns true only when at least one activity matches with MATCH_DEFAULT_ONLY, the same
	 * matching that implicit startActivity uses. A failing query is logged and returns false.
	 */
	public static boolean canResolveIntent(Context context, Intent intent)
	{
		boolean intentWorks = false;
		try
		{
			PackageManager pm = context.getPackageManager();
			List<ResolveInfo> activities = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

			if (activities.size() > 0)
			{
				intentWorks = true;
			}
		}
		catch (Exception e)
		{
			Log.e("BatteryWidget", "Intent Checking Failed");
		}

		return intentWorks;
	}

	public void stopBlurThread()
	{
		// Drops every pending runnable on the main handler, including the delayed permission
		// prompts and display updates.
		handler.removeCallbacksAndMessages(null);
		try
		{
			// quit discards worker messages that have not started. join then waits up to 5000 ms
			// for the thread to end.
			blurThread.quit();
			blurThread.join(5000);
		}
		catch (InterruptedException e)
		{
			e.printStackTrace();
		}
	}

	private boolean hasNetworkConnection()
	{
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();

		// Any active network counts; null means no network.
		return (activeNetworkInfo != null);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onBatteryLevelChanged(DeviceBatteryInfo info)
	{
		// Level and status changes both recompute the whole estimate through updateBatteryInfo.
		updateBatteryInfo(info);
	}

	@Override
	public void onBatteryPluggedStateChanged(DeviceBatteryInfo info)
	{

	}

	@Override
	public void onBatteryStatusChanged(DeviceBatteryInfo info)
	{
		updateBatteryInfo(info);
	}

	@Override
	public void onWriteSettingsRequired()
	{
		// Waits 400 ms before asking for WRITE_SETTINGS.
		handler.postDelayed(showWriteSettingsRunnable, 400);
	}

	@Override
	public void onRestartRequired()
	{
		// Finishes and starts a fresh instance of the same class, so onCreate runs again and
		// reapplies the theme and layout.
		finish();
		startActivity(new Intent(this, getClass()));
	}

	@Override
	public void update(Observable obs, Object data)
	{
		// Starts at -1 so that null data, and non-Integer data whose ClassCastException is caught,
		// never match the refresh code.
		int changeType = -1;
		if (data != null)
		{
			try
			{
				changeType = (Integer) data;
			}
			catch (Exception e)
			{
				changeType = -1;
			}

			// 1011 triggers a battery refresh
			if (changeType == DeviceMonitor.BATTERY_REFRESH)
				updateBatteryInfo(M2AppInsightInterface.getDeviceBatteryInfo());
		}
	}

	@Override
	public void onPromotionsLoaded(final ArrayList<Promotion> promos)
	{
		// Empty lists are ignored. The choice runs on the main handler because it starts an
		// activity.
		if (promos.size() > 0)
		{
			handler.post(new Runnable() {
				@Override
				public void run()
				{
					
					// With one promotion, index 0 is used and nothing is stored. With three, a
					// random index from 0 to 2 is chosen and stored in extras as "promo" for the
					// launched fragment.
					int select = 0;
					if (promos.size() > 1)
					{
						select = new Random().nextInt(promos.size());
						if (extras == null)
							extras = new Bundle();
						extras.putInt("promo", select);
					}
					Promotion promo = promos.get(select);
					// An expired promotion is removed and nothing is shown. Otherwise the manager
					// uses its id and display limit to decide whether to show it now or record a
					// skip.
					if (promo.expiryTime < System.currentTimeMillis())
					{
						promoManager.removePromotion(promo.id);
					}
					else
					{
						if (promoManager.shouldShowPromotion(promo.id, promo.displayLimit))
						{
							startActivity(ActivityIntents.createFragmentIntent(context, "Promotion Fragment", extras));
						}
						else
						{
							promoManager.skipPromotion(promo.id);
						}
					}
				}
			});
		}
	}
}
