/*
 * Builds the settings screen. It styles rows from the current theme's colour attributes and binds
 * each row to a tap action that logs an event and then opens another screen, a store page, a web
 * page or an email chooser. It also mirrors four alert checkboxes into default shared preferences.
 * A background HandlerThread only schedules the staggered swatch animations back onto the main
 * Handler. The activity registers with the application object as a PermissionFlowListener, whose
 * onRestartRequired callback rebuilds the screen, and it unregisters and stops the thread in
 * onDestroy; two hidden tap counters reveal identifiers and trigger a data upload.
 */
package com.belvidor.android.widgets.battery;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvidor.android.widgets.battery.tnssurvey.SurveyManager;
import com.pelmelix.m2appinsight.sdk.M2AppInsight;
import com.pelmelix.utility.AppInsightClient;
import com.pelmelix.utility.BackgroundDrawableFactory;
import com.parse.ParseInstallation;

/**
 * The SettingsActivity controls the settings menu
 * In here you can adjust things like the text colour, language of the app and notifications
 * The custom theme support is controlled here
 *
 *
 */
public class SettingsActivity extends Activity implements PermissionFlowListener {

    private static final String TAG = "SettingsActivity";
    /**
     * Assigned in setupColorOptions and read later by the delayed runnables from
     * startColorAnimations, so they must be set before those animations are posted.
     */
    ImageView greenOption;
    ImageView blueOption;
    ImageView purpleOption;
    ImageView orangeOption;
    ImageView redOption;
    ImageView yellowOption;
    ImageView brownOption;


    private CheckBox notificationToggle;
    private Context context;
    /**
     * Created during construction on the UI thread, so its runnables run on the main looper;
     * animateColorOption relies on this to touch views.
     */
    Handler handler = new Handler();
    private LinearLayout userIdDetails;
    /**
     * Counts taps on the company name; the listener in onCreate acts on taps 6 through 10 and
     * resets on tap 11.
     */
    private int companyTapCount = 0;
    /**
     * Filled at the end of onCreate and only sent once the company tap counter passes 5, so it is
     * still empty before onCreate finishes.
     */
    private String debugInfo = "";
    private TextView fontTextView;
    private CheckBox lowBatteryCheckBox;
    private CheckBox highDrainCheckBox;
    private CheckBox tempSpikeCheckBox;
    private CheckBox backgroundDrainCheckBox;
    /**
     * Read during instance construction through the application singleton, so
     * BatteryWidgetApplication.instance must already be set when the activity is created.
     */
    private SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(BatteryWidgetApplication.instance);
    /**
     * Bound to handlerThread's looper in onCreate and null before that, so startColorAnimations
     * must not run earlier.
     */
    private Handler threadHandler;
    /**
     * One editor shared by all four checkbox listeners; each listener puts its own key and commits
     * through it.
     */
    SharedPreferences.Editor editor = prefs.edit();
    private HandlerThread handlerThread;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // setTheme comes before setContentView so that both the inflated layout and the attribute
        // lookup below resolve against the user's saved colour theme.
        setTheme(BatteryWidgetApplication.instance.getThemeResource());
        setContentView(R.layout.settings_activity);

        // Paired with unregisterListener in onDestroy.
        BatteryWidgetApplication.instance.registerListener(this);

        context = this;

        // getLooper() returns null unless the thread is alive, so start() must come before the
        // handler is bound to it.
        handlerThread = new HandlerThread("DeviceBatteryThread");
        handlerThread.start();
        threadHandler = new Handler(handlerThread.getLooper());

