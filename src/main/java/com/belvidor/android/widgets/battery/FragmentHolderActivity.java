/*
 * Hosts one fragment, chosen by the "whichFragment" extra, under a green theme and toolbar, and
 * observes the device monitor singleton while alive. onCreate registers as an observer before it
 * checks the extras, and onDestroy unregisters. The monitor therefore keeps no reference to a
 * destroyed activity. A missing extras bundle finishes the activity at once with the flip and
 * slide-out transition.
 */
package com.belvidor.android.widgets.battery;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.appcompat.app.AppCompatActivity;

import java.util.Observable;
import java.util.Observer;

public class FragmentHolderActivity extends AppCompatActivity implements Observer
{
    Context context;
    com.pelmelix.utility.EventTracker utility;
    com.pelmelix.optimizedevicelibrary.monitor.DeviceMonitor deviceLibrary;
    private Fragment currentFragment;
    private String fragmentName = "";
    Handler handler = new Handler();

    @SuppressLint("InlinedApi")
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setTheme(R.style.App_Theme_Green);

        // Status and navigation bar colors can be set only from API 21.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            getWindow().setStatusBarColor(getResources().getColor(R.color.green_dark));
            getWindow().setNavigationBarColor(getResources().getColor(R.color.black));
        }
        deviceLibrary = com.pelmelix.optimizedevicelibrary.monitor.DeviceMonitor.getInstance(this);
        utility = new com.pelmelix.utility.EventTracker();
        setContentView(R.layout.fragment_activity_holder_layout);
        context = this;
        // Registered before the extras check. After an early finish, onDestroy still runs
        // deleteObserver on the same monitor.
        deviceLibrary.addObserver(this);

        if(getIntent().getExtras() != null)
        {
            fragmentName = getIntent().getExtras().getString("whichFragment");
        }
        else
        {
            finish();
            overridePendingTransition(R.anim.flipout, R.anim.right_slide_out);
            return;
        }


        // The toolbar is set up with the fragment name first, then showFragment adds the content.
        BatteryWidgetApplication.instance.setupToolbar(this, fragmentName);
        showFragment(fragmentName);
    }

    @Override
    public void onResume()
    {
        super.onResume();

    }

    @Override
    protected void onDestroy()
    {
        deviceLibrary.deleteObserver(this);
        super.onDestroy();
    }



    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        overridePendingTransition(R.anim.flipout, R.anim.right_slide_out);
    }


    private void showFragment(String fragmentName)
    {
        //check if its already been created
        currentFragment = getSupportFragmentManager().findFragmentByTag(fragmentName);

        if(currentFragment == null)
        {
            //we need to create it
             if(fragmentName.equalsIgnoreCase("Battery Apps"))
            {
                currentFragment = new com.pelmelix.metricreportslibrary.fragments.ResourceReportFragment();
                Bundle args = new Bundle();
                // Only the name "Battery Apps", matched ignoring case, builds a fragment here, and
                // it gets fixed report arguments with no default selection.
                args.putInt("resource_selected", 4);
                args.putInt("component_selected",0);
                args.putBoolean("no_default_selection", true);
                currentFragment.setArguments(args);
            }


            FragmentTransaction fragTransaction = getSupportFragmentManager().beginTransaction();
            fragTransaction.add(R.id.fragment_holder, currentFragment, fragmentName);
            fragTransaction.commit();
        }
    }

    @Override
    public void update(Observable observable, Object data)
    {
        // Notifications with null data are ignored. A non-Integer value throws ClassCastException,
        // which the catch swallows so nothing propagates back to the notifying monitor.
        if(data != null) {
            try {
                int changeType = (Integer) data;
            } catch (Exception ex) {

            }
        }
    }
}
