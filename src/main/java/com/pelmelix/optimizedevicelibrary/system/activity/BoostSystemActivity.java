/*
 * A single activity class hosts every screen of the boost flow. It picks which fragment to show
 * from a "whichFragment" string extra or, when that is missing, from the saved boost state.
 * onCreate uses that name to choose the window feature and layout, tells BoostController so it can
 * start a boost or auto boost or set up the screen, and then adds the matching fragment under the
 * name as its tag. Fragment and controller callbacks arrive through the listener interfaces, and
 * most of them launch a new instance of this same activity with another screen name through
 * IntentFactory and a fade transition. Static fields set before launch carry the boost level and
 * rocket flag into later instances, and a Handler posts delayed finishes and overlay launches.
 */
package com.pelmelix.optimizedevicelibrary.system.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.pelmelix.m2appinsight.sdk.vo.database.ApplicationDataVO;
import com.pelmelix.optimizedevicelibrary.fragments.AlarmInfoFragment;
import com.pelmelix.optimizedevicelibrary.fragments.AppDetailsPopupFragment;
import com.pelmelix.optimizedevicelibrary.fragments.AppsTurnBackOnFragment;
import com.pelmelix.optimizedevicelibrary.fragments.AutoBoostFragment;
import com.pelmelix.optimizedevicelibrary.fragments.AutoBoostListFragment;
import com.pelmelix.optimizedevicelibrary.fragments.BoostCompleteFragment;
import com.pelmelix.optimizedevicelibrary.fragments.BoostDeviceFragment;
import com.pelmelix.optimizedevicelibrary.fragments.BoostSummaryFragment;
import com.pelmelix.optimizedevicelibrary.fragments.OptimizeTutorialFragment;
import com.pelmelix.optimizedevicelibrary.fragments.WhiteListFragment;
import com.pelmelix.optimizedevicelibrary.alarm.AlarmActionHandler;
import com.pelmelix.optimizedevicelibrary.model.AppItem;
import com.pelmelix.optimizedevicelibrary.settings.OptimizeSettings;
import com.pelmelix.optimizedevicelibrary.system.controller.BoostController;
import com.pelmelix.optimizedevicelibrary.system.intents.IntentFactory;
import com.pelmelix.optimizedevicelibrary.ui.listeners.AlarmInfoListener;
import com.pelmelix.optimizedevicelibrary.ui.listeners.AppDetailsListener;
import com.pelmelix.optimizedevicelibrary.ui.listeners.AutoBoostListListener;
import com.pelmelix.optimizedevicelibrary.ui.listeners.BoostActionListener;
import com.pelmelix.optimizedevicelibrary.ui.listeners.BoostCompleteListener;
import com.pelmelix.optimizedevicelibrary.ui.listeners.BoostDeviceListener;
import com.pelmelix.optimizedevicelibrary.ui.listeners.BoostSummaryListener;
import com.pelmelix.optimizedevicelibrary.ui.listeners.OptimizeTutorialListener;
import com.pelmelix.optimizedevicelibrary.ui.listeners.WhiteListListener;
import com.pelmelix.permissions.PermissionsListener;
import com.pelmelix.resources.R;
import com.pelmelix.toggledevicecomponentlibrary.listeners.ToggleListener;
import com.pelmelix.utility.LocaleUtils;

import java.util.ArrayList;

