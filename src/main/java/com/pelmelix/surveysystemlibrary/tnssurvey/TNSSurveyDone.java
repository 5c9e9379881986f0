/*
 * Screen shown when a survey is finished. It inflates the done layout, scales it to the device
 * from a 720x1280 base, and replaces the action bar with a custom bar that holds only a back
 * control and a title. It also logs an unlock event each time it is created. The continue control
 * closes the screen and returns to whatever activity lies below it.
 */
package com.pelmelix.surveysystemlibrary.tnssurvey;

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

import com.pelmelix.surveysystemlibrary.R;
import com.pelmelix.utilities.DisplayScaler;
import com.pelmelix.utilities.EventTracker;
import com.pelmelix.utilities.LayoutScaler;

public class TNSSurveyDone extends AppCompatActivity
{
    EventTracker tracker = new EventTracker();

	/**
	 * Scaling is skipped for a missing view. The same 720x1280 point is passed for both the
	 * content and the action bar, so they scale alike.
	 */
	private void applyScaling(View view)
    {
        if(view == null)
        {
            return;
        }

        DisplayScaler scaler = DisplayScaler.create(this);
        LayoutScaler.scale(view, scaler, new Point(720, 1280));
    }

	private void setupActionBar()
    {
        // getSupportActionBar returns null when the theme provides no action bar, so this screen
        // needs a theme that has one.
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowCustomEnabled(true);

        // Set the action bar properties
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.tns_action_bar);
        actionBar.setBackgroundDrawable(null);
        actionBar.setElevation(0.0F);

        // The custom view sits inside the Toolbar, and zeroing its insets and padding lets the
        // custom bar span the full width.
        Toolbar parent =(Toolbar) actionBar.getCustomView().getParent();
        parent.setContentInsetsAbsolute(0, 0);
        parent.setPadding(0, 0, 0, 0);

        // These views live in the custom bar, which is why they can only be found after
        // setCustomView.
        LinearLayout backButtonLayout = (LinearLayout)findViewById(R.id.back_button_layout);
        backButtonLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                TNSSurveyDone.this.onBackPressed();
            }
        });
        TextView actionBarText = (TextView)findViewById(R.id.actionBarText);
        actionBarText.setText(getResources().getString(R.string.survey));

        ImageButton menuButton = (ImageButton)findViewById(R.id.menuButton);
        menuButton.setVisibility(View.GONE);

        applyScaling(findViewById(R.id.fragment_actionbar_holder));
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

	@Override
	protected void onCreate(Bundle savedInstanceState)
    {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tns_survey_done_activity);

        applyScaling(findViewById(R.id.container));
        setupActionBar();

        RelativeLayout continueAppQuest = (RelativeLayout)findViewById(R.id.continue_app_quest);
        continueAppQuest.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                overridePendingTransition(R.anim.right_slide_in, R.anim.flipout);
                finish();
            }
        });

        // This runs on every onCreate, including re-creation after a configuration change, so the
        // event can be logged more than once.
        tracker.logEvent("AppQuestUnlocked");
	}
}
