/*
 * First-run terms screen that also acts as a widget configuration step. If the terms were already
 * accepted, it completes the widget result at once without showing any layout. Otherwise it shows
 * the terms with tappable links, themed rounded backgrounds and two counter-rotating images. Its
 * OK button records acceptance, opens HomeActivity and then completes the widget result.
 * finishWithWidgetResult returns RESULT_OK with the widget id only when the intent carries a valid
 * id whose provider info still exists, then broadcasts an update for that widget, and every path
 * through it ends in finish.
 */
package com.belvidor.android.widgets.battery;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelmelix.utility.ViewScaler;

public class IntroActivity extends Activity
{
	/**
	 * Written by finishWithWidgetResult and read only there.
	 */
	int appWidgetId;
	/**
	 * Guards applyBackground so the container scaling happens at most once per activity instance.
	 */
	boolean layoutInitialized = false;
	 
	@Override
    protected void onCreate(Bundle savedInstanceState)
	{
        super.onCreate(savedInstanceState);

		// Set first, so finishing through any early path or leaving by back reports cancellation
		// to the widget host.
		setResult(RESULT_CANCELED);
		setTheme(BatteryWidgetApplication.instance.getThemeResource());

		// only show tos if we haven't accepted it yet
		if (BatteryWidgetApplication.instance.isTosAccepted()) {
			// Skips the layout entirely. With no widget extras this just closes the activity.
			finishWithWidgetResult();
		} else
		{
			setContentView(R.layout.intro_layout);
			applyBackground();

			TextView iv = (TextView) findViewById(R.id.tos_textview);
			// The string resource is parsed as HTML, and LinkMovementMethod makes its links
			// tappable.
			iv.setText(Html.fromHtml(getString(R.string.tos_message)));
			iv.setMovementMethod(LinkMovementMethod.getInstance());

			iv.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					// The click listener only logs an event, while link taps are handled by the
					// movement method.
					BatteryWidgetApplication.eventTracker.trackEvent("IntroTerms/IntroPrivacy");
				}
			});

			View okButton = findViewById(R.id.okButton);

			okButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{



					BatteryWidgetApplication.eventTracker.trackEvent("IntroContinue");


					// Acceptance is stored before HomeActivity starts, so the next launch takes
					// the early branch in onCreate.
					BatteryWidgetApplication.instance.setTosAccepted(true);
					Intent intent = new Intent(IntroActivity.this, HomeActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
					finishWithWidgetResult();

				}
			});
			// Reads three theme attributes by index in the order given. getResourceId returns 0
			// for any attribute the theme lacks.
			TypedArray themeAttributes = getTheme().obtainStyledAttributes(new int[]{R.attr.background_color_base,R.attr.background_color_primary,R.attr.background_color_secondary});

			int baseBackground= themeAttributes.getResourceId(0,0);
			int primaryBackground = themeAttributes.getResourceId(1,0);
			int secondBackground = themeAttributes.getResourceId(2,0);

			// The TypedArray must be recycled once the ids are read.
			themeAttributes.recycle();


			LinearLayout introLayout = (LinearLayout) findViewById(R.id.intro_layout);

			// Each background is built by the shared factory from a color resource and an
			// eight-value radius array. The intro layout uses 15 for all eight values, the title
			// uses 15 for the first four and zero for the rest, and the three inner panels use
			// zeros.
			introLayout.setBackgroundDrawable(com.pelmelix.utility.BackgroundDrawableFactory.createRoundedBackground(getResources(),
					secondBackground, new float[]{15.0F, 15.0F, 15.0F, 15.0F, 15.0F, 15.0F, 15.0F, 15.0F}));

			RelativeLayout welcomeLayout = (RelativeLayout) findViewById(R.id.welcome_title);

			welcomeLayout.setBackgroundDrawable(com.pelmelix.utility.BackgroundDrawableFactory.createRoundedBackground(getResources(),
					primaryBackground, new float[]{15.0F, 15.0F, 15.0F, 15.0F, 0, 0, 0, 0}));

			RelativeLayout animationLayout = (RelativeLayout) findViewById(R.id.animation_layout);

			animationLayout.setBackgroundDrawable(com.pelmelix.utility.BackgroundDrawableFactory.createRoundedBackground(getResources(),
					R.color.transparent_white_ten_percent, new float[]{0, 0, 0, 0, 0, 0, 0, 0}));

			LinearLayout buttonLayout = (LinearLayout) findViewById(R.id.button_layout);

			buttonLayout.setBackgroundDrawable(com.pelmelix.utility.BackgroundDrawableFactory.createRoundedBackground(getResources(),
					R.color.transparent_white_ten_percent, new float[]{0, 0, 0, 0, 0, 0, 0, 0}));

			LinearLayout tosLayout = (LinearLayout) findViewById(R.id.tos_layout);

			tosLayout.setBackgroundDrawable(com.pelmelix.utility.BackgroundDrawableFactory.createRoundedBackground(getResources(),
					R.color.transparent_white_ten_percent, new float[]{0, 0, 0, 0, 0, 0, 0, 0}));
			// The OK button gets a ripple background on the primary color, with a thirty-percent
			// white ripple color, a mask drawable and the same all-15 radii.
			okButton.setBackgroundDrawable(com.pelmelix.utility.BackgroundDrawableFactory.createRippleBackground(getResources(),
					primaryBackground, R.color.transparent_white_thirty_percent,R.drawable.ripple_drawable_mask,new float[]{15.0F, 15.0F, 15.0F, 15.0F, 15.0F, 15.0F, 15.0F, 15.0F}));



			ImageView radiance = (ImageView)findViewById(R.id.radiance);
			// Pivots at half the width and half the height, so the image spins about its center.
			// One clockwise turn takes 20 s and repeats forever at constant speed.
			RotateAnimation radianceAnimation = new RotateAnimation(0.0f, 360.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
					0.5f);
			radianceAnimation.setRepeatCount(Animation.INFINITE);
			radianceAnimation.setInterpolator(new LinearInterpolator());
			radianceAnimation.setDuration(20000);
			radiance.setAnimation(radianceAnimation);
			ImageView radianceOpposite = (ImageView)findViewById(R.id.radianceOpposite);
			// Turns the opposite way at half the speed, one full turn per 40 s.
			RotateAnimation radianceOppositeAnimation = new RotateAnimation(0.0f, -360.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
					0.5f);
			radianceOppositeAnimation.setRepeatCount(Animation.INFINITE);
			radianceOppositeAnimation.setInterpolator(new LinearInterpolator());
			radianceOppositeAnimation.setDuration(40000);
			radianceOpposite.setAnimation(radianceOppositeAnimation);

		}
    }

	public void applyBackground()
	{
		if(!layoutInitialized)
		{
			layoutInitialized = true;
			View container = findViewById(R.id.intro_container);
			if(container != null)
			{
				// Scales against the application's stored screen size and a fixed 720x1280 point.
				// A missing container is skipped, but the flag is still set.
				ViewScaler.scaleView(container, BatteryWidgetApplication.instance.getScreenSize(), new Point(720, 1280));
			}
		}
	}

	@Override
	protected void onStart()
	{
		// Here the tracker call comes before super, in both onStart and onStop.
		BatteryWidgetApplication.eventTracker.activityStart(this);
		super.onStart();
	}

	@Override
	protected void onStop()
	{
		BatteryWidgetApplication.eventTracker.activityStop(this);
		super.onStop();
	}

	private void finishWithWidgetResult()
	{
		// Reset so that a missing extras bundle leaves the id invalid and the method falls through
		// to the final finish with RESULT_CANCELED still in place.
		appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
		Bundle extras = this.getIntent().getExtras();
		if (extras != null)
		{
			appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);

			// An intent with extras but no valid widget id ends here with the result unchanged.
			if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID)
			{
				finish();
				return;
			}

			// Get the widget's current label

			AppWidgetProviderInfo info = AppWidgetManager.getInstance(getBaseContext()).getAppWidgetInfo(appWidgetId);
			if (info == null) // the widget is gone
			{
				finish();
				return;
			}
			String label = info.label;

			// create the result to pass back that the config has been done
			Intent resultValue = new Intent();
			resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
			// The id goes back to the host in the result intent.
			setResult(RESULT_OK, resultValue);

			Intent widgetUpdate = new Intent();
			// The update broadcast repeats the id so a receiver of this action can target the one
			// widget.
			widgetUpdate.setAction("com.belvidor.android.widgets.modern.UPDATE_ACTION");
			widgetUpdate.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
			widgetUpdate.setPackage(getPackageName()); // Android 8+ delivers no implicit broadcast to the widget
			sendBroadcast(widgetUpdate);
		}
		// Reached when extras are absent or after a successful result, and the activity closes
		// with whatever result was last set.
		finish();
	}
}
