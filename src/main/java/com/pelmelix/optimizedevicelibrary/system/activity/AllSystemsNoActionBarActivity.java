/*
 * Hosts one popup fragment without an action bar, chosen by the "whichFragment" intent extra; that
 * fragment gets all intent extras as its arguments. Only "Permissions Popup" creates a fragment;
 * any other name, or missing extras, calls onBackPressed. Permission results are logged to
 * TrackingManager by request code and then passed to the popup. onComplete stores a launch bundle
 * and posts a delayed start of the next activity on the main handler. A worker HandlerThread is
 * started in onCreate and stopped in onDestroy, which also clears every pending post.
 */
package com.pelmelix.optimizedevicelibrary.system.activity;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.Window;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import lib.core.callback.LaunchCallback;
import lib.core.popup.PermissionsPopupFragment;
import lib.core.res.ResourceAnim;
import lib.core.res.ResourceId;
import lib.core.res.ResourceLayout;
import lib.core.support.navigation.intent.LaunchIntentBuilder;
import lib.core.support.tracking.TrackingManager;

/**
 *
 * For POPUP Fragments only
 *
 * Handles fragments that have to be shown without the actionbar
 *
 */
public class AllSystemsNoActionBarActivity extends AppCompatActivity implements LaunchCallback {

    private String fragmentName = "";
    private Bundle extras;
    private Fragment currentFragment;
    private Bundle pendingBundle;

    private HandlerThread handlerThread;
    private Handler workerHandler;
    private Handler mainHandler = new Handler();

    TrackingManager tracker;

    /**
     * The bundle is kept in a field because launchRunnable reads it only when it fires 400 ms
     * later; a second call before then overwrites the bundle and posts a second run.
     */
    @Override
    public void onComplete (Bundle launchRequest) {
        pendingBundle = launchRequest;
        // launch the next screen after a short delay
        mainHandler.postDelayed (launchRunnable, 400);
    }

    /**
     * Builds the next intent from whatever pendingBundle holds when it runs, and passes 0, 0 to
     * overridePendingTransition so the switch has no animation.
     */
    private Runnable launchRunnable = new Runnable() {
        @Override
        public void run() {
            startActivity (LaunchIntentBuilder.build(AllSystemsNoActionBarActivity.this, pendingBundle));
            overridePendingTransition (0, 0);
        }
    };

    @Override
    protected void attachBaseContext (Context base) {
        // The base context is wrapped with the configuration ContextWrapperUtil resolves from it,
        // before the activity loads any layout or strings.
        super.attachBaseContext (com.pelmelix.utility.ContextWrapperUtil.wrap (base, com.pelmelix.utility.ContextWrapperUtil.resolveConfig (base)));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        overridePendingTransition(android.R.anim.fade_in, ResourceAnim.activity_fade_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so this comes ahead of
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(savedInstanceState);
        setContentView (ResourceLayout.fragment_holder_no_action_bar_activity);

        tracker = TrackingManager.getInstance (this);

        // The handler below can only be built after start(), because the thread's looper exists
        // only once it runs.
        handlerThread = new HandlerThread ("FragmentNoActionbarHolderThread");
        handlerThread.start();

        workerHandler = new Handler (handlerThread.getLooper());

        // Without extras, fragmentName stays empty, so showFragment below also finds no known
        // fragment.
        if (getIntent().getExtras() != null) {
            fragmentName = getIntent().getExtras().getString("whichFragment");
            extras = getIntent().getExtras();
        } else {
            onBackPressed();
        }

        showFragment(fragmentName);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopWorkerThread();
    }

    public void stopWorkerThread() {
        // Clearing the main handler drops a pending launchRunnable, so no activity is started
        // after this one is destroyed.
        mainHandler.removeCallbacksAndMessages(null);
        workerHandler.removeCallbacksAndMessages(null);

        try {
            // quit stops the looper, then join waits at most 5000 ms for the thread to end.
            this.handlerThread.quit();
            this.handlerThread.join(5000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, final String permissions[], final int[] grantResults) {
        // Request code 0 is ignored entirely: nothing is logged and the popup is not told.
        if (requestCode == 0) return;

        // Only the first entry is checked: 0 means granted, and 1 covers both a denial and an
        // empty grant array.
        final int result = (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)?0:1;

        if(requestCode == 12341) {
            if(result == 0){
                tracker.sessionTracker.logEvent("MPhoneStateAllow");
                tracker.eventTracker.logEvent("MPhoneStateAllow");
            } else {
                tracker.sessionTracker.logEvent("MPhoneStateDeny");
                tracker.eventTracker.logEvent("MPhoneStateDeny");
            }
        } else if(requestCode == 87634) {
            if(result == 0) {
                tracker.sessionTracker.logEvent("MLocationAccessAllow");
                tracker.eventTracker.logEvent("MLocationAccessAllow");
            } else {
                tracker.sessionTracker.logEvent("MLocationAccessDeny");
                tracker.eventTracker.logEvent("MLocationAccessDeny");
            }
        } else if(requestCode == 65345) {
            if(result == 0) {
                tracker.sessionTracker.logEvent("MExternalStorageAllow");
            } else {
                tracker.sessionTracker.logEvent("MExternalStorageDeny");
            }
        }

        // The popup gets the outcome for every non-zero code, including codes not matched above;
        // the cast assumes currentFragment is the PermissionsPopupFragment.
        if(fragmentName.equalsIgnoreCase("Permissions Popup")){
            ((PermissionsPopupFragment)currentFragment).onPermissionResult(result == 0);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The session opened here is closed in onStop, so each visible period of the activity is
        // one session.
        tracker.sessionTracker.startSession(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        tracker.sessionTracker.endSession(this);
    }

    private void showFragment (String tag) {
        // A fragment already registered under this tag, for example one restored after recreation,
        // is reused as is, and no second copy is added.
        this.currentFragment = getSupportFragmentManager().findFragmentByTag (tag);

        if(this.currentFragment == null) {
            if(tag.equalsIgnoreCase("Permissions Popup")){
                this.currentFragment = new PermissionsPopupFragment();
            }
            if (this.currentFragment != null) { //a known fragment was created, so it can be shown
                // pass the intent extras to the Fragment
                if (extras != null) {
                    this.currentFragment.setArguments(extras);
                }

                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                // put the fragment into the container of the activity
                fragmentTransaction.add(ResourceId.fragment_holder, this.currentFragment, tag);

                // commit the changes to the fragment
                fragmentTransaction.commit();
            } else {
                onBackPressed(); //if no fragment is added, close this activity
            }

        }
    }

}
