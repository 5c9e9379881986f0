/*
 * Lets the user switch widget text between white and black from a dialog-like screen, which closes
 * right after a pick. Each white or black row and each radio button stores the choice on the
 * application singleton, checks exactly one radio, logs an event and exits through onBackPressed.
 * Tapping the surrounding container exits without changing anything. Every exit path runs the
 * overridden onBackPressed, which starts BatteryWidget.UpdateService before the activity finishes.
 */
package com.belvidor.android.widgets.battery;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

@SuppressLint("NewApi")
public class FontPickerActivity extends FragmentActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.font_picker_activity);
        final RelativeLayout whiteLayout = (RelativeLayout)findViewById(R.id.white_layout);
        final RelativeLayout blackLayout = (RelativeLayout)findViewById(R.id.black_layout);
        final RadioButton whiteRadio = (RadioButton)findViewById(R.id.white_radio);
        final RadioButton blackRadio = (RadioButton)findViewById(R.id.black_radio);
        // Row and radio listeners do the same work, so a tap anywhere on a row acts like a tap on
        // its radio button.
        whiteLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                BatteryWidgetApplication.eventTracker.trackEvent("WidgetFontColorWhite");
                // Both radios are set explicitly, so only the tapped color shows as checked.
                whiteRadio.setChecked(true);
                blackRadio.setChecked(false);
                BatteryWidgetApplication.instance.setWhiteEnabled(true);
                onBackPressed();
            }
        });

        blackLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                BatteryWidgetApplication.eventTracker.trackEvent("WidgetFontColorBlack");
                whiteRadio.setChecked(false);
                blackRadio.setChecked(true);
                BatteryWidgetApplication.instance.setWhiteEnabled(false);
                onBackPressed();
            }
        });
        whiteRadio.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                BatteryWidgetApplication.eventTracker.trackEvent("WidgetFontColorWhite");
                whiteRadio.setChecked(true);
                blackRadio.setChecked(false);
                BatteryWidgetApplication.instance.setWhiteEnabled(true);
                onBackPressed();
            }
        });

        blackRadio.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                BatteryWidgetApplication.eventTracker.trackEvent("WidgetFontColorBlack");
                whiteRadio.setChecked(false);
                blackRadio.setChecked(true);
                BatteryWidgetApplication.instance.setWhiteEnabled(false);
                onBackPressed();
            }
        });
        RelativeLayout container = (RelativeLayout)findViewById(R.id.container);
        // Tapping outside the rows dismisses the picker. The update service still starts through
        // onBackPressed even though no choice changed.
        container.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                onBackPressed();
            }
        });

        // The initial radio state mirrors the stored preference, so reopening the picker shows the
        // current color.
        if(BatteryWidgetApplication.instance.isWhiteEnabled())
        {
            whiteRadio.setChecked(true);
            blackRadio.setChecked(false);
        }
        else
        {
            whiteRadio.setChecked(false);
            blackRadio.setChecked(true);
        }
    }


    @Override
    protected void onStart()
    {
        super.onStart();
        BatteryWidgetApplication.eventTracker.activityStart(this);
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        BatteryWidgetApplication.eventTracker.activityStop(this);
    }

    @Override
    public void onBackPressed()
    {
        // The service starts on every close, whichever path led here, and before super finishes
        // the activity. The fade pair then replaces the default exit animation.
        startService(new Intent(this, BatteryWidget.UpdateService.class));
        super.onBackPressed();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }
}