        // Shown in the version row if the package lookup below fails.
        String versionName = "#.#.#";
        try {
            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        //Dynamically Populates a Layout Drawable Background
        TypedArray edittext_background_style = getTheme().obtainStyledAttributes(
                new int[]{
                        R.attr.background_color_base,
                        R.attr.background_color_primary,
                        R.attr.background_color_secondary
                });
        // Indices 0 and 1 follow the order of the attribute array above; 0 is returned when the
        // theme does not define that attribute.
        int base = edittext_background_style.getResourceId(0, 0);
        int primary = edittext_background_style.getResourceId(1, 0);
        // Both resource IDs are copied out first because the TypedArray must not be read after
        // recycle().
        edittext_background_style.recycle();

        LinearLayout aboutLayout1 = (LinearLayout) findViewById(R.id.aboutLayout);
        float radius1 = 15.0f;
        // The title bar below gets the same radius pattern with the theme's primary colour, so the
        // two stacked headers have matching corners.
        float[] radii1 = {radius1, radius1, radius1, radius1, 0.0f, 0.0f, 0.0f, 0.0f};
        Drawable drawable1 = BackgroundDrawableFactory.createDrawable(getResources(), R.color.white, radii1);
        aboutLayout1.setBackgroundDrawable(drawable1);

        //End of Layout Drawable Background
        RelativeLayout aboutLayout = (RelativeLayout) findViewById(R.id.batteryTitle);

        float radius = 15.0f;
        float[] radii = {radius, radius, radius, radius, 0.0f, 0.0f, 0.0f, 0.0f};
        Drawable drawable = BackgroundDrawableFactory.createDrawable(getResources(), primary, radii);
        aboutLayout.setBackgroundDrawable(drawable);


        View backButton = findViewById(R.id.x_button);
        // Launches HomeActivity explicitly and then finishes, rather than only finishing;
        // overridePendingTransition must follow startActivity and finish for the fade to apply.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BatteryWidgetApplication.eventTracker.logEvent("SettingsBack");

                startActivity(new Intent(SettingsActivity.this, HomeActivity.class));
                SettingsActivity.this.finish();
                SettingsActivity.this.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
        });

        RelativeLayout notificationsEnableLayout = (RelativeLayout) findViewById(R.id.enable_notification_holder);

        //Dynamically Populates a Layout Drawable Background
        radius = 0.0f;
        // Radius 0 gives square corners to the plain list rows styled from here on; radius, radii
        // and drawable are reused and reassigned for each row.
        radii = new float[]{radius, radius, radius, radius, 0.0f, 0.0f, 0.0f, 0.0f};
        drawable = BackgroundDrawableFactory.createDrawable(getResources(), base, radii);
        notificationsEnableLayout.setBackgroundDrawable(drawable);

        RelativeLayout LowBatteryLayout = (RelativeLayout) findViewById(R.id.low_battery_notification);

        RelativeLayout HighDrainLayout = (RelativeLayout) findViewById(R.id.high_battery_drain_notification);

        float radius3 = 0.0f;
        float[] radii3 = {radius3, radius3, radius3, radius3, 0.0f, 0.0f, 0.0f, 0.0f};
        Drawable drawable3 = BackgroundDrawableFactory.createDrawable(getResources(), base, radii3);
        HighDrainLayout.setBackgroundDrawable(drawable3);

        RelativeLayout HighBackDrainLayout = (RelativeLayout) findViewById(R.id.high_background_battery_drain_notification);


        RelativeLayout TempSpikeLayout = (RelativeLayout) findViewById(R.id.battery_temp_notification);

        float radius5 = 0.0f;
        float[] radii5 = {radius5, radius5, radius5, radius5, 0.0f, 0.0f, 0.0f, 0.0f};
        Drawable drawable5 = BackgroundDrawableFactory.createDrawable(getResources(), base, radii5);
        TempSpikeLayout.setBackgroundDrawable(drawable5);

        lowBatteryCheckBox = (CheckBox) findViewById(R.id.low_battery_notification_checkbox);
        highDrainCheckBox = (CheckBox) findViewById(R.id.high_battery_drain_notification_checkbox);
        tempSpikeCheckBox = (CheckBox) findViewById(R.id.battery_temp_notification_checkbox);
        backgroundDrainCheckBox = (CheckBox) findViewById(R.id.high_background_battery_drain_notification_checkbox);

        // States are loaded before the listeners are attached, and the listeners decide from the
        // stored preference rather than from the checkbox, so both must agree at startup.
        loadNotificationSettings();
        setNotificationListeners();

        notificationToggle = (CheckBox) findViewById(R.id.notifcation_toggle);
        notificationToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isChecked() already holds the new state here, because a CheckBox toggles itself
                // before calling its click listener.
                boolean enabled = notificationToggle.isChecked();
                BatteryWidgetApplication.instance.setNotificationEnabled(enabled);
                if (enabled) {
                    BatteryWidgetApplication.eventTracker.logEvent("BatteryToolbar", "BatteryToolBar", "On");
                    BatteryWidgetApplication.instance.refreshNotification();
                } else {
                    BatteryWidgetApplication.eventTracker.logEvent("BatteryToolbar", "BatteryToolBar", "Off");
                    BatteryWidgetApplication.instance.cancelNotification();
                }
            }
        });
        // setChecked does not fire the OnClickListener, so this startup sync logs nothing; when
        // the flag is off it still cancels any notification left showing.
        if (BatteryWidgetApplication.instance.isNotificationEnabled()) {
            notificationToggle.setChecked(true);
        } else {
            notificationToggle.setChecked(false);
            BatteryWidgetApplication.instance.cancelNotification();
        }


        RelativeLayout fontSetting = (RelativeLayout) findViewById(R.id.font_color_layout);
        fontSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BatteryWidgetApplication.eventTracker.logEvent("WidgetFontColor");

                Intent fontPickIntent = new Intent(context, FontPickerActivity.class);
                startActivity(fontPickIntent);
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
        });

        fontTextView = (TextView) findViewById(R.id.font_text_view);
        // The same label logic is repeated in onResume, so the label refreshes after returning
        // from FontPickerActivity.
        if (BatteryWidgetApplication.instance.isWhiteEnabled()) {
            fontTextView.setText(context.getResources().getString(R.string.font_color) + " " + context.getResources().getString(R.string.white));
        } else {
            fontTextView.setText(context.getResources().getString(R.string.font_color) + " " + context.getResources().getString(R.string.black));
        }

        RelativeLayout rateUsLayout = (RelativeLayout) findViewById(R.id.rate_layout);

        //Dynamically Populates a Layout Drawable Background
        radius = 0.0f;
        radii = new float[]{radius, radius, radius, radius, 0.0f, 0.0f, 0.0f, 0.0f};
        drawable = BackgroundDrawableFactory.createDrawable(getResources(), base, R.color.white, R.drawable.ripple_drawable_mask, radii);
        rateUsLayout.setBackgroundDrawable(drawable);

        rateUsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BatteryWidgetApplication.eventTracker.logEvent("SettingsRate");
                String appPackageName = SettingsActivity.this.getPackageName(); // getPackageName() from Context or Activity object
                // Tries the market scheme first; when no installed app handles it, the
                // ActivityNotFoundException branch opens the web store page for the same package.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
                }
            }
        });

        RelativeLayout feedBackLayout = (RelativeLayout) findViewById(R.id.feedback_layout);
        feedBackLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BatteryWidgetApplication.eventTracker.logEvent("SettingsFeedback");

                // Wrapped in a chooser, so the user picks the sending app each time; the subject
                // comes from a string resource.
                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("plain/text");
                i.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@mail.example"});
                i.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.email_subject_line));
                startActivity(Intent.createChooser(i, ""));

            }
        });

        RelativeLayout termsOfServiceHolder = (RelativeLayout) findViewById(R.id.terms_of_service_holder);
        //Dynamically Populates a Layout Drawable Background
        radius = 0.0f;
        radii = new float[]{radius, radius, radius, radius, 0.0f, 0.0f, 0.0f, 0.0f};
        drawable = BackgroundDrawableFactory.createDrawable(getResources(), base, R.color.white, R.drawable.ripple_drawable_mask, radii);
        termsOfServiceHolder.setBackgroundDrawable(drawable);

        termsOfServiceHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BatteryWidgetApplication.eventTracker.logEvent("SettingsTerms");
                // The address is read from a string resource at click time rather than hard-coded.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.terms_of_service_url))));
            }
        });

        RelativeLayout privacyPolicyHolder = (RelativeLayout) findViewById(R.id.privacy_policy_holder);
        privacyPolicyHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BatteryWidgetApplication.eventTracker.logEvent("SettingsPrivacy");
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.privacy_policy_url))));

            }
        });

        RelativeLayout languageHolder = (RelativeLayout) findViewById(R.id.language_holder);
        //Dynamically Populates a Layout Drawable Background
        radius = 0.0f;
        radii = new float[]{radius, radius, radius, radius, 0.0f, 0.0f, 0.0f, 0.0f};
        drawable = BackgroundDrawableFactory.createDrawable(getResources(), base, R.color.white, R.drawable.ripple_drawable_mask, radii);
        languageHolder.setBackgroundDrawable(drawable);
        languageHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BatteryWidgetApplication.eventTracker.logEvent("WidgetLanguagePicker");

                Intent languagePickIntent = new Intent(context, LanguagePickerActivity.class);
                startActivity(languagePickIntent);
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
        });

        RelativeLayout trueboosterButton = (RelativeLayout) findViewById(R.id.true_booster_button);

        trueboosterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BatteryWidgetApplication.eventTracker.logEvent("TrueBoosterDownload");
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.pelmelix.truebooster&utm_source=BWR&utm_medium=BWRSettings&utm_campaign=BWR%20Settings%20CTA")));
            }
        });

        RelativeLayout versionLayout = (RelativeLayout) findViewById(R.id.version_layout);

        //Dynamically Populates a Layout Drawable Background
        radius = 0.0f;
        radii = new float[]{radius, radius, radius, radius, 0.0f, 0.0f, 0.0f, 0.0f};
        drawable = BackgroundDrawableFactory.createDrawable(getResources(), base, R.color.white, R.drawable.ripple_drawable_mask, radii);
        versionLayout.setBackgroundDrawable(drawable);

        TextView versionTextView = (TextView) findViewById(R.id.version_number);
        // versionName is either the value read at the top of onCreate or the placeholder if that
        // lookup threw.
        versionTextView.setText(getResources().getString(R.string.Version) + ": " + versionName);

        RelativeLayout versionButtonLayout = (RelativeLayout) findViewById(R.id.version_button);

        radius = 15.0f;
        // All eight radii are 15 here, unlike the header shapes, so every corner of the button is
        // rounded.
        radii = new float[]{radius, radius, radius, radius, radius, radius, radius, radius};
        drawable = BackgroundDrawableFactory.createDrawable(getResources(), R.color.white, primary, R.drawable.ripple_drawable_mask, radii);
        versionButtonLayout.setBackgroundDrawable(drawable);

        versionButtonLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                BatteryWidgetApplication.eventTracker.logEvent("SettingsUpdate");
                String appPackageName = BatteryWidgetApplication.instance.getPackageName();
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName));
                startActivity(intent);
            }
        });

        // The version lookup result is unused; the update button is always hidden
        try {
            String pkg = context.getPackageName();
            String appVersion = context.getPackageManager().getPackageInfo(pkg, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            //Do nothing
        }
        versionButtonLayout.setVisibility(View.GONE);

        TextView companyLink = (TextView) findViewById(R.id.company_name);
        companyLink.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Example: taps 6 through 10 each send the debug broadcast and show the identifier
                // panel; tap 11 hides it and resets the count to 0, so the cycle can start again.
                // userIdDetails is assigned further down, but clicks only arrive after onCreate,
                // so it is set by then.
                companyTapCount++;
                if (companyTapCount > 10) {
                    companyTapCount = 0;
                    userIdDetails.setVisibility(View.GONE);

                } else if (companyTapCount > 5) {
                    BatteryWidgetApplication.sendLogBroadcast(TAG, "M2AppInsightSDK Info", debugInfo);
                    userIdDetails.setVisibility(View.VISIBLE);
                }

            }
        });

        // Starts hidden and is revealed only through the company-name tap counter.
        userIdDetails = (LinearLayout) findViewById(R.id.user_id_details);
        userIdDetails.setVisibility(View.GONE);

        TextView deviceUuidLabel = (TextView) findViewById(R.id.device_uuid_label);
        // Prefers the UUID stored on the Parse installation; a null or empty value falls back to
        // the application's own device GUID.
        String uuid = ParseInstallation.getCurrentInstallation().getString("UUID");
        if (uuid == null || uuid.equalsIgnoreCase("")) {
            uuid = BatteryWidgetApplication.instance.fetchDeviceGuid();
        }
        // Shows the identifier on the first line and the survey ID on the second.
        deviceUuidLabel.setText(uuid + "\n" + SurveyManager.getInstance(this).getSurveyId());

        // Kept for the company-tap broadcast: the identifier, the SDK's API root and its version,
        // one per line.
        debugInfo = uuid + "\n" + M2AppInsight.getApiRoot() + "\n" + M2AppInsight.getVersion();

        // Runs last because setupColorOptions starts animations whose runnables read the swatch
        // fields it assigns.
        setupColorOptions();
    }


    /**
     * Load the select notification settings from the shared preferences
     *
     */
    private void loadNotificationSettings() {
        // All four keys default to false, so a fresh install shows every alert unchecked;
        // setNotificationListeners writes the same key strings, which must stay identical in both
        // places.
        lowBatteryCheckBox.setChecked(prefs.getBoolean("BATTERY_PERCENT_NOTIFICATION", false));
        highDrainCheckBox.setChecked(prefs.getBoolean("HIGH_BATTERY_DRAIN_NOTIFICATION", false));
        tempSpikeCheckBox.setChecked(prefs.getBoolean("BATTERY_TEMP_SPIKE_NOTIFICATION", false));
        backgroundDrainCheckBox.setChecked(prefs.getBoolean("BACKGROUND_BATTERY_USAGE_NOTIFICATION", false));
    }

    /**
     * Set listeners for the notification
     * changes the shared preference values based on the notification selected/deselected
     *
     */
    private void setNotificationListeners() {
        lowBatteryCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles from the stored value, not the checkbox: the new value is the inverse of
                // what prefs holds and the box is forced to match. Example: stored true writes
                // false and unchecks the box, whatever the click itself did.
                if (prefs.getBoolean("BATTERY_PERCENT_NOTIFICATION", false)) {
                    editor.putBoolean("BATTERY_PERCENT_NOTIFICATION", false);
                    lowBatteryCheckBox.setChecked(false);
                } else {
                    editor.putBoolean("BATTERY_PERCENT_NOTIFICATION", true);
                    lowBatteryCheckBox.setChecked(true);
                }
                // commit() writes synchronously before returning, so the next click's
                // prefs.getBoolean sees the new value.
                editor.commit();
            }
        });

        // Same invert-and-commit pattern as the low battery box, on its own key.
        highDrainCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (prefs.getBoolean("HIGH_BATTERY_DRAIN_NOTIFICATION", false)) {
                    editor.putBoolean("HIGH_BATTERY_DRAIN_NOTIFICATION", false);
                    highDrainCheckBox.setChecked(false);
                } else {
                    editor.putBoolean("HIGH_BATTERY_DRAIN_NOTIFICATION", true);
                    highDrainCheckBox.setChecked(true);
                }
                editor.commit();
            }
        });

        // Same invert-and-commit pattern, for the temperature key.
        tempSpikeCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (prefs.getBoolean("BATTERY_TEMP_SPIKE_NOTIFICATION", false)) {
                    editor.putBoolean("BATTERY_TEMP_SPIKE_NOTIFICATION", false);
                    tempSpikeCheckBox.setChecked(false);
                } else {
                    editor.putBoolean("BATTERY_TEMP_SPIKE_NOTIFICATION", true);
                    tempSpikeCheckBox.setChecked(true);
                }
                editor.commit();
            }
        });

        // Same invert-and-commit pattern, for the background usage key.
        backgroundDrainCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (prefs.getBoolean("BACKGROUND_BATTERY_USAGE_NOTIFICATION", false)) {
                    editor.putBoolean("BACKGROUND_BATTERY_USAGE_NOTIFICATION", false);
                    backgroundDrainCheckBox.setChecked(false);
                } else {
                    editor.putBoolean("BACKGROUND_BATTERY_USAGE_NOTIFICATION", true);
                    backgroundDrainCheckBox.setChecked(true);
                }
                editor.commit();
            }
        });
    }

    /**
     * Wires the seven swatches to theme indices 0 through 6 in the order green, blue, purple,
     * orange, red, yellow, brown; startColorAnimations passes the same indices to mark the saved
     * theme, so the two lists must stay aligned.
     */
    public void setupColorOptions() {
        greenOption = (ImageView) findViewById(R.id.color_option_green);
        greenOption.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                BatteryWidgetApplication.eventTracker.logEvent("Colors", "ColorOption", "Green");
                // Only logs and saves the index; this listener does not redraw the swatches
                // itself.
                BatteryWidgetApplication.instance.saveTheme(0);
            }
        });

        blueOption = (ImageView) findViewById(R.id.color_option_blue);
        blueOption.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                BatteryWidgetApplication.eventTracker.logEvent("Colors", "ColorOption", "Blue");
                BatteryWidgetApplication.instance.saveTheme(1);
            }
        });

        purpleOption = (ImageView) findViewById(R.id.color_option_purple);
        purpleOption.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                BatteryWidgetApplication.eventTracker.logEvent("Colors", "ColorOption", "Purple");
                BatteryWidgetApplication.instance.saveTheme(2);
            }
        });

        orangeOption = (ImageView) findViewById(R.id.color_option_orange);
        orangeOption.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                BatteryWidgetApplication.eventTracker.logEvent("Colors", "ColorOption", "Orange");
                BatteryWidgetApplication.instance.saveTheme(3);
            }
        });

        redOption = (ImageView) findViewById(R.id.color_option_red);
        redOption.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                BatteryWidgetApplication.eventTracker.logEvent("Colors", "ColorOption", "Red");
                BatteryWidgetApplication.instance.saveTheme(4);
            }
        });

        yellowOption = (ImageView) findViewById(R.id.color_option_yellow);
        yellowOption.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                BatteryWidgetApplication.eventTracker.logEvent("Colors", "ColorOption", "Yellow");
                BatteryWidgetApplication.instance.saveTheme(5);
            }
        });

        brownOption = (ImageView) findViewById(R.id.color_option_brown);
        brownOption.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                BatteryWidgetApplication.eventTracker.logEvent("Colors", "ColorOption", "Brown");
                BatteryWidgetApplication.instance.saveTheme(6);
            }
        });

        // Called only after every swatch field is assigned, since the posted runnables read them.
        startColorAnimations();
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Started in onStart and ended in onStop, so each visible period of this screen forms one
        // session.
        BatteryWidgetApplication.eventTracker.startSession(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        BatteryWidgetApplication.eventTracker.endSession(this);
    }

    @Override
    public void onBackPressed() {
        // Starts HomeActivity before the default back handling finishes this screen, so back
        // always leads to the home screen.
        startActivity(new Intent(SettingsActivity.this, HomeActivity.class));
        super.onBackPressed();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @SuppressLint("NewApi")
    public void startColorAnimations() {
        // The background thread only schedules: each animateColorOption call posts to the main
        // handler, so the view work still runs on the UI thread. The delays step by 100 ms from
        // 500 to 1100, so the swatches appear one after another.
        threadHandler.post(new Runnable() {

            @Override
            public void run() {

                animateColorOption(greenOption, 0, R.color.green_light, R.color.transparent_seventy_percent, 500);
                animateColorOption(blueOption, 1, R.color.blue_light, R.color.transparent_seventy_percent, 600);
                animateColorOption(purpleOption, 2, R.color.purple_light, R.color.transparent_seventy_percent, 700);
                animateColorOption(orangeOption, 3, R.color.orange_light, R.color.transparent_seventy_percent, 800);
                animateColorOption(redOption, 4, R.color.red_light, R.color.transparent_seventy_percent, 900);
                animateColorOption(yellowOption, 5, R.color.yellow_light, R.color.transparent_seventy_percent, 1000);
                animateColorOption(brownOption, 6, R.color.brown_light, R.color.transparent_seventy_percent, 1100);
            }
        });
    }

    /**
     * Runs on the main looper after delay milliseconds. Both branches build the same drawable;
     * only the swatch whose index equals the saved theme also gets a check icon and is made
     * unclickable, so the current theme cannot be picked again.
     */
    public void animateColorOption(final ImageView option, final int index, final int color, final int maskColor, int delay) {
        handler.postDelayed(new Runnable() {

            @SuppressLint("NewApi")
            @TargetApi(21)
            @Override
            public void run() {

                Drawable drawable;
                if (index == BatteryWidgetApplication.instance.getSavedTheme()) {
                    drawable = BackgroundDrawableFactory.createDrawable(getResources(), color, maskColor, R.drawable.ripple_drawable_mask, new float[]{15, 15, 15, 15, 15, 15, 15, 15});
                    option.setImageResource(R.drawable.check_icon);
                    option.setClickable(false);
                } else {
                    drawable = BackgroundDrawableFactory.createDrawable(getResources(), color, maskColor, R.drawable.ripple_drawable_mask, new float[]{15, 15, 15, 15, 15, 15, 15, 15});
                }
                //Dynamically Populates a Layout Drawable Background
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    option.setBackgroundDrawable(drawable);
                } else {
                    option.setBackground(drawable);
                }
                option.setVisibility(View.VISIBLE);

                // Rotates from -90 to 0 degrees around the view's centre (half its own width and
                // height) over 1000 ms, plays once, and keeps the final pose.
                RotateAnimation rotateAnimation = new RotateAnimation(-90, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
                rotateAnimation.setDuration(1000);
                rotateAnimation.setRepeatCount(0);
                rotateAnimation.setFillAfter(true);
                // setAnimation only attaches the animation; with no start time set it begins on
                // the next frame the view is drawn, which the VISIBLE change above brings about.
                option.setAnimation(rotateAnimation);

            }
        }, delay);
    }

    /**
     * State for the hidden seven-tap upload gesture in dispatchTouchEvent.
     */
    private int touchCount = 0;
    private long touchStartTime;


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        Log.i(TAG, "Action = " + ev.getAction());

        // This triggers an upload of all M2 API data
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {

            // A window opens at the first ACTION_DOWN. Example: downs at 0, 300, 600, 900, 1200,
            // 1500 and 1800 ms count 1 to 7 and trigger the upload. A down at 2100 ms instead
            // resets the count to 0 without counting itself, so the next down opens a new window.
            if (touchCount == 0) {
                touchStartTime = System.currentTimeMillis();
            }

            if (System.currentTimeMillis() - touchStartTime < 2000) {
                touchCount++;
            } else {
                touchCount = 0;
            }

            if (touchCount >= 7) {
                // Reset counter
                touchCount = 0;

                // Broadcast data
                M2AppInsight.transmitData(this);
            }

        }
        // Every event is passed on, so the gesture never blocks normal taps on the screen.
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Clears pending delayed swatch runnables from the main handler so none run after destruction,
     * then quits the background looper, which drops its queued work, and waits up to 5 s for the
     * thread to end.
     */
    public void releaseHandlerThread() {
        handler.removeCallbacksAndMessages(null);
        try {
            handlerThread.quit();
            handlerThread.join(5000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the thread and unregisters before super.onDestroy so no callbacks target this
        // instance afterwards.
        releaseHandlerThread();
        BatteryWidgetApplication.instance.unregisterListener(this);
        super.onDestroy();
    }

    @SuppressLint("NewApi")
    @Override
    public void onRestartRequired() {
        // recreate() only exists from API 11, so API 10 and below restart by finishing and
        // relaunching this activity without animation; newer releases rebuild in place, which
        // reruns onCreate and applies the new theme.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
            Intent intent = new Intent(SettingsActivity.this, SettingsActivity.class);
            SettingsActivity.this.finish();
            SettingsActivity.this.overridePendingTransition(0, 0);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            SettingsActivity.this.finish();
            SettingsActivity.this.overridePendingTransition(0, 0);
            startActivity(intent);
            SettingsActivity.this.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        } else {
            recreate();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // languageChanged is a one-shot flag on the application; it is cleared before relaunching
        // so the new instance's onResume takes the else branch instead of looping.
        if (BatteryWidgetApplication.instance.languageChanged) {
            BatteryWidgetApplication.instance.languageChanged = false;
            startActivity(new Intent(SettingsActivity.this, SettingsActivity.class));
            SettingsActivity.this.finish();
            SettingsActivity.this.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        } else {
            // Refreshes the font label after returning from FontPickerActivity; the null check
            // covers the case where onCreate has not assigned the view.
            if (fontTextView != null) {
                if (BatteryWidgetApplication.instance.isWhiteEnabled()) {
                    fontTextView.setText(context.getResources().getString(R.string.font_color) + " " + context.getResources().getString(R.string.white));
                } else {
                    fontTextView.setText(context.getResources().getString(R.string.font_color) + " " + context.getResources().getString(R.string.black));
                }
            }

        }
    }

    /**
     * Shows the popup only when both stored flags, which default to false, say the widget is
     * absent and the client reports itself enabled. The local prefs shadows the field but reads
     * the same default preferences file.
     */
    private void showWidgetPopup() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        boolean alreadyOnScreen = prefs.getBoolean("widgetOnScreen", false);
        boolean widgetInstalled = prefs.getBoolean(BatteryWidgetApplication.widgetInstalledKey, false);

        if (!alreadyOnScreen && !widgetInstalled) {
            AppInsightClient aic = AppInsightClient.getInstance(this);
            if (aic.isEnabled()) {
                Intent popup = new Intent(this, WidgetInstallationPopupActivity.class);
                startActivity(popup);
                overridePendingTransition(R.anim.right_slide_in, R.anim.flipout);
            }
        }
    }


    /**
     * Has the View parameter of an android:onClick handler; it may start the popup and then always
     * finishes this screen.
     */
    public void clickOutsideHandler(View v) {
        showWidgetPopup();
        finish();
    }

    /**
     * Does nothing; it has the same onClick signature, so a view bound to it takes its click
     * without any action.
     */
    public void dummyClick(View v) {

    }

}
