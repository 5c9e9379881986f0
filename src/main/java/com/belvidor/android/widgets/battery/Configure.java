/*
 * Widget configuration screen that lets the user pick black or white widget text and stores the
 * choice on the application singleton. On confirmation it returns the widget id to the host,
 * broadcasts an update for that widget and starts the update service. The result starts as
 * cancelled and becomes OK only in the finish handler, once the widget id and provider info check
 * out. Backing out or a stale id therefore leaves the widget host with a cancellation.
 */
package com.belvidor.android.widgets.battery;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Intent;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelmelix.utility.DisplayInfo;
import com.pelmelix.utility.ViewScaler;

public class Configure extends Activity 
{
	/**
	 * Holds this instance so the anonymous finish listener can use it as the Context for the
	 * service intent.
	 */
	private Configure activity;
	private int appWidgetId;
	private TextView finishedButton;
	private RelativeLayout leftView, rightView ;
	private ImageView blackFontIcon;
	private ImageView whiteFontIcon;



	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setTheme(BatteryWidgetApplication.instance.getThemeResource());

		setContentView(R.layout.configure);
		RelativeLayout container = (RelativeLayout) findViewById(R.id.outside_container);

		// Scales the outer container from the measured screen size against a fixed 720x1280 point.
		ViewScaler.scaleView(container, DisplayInfo.getScreenSize(this), new Point(720, 1280));

		// Set before any choice is made, so leaving by back reports cancellation and the widget
		// host drops the new widget.
		setResult(RESULT_CANCELED);
        
		activity = this;
		leftView = (RelativeLayout) findViewById(R.id.left_view);
		rightView = (RelativeLayout) findViewById(R.id.right_view);
		blackFontIcon = (ImageView)findViewById(R.id.black_font_icon);
		whiteFontIcon = (ImageView)findViewById(R.id.white_font_icon);
		finishedButton = (TextView) findViewById(R.id.configure_finished_button);

		// Both font listeners follow one pattern. Each logs the choice, stores whether white is
		// enabled, and swaps the selected and unselected backgrounds between the left and right
		// panels. Each then gives the finish button its enabled background, text color and
		// clickability.
		blackFontIcon.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v) 
			{
				BatteryWidgetApplication.eventTracker.trackEvent("WidgetFontColorPopupSelect", "WidgetFontColorPopup", "Black");
				BatteryWidgetApplication.instance.setWhiteEnabled(false);
				leftView.setBackgroundResource(R.drawable.widget_font_selected);
				rightView.setBackgroundResource(R.drawable.widget_font_unselected);
				finishedButton.setBackgroundResource(R.drawable.enabled_button);
				finishedButton.setClickable(true);
				finishedButton.setTextColor(getResources().getColor(R.color.white));
				// setElevation exists only from API 21, hence the version check.
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
					finishedButton.setElevation(4.0F);
			}
		});

		whiteFontIcon.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				BatteryWidgetApplication.eventTracker.trackEvent("WidgetFontColorPopupSelect", "WidgetFontColorPopup", "White");
				BatteryWidgetApplication.instance.setWhiteEnabled(true);
				leftView.setBackgroundResource(R.drawable.widget_font_unselected);
				rightView.setBackgroundResource(R.drawable.widget_font_selected);
				finishedButton.setBackgroundResource(R.drawable.enabled_button);
				finishedButton.setClickable(true);
				finishedButton.setTextColor(getResources().getColor(R.color.white));
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
					finishedButton.setElevation(4.0F);
			}
		});

		Bundle extras = this.getIntent().getExtras();
		if (extras != null) 
		{
		    // Defaults to INVALID_APPWIDGET_ID when the extra is missing. The finish handler reads
		    // the extras again instead of relying on this field.
		    appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,
		            AppWidgetManager.INVALID_APPWIDGET_ID);
		}

		finishedButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v) 
			{
				BatteryWidgetApplication.eventTracker.trackEvent("WidgetFontColorOK");
				// Reset first, so the id used below comes only from the current intent's extras.
				appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
        		Bundle extras = getIntent().getExtras();
        		if (extras != null) 
        		{
        		    appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,AppWidgetManager.INVALID_APPWIDGET_ID);
        		         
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
        			// The returned intent must carry the same id so the host knows which widget
        			// finished configuration.
        			setResult(RESULT_OK, resultValue);
        			
        			Intent widgetUpdate = new Intent();
        			// Carries the id as the standard widget id extra, so a receiver of this action
        			// can update just this widget.
        			widgetUpdate.setAction("com.belvidor.android.widgets.modern.UPDATE_ACTION");
        			widgetUpdate.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        			widgetUpdate.setPackage(getPackageName()); // Android 8+ delivers no implicit broadcast to the widget
        			sendBroadcast(widgetUpdate);
        			Log.d("PERFORMANCE", "wid con");
					// Also starts BatteryWidget.UpdateService with an explicit intent, after the
					// broadcast and before finishing.
					Intent intent = new Intent(activity, BatteryWidget.UpdateService.class);
					activity.startService(intent);
        			finish();		        			
        		}
			  }
		});
	}
}