public class BoostSystemActivity extends AppCompatActivity
        implements PermissionsListener, AlarmInfoListener, AutoBoostListListener, AppDetailsListener,
        BoostCompleteListener, BoostSummaryListener, BoostDeviceListener, BoostActionListener,
        OptimizeTutorialListener, WhiteListListener, ToggleListener {

    /**
     * Fragment shown by this instance, either found by tag or created in showFragment. onResume
     * and openAppDetails cast it to a concrete type based on fragmentName, so the cast relies on
     * the name having chosen that fragment.
     */
    private Fragment currentFragment;

    OptimizeSettings settings;

    BoostController boostController;

    /**
     * Screen name for this instance, taken from the "whichFragment" extra or defaulted in
     * onCreate. It is both the fragment tag and the key for branching in lifecycle and callback
     * methods, and it is non-null once onCreate has run.
     */
    private String fragmentName = null;

    /**
     * Static so setBoostLevel can be called before any instance exists. The value is shared by all
     * instances and is read only when a Boost Device fragment is created; it defaults to 4.
     */
    static int boostLevel = 4;

    /**
     * Copied into the intent as "show_rocket" when a summary fragment is built, and so reaches
     * that fragment's arguments.
     */
    static boolean showRocket = true;

    static int launchSource;

    static boolean autoBoost;

    /**
     * Set to this in onCreate and used as the context for the permissions popup intent.
     */
    private Context hostContext;

    /**
     * Posted runnables run on the thread that created the activity, and onDestroy cancels any that
     * are still pending.
     */
    private Handler handler = new Handler();

    @Override
    protected void attachBaseContext(Context base) {
        // Wraps the base context with the locale from LocaleUtils before any resources are
        // resolved, so layouts and strings load in that locale.
        super.attachBaseContext(LocaleUtils.wrap(base, LocaleUtils.getLocale(base)));
    }

    @Override
    @SuppressLint("InlinedApi")
    protected void onCreate(Bundle savedInstanceState) {

        // With no extras at all, fragmentName stays null and the default choice below applies.
        if (getIntent().getExtras() != null) {
            fragmentName = getIntent().getExtras().getString(
                    "whichFragment");
        }

        settings = OptimizeSettings.getInstance(getApplicationContext());

        boostController = BoostController
                .getInstance(getApplicationContext());


        // For example, boostStarted true with boostCompleted false gives "Boost Summary No
        // Animation"; with both false it gives "Boost Device".
        if (fragmentName == null) {
            if(settings.boostCompleted || settings.boostStarted) {
                fragmentName = "Boost Summary No Animation";
            } else {
                fragmentName = "Boost Device";
            }
        }

        // The controller learns the current screen before any boost or screen setup below.
        boostController.setCurrentScreen(this, fragmentName);


        // A window feature must be requested before the content view is set, so this has to come
        // before super.onCreate and setContentView. The three popup-style screens get no title
        // bar, and every other screen gets an overlaying action bar.
        if (!fragmentName.equals("Alarm Info") &&
                !fragmentName.equals("Optimize Tutorial") &&
                !fragmentName.equals("App Details Popup")) {
            supportRequestWindowFeature(AppCompatDelegate.FEATURE_SUPPORT_ACTION_BAR_OVERLAY);
        } else {
            supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        super.onCreate(savedInstanceState);


        if (!fragmentName.equals("Alarm Info") &&
                !fragmentName.equals("Optimize Tutorial") &&
                !fragmentName.equals("App Details Popup")) {
            // The layout choice mirrors the window feature choice above; showFragment adds into
            // R.id.fragment_holder, which it expects in both layouts.
            setContentView(R.layout.bs_boost_system_layout);
        } else {
            setContentView(R.layout.fragment_holder_no_action_bar_activity);
        }

        hostContext = this;
        // Boost Device starts a boost, Auto Boost starts an auto boost, and other full screens
        // only get initScreen. The three popup screens get no controller call here.
        if (fragmentName.equalsIgnoreCase("Boost Device")) {
            boostController.startBoost(this, fragmentName, 1);
        } else if(!fragmentName.equals("Alarm Info") &&
                !fragmentName.equals("Optimize Tutorial") &&
                !fragmentName.equals("App Details Popup")) {
            if (fragmentName.equalsIgnoreCase("Auto Boost")) {
                // determineAlarmId is true when the intent carries no "alarmId" extra (default
                // -1). openAutoBoostForAlarm always supplies one, which makes it false.
                boolean determineAlarmId = getIntent().getIntExtra("alarmId", -1) == -1;
                boostController.startAutoBoost(this, determineAlarmId, true);
            } else {
                boostController.initScreen(this, fragmentName);
            }
        }
        // Runs for every screen name, including the popup ones.
        showFragment(fragmentName);
    }

    public static void setBoostLevel(int level) {
        boostLevel = level;
    }

    public static void setShowRocket(boolean bool) {
        showRocket = bool;
    }

    public static void setLaunchSource(int source) {
        launchSource = source;
    }

    public static void setAutoBoost(boolean bool) {
        autoBoost = bool;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The exact "Boost Summary" screen recounts the enabled apps on every resume. For example,
        // a list of 5 with 3 enabled sets the count to 3. "Boost Summary No Animation" does not
        // match this equalsIgnoreCase check.
        if (fragmentName.equalsIgnoreCase("Boost Summary") && currentFragment != null) {
            ArrayList<AppItem> appsOnList = AlarmActionHandler
                    .getInstance(this).getAppList();

            int countApps = 0;
            for (int i = 0; i < appsOnList.size(); i++) {
                if (appsOnList.get(i).enabled)
                    countApps++;
            }

            ((BoostSummaryFragment) currentFragment)
                    .setAppsOnCount(countApps);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with onActivityStop in onStop so analytics sees each visible period.
        settings.analytics.onActivityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        settings.analytics.onActivityStop(this);
        // startsWith covers both summary names. isChangingConfigurations skips the reset during a
        // configuration change such as rotation, so boostCompleted is cleared only when the screen
        // is really left.
        if (fragmentName.startsWith("Boost Summary") && !isChangingConfigurations()) {
            settings.boostCompleted = false;
            settings.save();
        }
    }

    @Override
    protected void onDestroy() {
        // Cancels a pending finish or overlay launch so neither runs after the activity is
        // destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(android.R.anim.fade_in,
                android.R.anim.fade_out);
    }

    /**
     * Looks up by tag first, so a fragment the manager restored after recreation is reused instead
     * of being added a second time.
     */
    private void showFragment(String tag) {
        currentFragment = getSupportFragmentManager().findFragmentByTag(tag);
        if (currentFragment == null) {
            if (tag.equalsIgnoreCase("Boost Device")) {
                currentFragment = new BoostDeviceFragment();
                ((BoostDeviceFragment) currentFragment)
                        .setBoostLevel(boostLevel);
            } else if (tag.equalsIgnoreCase("Boost Device Complete")) {
                currentFragment = new BoostCompleteFragment();
                // The completion fragment receives the launching intent's extras unchanged.
                currentFragment.setArguments(getIntent().getExtras());
            } else if (tag.equalsIgnoreCase("App Details Popup")) {
                currentFragment = new AppDetailsPopupFragment();
            } else if (tag.equalsIgnoreCase("Apps Turn Back On")) {
                currentFragment = new AppsTurnBackOnFragment();
            } else if (tag.equalsIgnoreCase("White List")) {
                Bundle bundle = new Bundle();
                bundle.putInt("whichWhiteList", 1);
                currentFragment = new WhiteListFragment();
                currentFragment.setArguments(bundle);
            } else if (tag.equalsIgnoreCase("Boost Summary") ||
                    tag.equalsIgnoreCase("Boost Summary No Animation")) {
                currentFragment = new BoostSummaryFragment();
                // The controller keeps this summary fragment so it can drive it later.
                boostController.setSummaryFragment(
                        this, (BoostSummaryFragment) currentFragment);

                // These extras are put on the activity's own intent before getExtras() is called
                // at the end of this branch, so the fragment's arguments include them.
                if (tag.equalsIgnoreCase("Boost Summary No Animation")) {
                    getIntent().putExtra("goto_summary", true);
                }

                getIntent().putExtra("show_rocket", showRocket);

                ArrayList<AppItem> appsOnList = AlarmActionHandler
                        .getInstance(this).getAppList();

                // Same enabled-app count as in onResume, applied before the fragment is attached.
                int countApps = 0;
                for (int i = 0; i < appsOnList.size(); i++) {
                    if (appsOnList.get(i).enabled) {
                        countApps++;
                    }
                }

                ((BoostSummaryFragment) currentFragment).setAppsOnCount(countApps);
                currentFragment.setArguments(getIntent().getExtras());
            } else if (tag.equalsIgnoreCase("List Auto Boost")) {
                currentFragment = new AutoBoostListFragment();
                Bundle b = new Bundle();
                // The list screen gets a fresh bundle holding only alarmBooster.
                b.putBoolean("alarmBooster", true);
                currentFragment.setArguments(b);
            } else if (tag.equalsIgnoreCase("Auto Boost")) {
                currentFragment = new AutoBoostFragment();
                // Auto Boost reuses the intent extras, including alarmId when it is present, and
                // adds alarmBooster.
                Bundle b = getIntent().getExtras();
                b.putBoolean("alarmBooster", true);
                currentFragment.setArguments(b);
            } else if (tag.equalsIgnoreCase("Alarm Info")) {
                currentFragment = new AlarmInfoFragment();
            } else if (tag.equalsIgnoreCase("Optimize Tutorial")) {
                currentFragment = new OptimizeTutorialFragment();
            }

            // Adding with the tag is what lets the lookup at the top of showFragment find this
            // fragment after recreation.
            FragmentTransaction transaction = getSupportFragmentManager()
                    .beginTransaction();
            transaction.add(R.id.fragment_holder,
                    currentFragment, tag);
            transaction.commit();
        }
    }

    /**
     * Every screen opens as a new instance of this activity, and the calling instance stays on the
     * back stack.
     */
    private void launchScreen(String screen, Bundle bundle) {

        startActivity(IntentFactory.createBoostSystemIntent(
                this, screen, bundle));
        overridePendingTransition(android.R.anim.fade_in,
                android.R.anim.fade_out);
    }

    @Override
    public void onBoostComplete() {

        settings.analytics
                .logEvent("SeeAppsBackOn");

        // Devices below KitKat always get the summary without animation.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            startActivity(IntentFactory.createBoostSystemIntent(this,
                    "Boost Summary No Animation", null));
        } else {
            startActivity(IntentFactory.createBoostSystemIntent(this,
                    "Boost Summary", null));
        }

        overridePendingTransition(android.R.anim.fade_in,
                R.anim.activity_fade_out);

        // Finishing 500 ms later lets the new summary's fade-in start before this screen goes
        // away. onDestroy removes the callback if the activity dies first.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                finish();
            }
        }, 500);
    }

    @Override
    public void openAutoOptimize() {
        settings.analytics
                .logEvent("HomeAutoOptimize");
        startActivity(IntentFactory.createBoostSystemIntent(this,
                "List Auto Boost", null));
        overridePendingTransition(android.R.anim.fade_in,
                android.R.anim.fade_out);
    }

    @Override
    public void openAppDetails(ApplicationDataVO taskData) {
        // Only a White List instance marks the popup as opened from the ignore list and notifies
        // its fragment first.
        boolean openFromIgnoreList = false;

        if (fragmentName.equalsIgnoreCase("White List")) {
            openFromIgnoreList = true;
            ((WhiteListFragment) currentFragment)
                    .onAppDetailsOpened();
        }

        // The chosen app is handed over through the shared settings object, while the bundle
        // carries only the flag.
        settings.selectedApp = taskData;

        Bundle bundle = new Bundle();
        bundle.putBoolean("open_from_ignore_list", openFromIgnoreList);

        launchScreen("App Details Popup", bundle);
    }

    @Override
    public void onPermissionRequest() {
        boostController.requestPermission(this);
    }

    @Override
    public void onSendFeedback() {
        sendFeedbackEmail();
    }

    public void sendFeedbackEmail() {

        // Builds an ACTION_SEND to the support address with a subject made of the app name plus
        // the feedback string, shown through a chooser titled with the app name.
        Intent email = new Intent(android.content.Intent.ACTION_SEND);
        email.setType("application/octet-stream");
        email.putExtra(android.content.Intent.EXTRA_EMAIL,
                new String[]{getString(R.string.support_email)});
        email.putExtra(android.content.Intent.EXTRA_SUBJECT,
                getString(R.string.app_name) + " "
                        + getString(R.string.feedback));

        startActivity(Intent.createChooser(email,
                getString(R.string.app_name)));

    }

    @Override
    public void openAppsTurnBackOn() {

        startActivity(IntentFactory.createBoostSystemIntent(this,
                "Apps Turn Back On", null));
        overridePendingTransition(android.R.anim.fade_in,
                android.R.anim.fade_out);
    }

    @Override
    public void openOptimizeTutorial() {
        launchScreen("Optimize Tutorial", null);
    }

    @Override
    public void finishBoost() {
        boostController.finishBoost();
    }

    @Override
    public void openTurnBackOnScreen() {
        startActivity(IntentFactory.createBoostSystemIntent(this,
                "Apps Turn Back On", null));
        overridePendingTransition(android.R.anim.fade_in,
                android.R.anim.fade_out);
    }

    @Override
    public void openAutoBoostList() {
        startActivity(IntentFactory.createBoostSystemIntent(this,
                "List Auto Boost", null));
        overridePendingTransition(android.R.anim.fade_in,
                android.R.anim.fade_out);
    }

    @Override
    public void onOptionSelected() {
        // Option choices are forwarded to the controller with this activity, so the controller
        // decides the follow-up.
        boostController.onOptionSelected(this);
    }

    @Override
    public void onAlternateOption() {
        boostController.onAlternateOption(this);
    }

    @Override
    public void onDismissOption() {
        boostController.onDismissOption(this);
    }

    @Override
    public void openPermissionsPopup(Bundle extra) {
        // Opens the popup through createPopupIntent rather than another instance of this activity,
        // passing the extras unchanged.
        startActivity(IntentFactory.createPopupIntent(hostContext, "Permissions Popup", extra));
        overridePendingTransition(android.R.anim.fade_in,
                R.anim.activity_fade_out);
    }

    @Override
    public void showSummaryDelayed() {
        // Shows the force-stop overlay 400 ms later through overlayRunnable.
        handler.postDelayed(overlayRunnable, 400);
    }

    @Override
    public void showPermissionDelayed() {
        // Same 400 ms delay, but for the write-settings overlay.
        handler.postDelayed(writeSettingsRunnable, 400);
    }

    @Override
    public void openWhiteList() {
        startActivity(IntentFactory.createBoostSystemIntent(this, "White List", null));
        overridePendingTransition(android.R.anim.fade_in,
                android.R.anim.fade_out);
    }

    /**
     * Opens the settings overlay with the write-settings permission name as its message key.
     * Transition 0,0 means the overlay appears without animation.
     */
    private Runnable writeSettingsRunnable = new Runnable() {

        @Override
        public void run() {
            Bundle extra = new Bundle();
            extra.putString(SettingsOverlay.messageHandleExtra, "android.permission.WRITE_SETTINGS");

            startActivity(IntentFactory.createSettingsOverlayIntent(BoostSystemActivity.this, extra));
            overridePendingTransition(0, 0);
        }
    };

    /**
     * Opens the settings overlay with the force-stop key, again with no transition animation.
     */
    private Runnable overlayRunnable = new Runnable() {

        @Override
        public void run() {
            Bundle extra = new Bundle();
            extra.putString(SettingsOverlay.messageHandleExtra, SettingsOverlay.forceStopOverlayExtra);

            startActivity(IntentFactory.createSettingsOverlayIntent(BoostSystemActivity.this, extra));

            overridePendingTransition(0, 0);
        }
    };

    @Override
    public void openWhiteListFromActivity(int whichWhiteList, Activity activity) {
        // Only value 1 opens a screen, and any other value does nothing. The given activity
        // supplies the intent context and the transition, while this activity starts the intent.
        switch (whichWhiteList) {
            case 1:
                startActivity(IntentFactory.createBoostSystemIntent(activity, "White List", null));
                activity.overridePendingTransition(android.R.anim.fade_in,
                        android.R.anim.fade_out);
                break;
        }
    }

    @Override
    public void openAutoBoostForAlarm(int id, Activity activity) {
        Intent alarm = IntentFactory.createBoostSystemIntent(this,
                "Auto Boost", null);
        // The new instance's onCreate reads this id, so determineAlarmId there becomes false.
        alarm.putExtra("alarmId", id);
        startActivity(alarm);

        activity.overridePendingTransition(android.R.anim.fade_in,
                android.R.anim.fade_out);
    }
}
