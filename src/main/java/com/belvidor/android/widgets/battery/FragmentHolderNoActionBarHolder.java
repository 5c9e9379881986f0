/*
 * Full-screen, title-less host for either the permissions popup or the promotion fragment, chosen
 * by the "whichFragment" extra. All intent extras are passed to that fragment as its arguments. As
 * the fragments' ActivityLaunchListener it defers requested launches by 400 ms on the main thread.
 * It also logs runtime permission results and forwards them to the permissions fragment. A
 * background HandlerThread is started in onCreate and quit in onDestroy, and an unknown fragment
 * name closes the activity through onBackPressed.
 */
package com.belvidor.android.widgets.battery;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import android.view.Window;

import com.pelmelix.m2appinsight.sdk.M2AppInsight;

public class FragmentHolderNoActionBarHolder extends FragmentActivity implements com.pelmelix.listeners.ActivityLaunchListener
{
    private Fragment currentFragment;
    private Bundle fragmentArgs;
    private String fragmentName = "";
    private HandlerThread handlerThread;
    private Handler workerHandler;
    private Handler handler = new Handler();
    /**
     * Reads pendingArgs when it runs, not when it is posted. Two launches inside the delay both
     * open the intent built from the later bundle.
     */
    private Runnable launchRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            // Started through the application instance rather than this activity, after which the
            // transition override asks for no animation.
            BatteryWidgetApplication.instance.startActivity(ActivityIntents.fromBundle(pendingArgs));
            overridePendingTransition(0, 0);
        }
    };
    private Bundle pendingArgs;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setTheme(BatteryWidgetApplication.instance.getThemeResource());
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.fragment_holder_no_action_bar_activity);
        handlerThread = new HandlerThread("FragmentNoActionbarHolderThread");
        handlerThread.start();
        workerHandler = new Handler(handlerThread.getLooper());

        if (getIntent().getExtras() != null) {
            fragmentName = getIntent().getExtras().getString("whichFragment");
            // The whole extras bundle, including "whichFragment", becomes the fragment's
            // arguments.
            fragmentArgs = getIntent().getExtras();
        } else {
            onBackPressed();
        }

        // Guarantees non-null arguments when the intent had no extras.
        if (fragmentArgs == null)
            fragmentArgs = new Bundle();
        showFragment(fragmentName);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Runs on every resume of the permissions popup, so each return to this screen reports the
        // current permission state to M2AppInsight.
        if (fragmentName.equalsIgnoreCase("Permissions Popup")) {
            M2AppInsight.permissionsUpdated(getApplicationContext());
        }
    }


    private void showFragment(String fragmentName)
    {
        //check if its already been created
        currentFragment = getSupportFragmentManager().findFragmentByTag(fragmentName);

        if (currentFragment == null)
        {
            //we need to create it
            if (fragmentName.equalsIgnoreCase("Permissions Popup"))
            {
                // Opening the permissions popup also cancels the application's alert notification.
                BatteryWidgetApplication.instance.cancelAlertNotification();
                currentFragment = new com.pelmelix.fragments.PermissionsFragment();
            }
            else if (fragmentName.equalsIgnoreCase("Promotion Fragment"))
            {
                currentFragment = new com.pelmelix.fragments.PromotionFragment();
            }

            // currentFragment stays null only when the name matched neither case.
            if (currentFragment != null)
            {
                if (fragmentArgs != null) {
                    currentFragment.setArguments(fragmentArgs);
                }

                FragmentTransaction fragTransaction = getSupportFragmentManager().beginTransaction();
                fragTransaction.add(R.id.fragment_holder, currentFragment, fragmentName);
                fragTransaction.commit();
            } else
            {
                onBackPressed();
            }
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
    protected void onDestroy()
    {
        handlerThread.quit();
        super.onDestroy();
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();

        overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_fade_out);
    }

    @Override
    public void launchActivity(Bundle args)
    {
        pendingArgs = args;
        // Posted on the main-thread handler created with the activity, not on the worker handler.
        handler.postDelayed(launchRunnable, 400);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        // Only the first result counts. An empty array, as delivered when a request is
        // interrupted, is treated as denied.
        boolean granted = false;
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            granted = true;

        // Each known request code maps to an allow or deny event. Other codes log nothing but
        // still reach the fragment below.
        if (requestCode == 12341)
        {
            if (granted) {
                BatteryWidgetApplication.eventTracker.trackEvent("MPhoneStateAllow");
            } else {
                BatteryWidgetApplication.eventTracker.trackEvent("MPhoneStateDeny");
            }
        }
        else if (requestCode == 87634)
        {
            if (granted) {
                BatteryWidgetApplication.eventTracker.trackEvent("MLocationAccessAllow");
            } else {
                BatteryWidgetApplication.eventTracker.trackEvent("MLocationAccessDeny");
            }
        }
        else if (requestCode == 65345)
        {
            if (granted)
            {
                BatteryWidgetApplication.eventTracker.trackEvent("MExternalStorageAllow");

            } else {
                BatteryWidgetApplication.eventTracker.trackEvent("MExternalStorageDeny");
            }
        }

        // The cast relies on currentFragment holding a PermissionsFragment, created or restored by
        // tag in showFragment, whenever the name is "Permissions Popup".
        if (fragmentName.equalsIgnoreCase("Permissions Popup"))
        {
            ((com.pelmelix.fragments.PermissionsFragment) currentFragment).onPermissionResult(granted);
        }
    }
}
