/*
 * Shows the screen that follows a finished survey and logs a tracking event each time it is
 * created. It scales the layout to the screen, swaps the action bar for a custom bar whose back
 * row acts like the system back key, and hides that bar's menu button. Tapping the continue row
 * opens the app-recs screen and closes this one. Both exits use their own transition animations.
 */
package com.belvidor.android.widgets.battery.tnssurvey;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.belvidor.android.widgets.battery.BatteryWidgetApplication;
import com.belvidor.android.widgets.battery.R;
import com.pelmelix.apprecs.navigation.AppRecsNavigator;
import com.pelmelix.utility.DisplayInfo;
import com.pelmelix.utility.ViewScaler;

public class TNSSurveyDone extends AppCompatActivity {
    /**
     * Holds this activity so the anonymous click listener, where `this` means the listener, can
     * pass it to the navigator.
     */
    private Activity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activity = this;

        setContentView(R.layout.tns_survey_done_activity);

        scaleViewToScreen(findViewById(R.id.container));

        setupActionBar();
        RelativeLayout exitExternalSurvey = (RelativeLayout) findViewById(R.id.continue_app_quest);
        exitExternalSurvey.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = AppRecsNavigator.createIntent(activity, null);
                startActivity(intent);
                overridePendingTransition(R.anim.right_slide_in, R.anim.flipout);
                // Finishing after starting the next screen removes this one from the back stack,
                // so back from there does not return here.
                finish();
            }
        });
        // Runs on every onCreate call, so each time the activity is recreated the event is logged
        // again.
        BatteryWidgetApplication.eventTracker.trackEvent("AppQuestUnlocked");
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Set after super so the fade replaces the default exit animation of the finishing
        // activity.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }
    private void setupActionBar() {
        // Needs a theme that supplies an action bar; otherwise this is null and the calls below
        // throw.
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.tns_action_bar);

        actionBar.setBackgroundDrawable(null);

        actionBar.setElevation(0f);
        // Strip the toolbar's insets and padding so the custom view fills it
        Toolbar parent = (Toolbar) actionBar.getCustomView().getParent();
        parent.setContentInsetsAbsolute(0, 0);
        parent.setPadding(0, 0, 0, 0);

        // Found through the activity because setCustomView has already placed the custom bar in
        // the window.
        LinearLayout backRow = (LinearLayout) findViewById(R.id.back_button_layout);

        backRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        TextView actionBarText = (TextView)TNSSurveyDone.this.findViewById(R.id.actionBarText);
        actionBarText.setText(getResources().getString(R.string.survey));

        ImageButton menuButton = (ImageButton) TNSSurveyDone.this.findViewById(R.id.menuButton);
        menuButton.setVisibility(View.GONE);

        scaleViewToScreen(findViewById(R.id.fragment_actionbar_holder));
    }

    /**
     * Null views are skipped, so a layout without the given id is left unscaled instead of
     * failing.
     */
    private void scaleViewToScreen(View view) {
        if (view != null) {
            DisplayInfo dp = DisplayInfo.create(this);
            // 720 by 1280 is the reference size passed to ViewScaler along with the device's
            // display info.
            ViewScaler.scale(view, dp, new Point(720, 1280));
        }
    }
}
