/*
 * Shows a one-time popup about adding the widget: on creation it records in default shared
 * preferences that the popup was shown, scales the layout, and switches between a tip panel and an
 * instructions panel. The Learn How button and the back arrow swap the two panels. The Back key
 * steps from the instructions to the tip before it closes the activity, and each user action is
 * logged through the application's event tracker.
 */
package com.belvidor.android.widgets.battery;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelmelix.utility.DisplayInfo;
import com.pelmelix.utility.ViewScaler;

public class WidgetInstallationPopupActivity extends Activity {

    private LinearLayout tipLayout;
    private LinearLayout instructionsLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is set before setContentView so that the inflated layout uses it.
        setTheme(BatteryWidgetApplication.instance.getThemeResource());
        setContentView(R.layout.widget_installation_popup);
        // The shown flag is written as soon as the popup is created, so it counts as shown even if
        // the user leaves at once; apply() saves it in the background.
        SharedPreferences.Editor prefs = PreferenceManager.getDefaultSharedPreferences(this).edit();
        prefs.putBoolean(BatteryWidgetApplication.WIDGET_INSTALL_POPUP_SHOWN, true);
        prefs.apply();
        RelativeLayout outerLayout = (RelativeLayout) findViewById(R.id.outer_layout);
        // Sizes are scaled from a 720x1280 reference layout to the real display.
        ViewScaler.scaleView(outerLayout, DisplayInfo.getInstance(this), new Point(720, 1280));
        tipLayout = (LinearLayout) findViewById(R.id.tip_layout);
        instructionsLayout = (LinearLayout) findViewById(R.id.widget_instructions_layout);
        TextView button = (TextView) findViewById(R.id.learn_how_button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BatteryWidgetApplication.eventTracker.logEvent("WidgetLearnHow");
                instructionsLayout.setVisibility(View.VISIBLE);
                tipLayout.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back first returns from the instructions to the tip, and only closes the activity when
        // the tip is showing.
        if (instructionsLayout.getVisibility() == View.VISIBLE) {
            instructionsLayout.setVisibility(View.GONE);
            tipLayout.setVisibility(View.VISIBLE);
        } else {
            super.onBackPressed();
            finish();
        }
    }

    public void okClick(View view) {
        BatteryWidgetApplication.eventTracker.logEvent("WidgetInstallPopupOK");
        finish();
    }

    public void backArrowPressed(View view) {
        BatteryWidgetApplication.eventTracker.logEvent("WidgetInstallBack");
        instructionsLayout.setVisibility(View.GONE);
        tipLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Empty click handler: clicks sent to it are consumed and do nothing.
     */
    public void doNothing(View view) {
    }
}
