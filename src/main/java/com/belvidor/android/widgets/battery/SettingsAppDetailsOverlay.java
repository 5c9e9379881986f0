/*
 * Untitled overlay activity that shows the settings overlay layout, scales its container from a
 * 720x1280 reference layout to the current screen size, and sends container clicks to
 * OverlayClickListener; closeOverlay finishes the activity.
 */
package com.belvidor.android.widgets.battery;

import android.annotation.SuppressLint;
import android.graphics.Point;
import android.os.Bundle;
import androidx.fragment.app.FragmentActivity;
import android.view.Window;
import android.widget.LinearLayout;

import com.pelmelix.utility.ScreenUtils;
import com.pelmelix.utility.ViewScaler;

@SuppressLint("NewApi")
public class SettingsAppDetailsOverlay extends FragmentActivity {

	@SuppressLint("InlinedApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, which sets the window content.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.settings_overlay_layout);
        
        LinearLayout textLayout = (LinearLayout) findViewById(R.id.settings_overlay_container);
        
		Point size = ScreenUtils.getScreenSize(this);		

		// Scaling uses the same 720x1280 reference as the action bar in
		// MetricReportsFragmentActivity.
		ViewScaler.scaleView(textLayout, size,
				new Point(720, 1280));

		
		textLayout.setOnClickListener(new OverlayClickListener(this));
	}
		
	final void closeOverlay() {
		finish();
	}
}
