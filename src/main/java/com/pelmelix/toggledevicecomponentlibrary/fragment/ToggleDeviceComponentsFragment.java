/*
 * Shows a panel of device setting toggles and keeps each one in step with the system settings it
 * mirrors. Every read and write goes through a DeviceTogglesUtil created in onCreate. Each toggle
 * has an update method that reads the current state and draws it, and a click listener that
 * disables its holder, starts its animation and asks the util to change the setting. Content
 * observers, a sync status listener, a broadcast receiver and two delayed timers report changes
 * back by calling the matching update method. Observers are added in onAttach and removed in
 * onDetach, while views and the receiver are set up in onActivityCreated.
 */
package com.pelmelix.toggledevicecomponentlibrary.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SyncStatusObserver;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import androidx.fragment.app.Fragment;
import android.telephony.TelephonyManager;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmelix.toggledevicecomponentlibrary.R;
import com.pelmelix.toggledevicecomponentlibrary.contentobserver.AutoRotateContentObserver;
import com.pelmelix.toggledevicecomponentlibrary.contentobserver.SettingsContentObserver;
import com.pelmelix.toggledevicecomponentlibrary.util.DeviceTogglesUtil;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Fragment that contains the basic Device Component UI.
 */
public class ToggleDeviceComponentsFragment extends Fragment implements AutoRotateContentObserver.AutoRotateStateChangedListener, SettingsContentObserver.SettingsStateChangedListener, SyncStatusObserver {

    /**
     * *********************************************
     * CONTENT OBSERVERS
     * *********************************************
     */
    AutoRotateContentObserver autoRotateContentObserver;
    /**
     * Registered on all of Settings.System with descendants included, so any system setting change
     * reaches onChange, which redraws brightness, screen timeout and ringer.
     */
    SettingsContentObserver settingsContentObserver;
    /**
     * Opaque handle returned by ContentResolver.addStatusChangeListener;
     * removeStatusChangeListener needs this exact object to remove the listener.
     */
    Object syncStatusObserverHandle;

    /**
     * Filled in setupBroadcasts with every action that intentReceiver dispatches on.
     */
    IntentFilter intentFilter;

    /**
     * Built in onCreate from the application context; every device setting read or written here
     * passes through it, and its toggleSet fields are read back after the getter calls.
     */
    DeviceTogglesUtil deviceTogglesUtil;

    /**
     * Created together with the fragment object, so it posts to that thread's looper; timer tasks
     * and sync callbacks use it to run view updates there.
     */
    Handler mHandler = new Handler();

    /**
     * *********************************************
     * UI VALUES
     * *********************************************
     */
    View mainView;
    /**
     * Icon views. All but the volume icon have AnimationDrawable backgrounds; update methods
     * select frame 1 when the setting is on and frame 0 when it is off.
     */
    ImageView toggleBrightness;
    ImageView toggleAirplane;
    ImageView toggleWifi;
    ImageView toggleData;
    ImageView toggleGPS;
    ImageView toggleScreenTime;
    ImageView toggleVibrate;
    ImageView toggleBluetooth;
    ImageView toggleVolume;
    ImageView toggleSync;
    ImageView toggleRotate;
    ImageView toggleSleepSave;

    /**
     * Clickable containers around each icon and label. Click listeners hang on these, and
     * setClickable(false) blocks repeat taps until the toggle's update method re-enables it.
     */
    View toggleBrightnessHolder;
    View toggleScreenTimeHolder;
    View toggleWifiHolder;
    View toggleDataHolder;
    View toggleVibrateHolder;
    View toggleBluetoothHolder;
    View toggleGPSHolder;
    View toggleAirplaneHolder;
    View toggleVolumeHolder;
    View toggleSyncHolder;
    View toggleRotateHolder;
    View toggleSleepSaveHolder;

    /**
     * Labels under each icon, set to white when the setting is on and teal when it is off.
     */
    TextView toggleBrightnessTv;
    TextView toggleScreenTimeTv;
    TextView toggleWifiTv;
    TextView toggleDataTv;
    TextView toggleVibrateTv;
    TextView toggleBluetoothTv;
    TextView toggleGPSTv;
    TextView toggleAirplaneTv;
    TextView toggleVolumeTv;
    TextView toggleSyncTv;
    TextView toggleRotateTv;
    TextView toggleSleepSaveTv;

    /**
     * Corner readouts holding the brightness text and the screen timeout text.
     */
    TextView brightnessTv;
    TextView screenTimeTv;

    /**
     * Cached screen size in portrait order (x no larger than y), filled by getScreenDimensions; a
     * zero in either field means it has not been measured yet.
     */
    public Point screenDims = new Point();

    /**
     * *********************************************
     * Animation Drawables
     * *********************************************
     */
    AnimationDrawable brightnessAnimation = null;
    AnimationDrawable screenTimeAnimation = null;
    AnimationDrawable wifiAnimation = null;
    AnimationDrawable dataAnimation = null;
    AnimationDrawable vibrateAnimation = null;
    AnimationDrawable gpsAnimation = null;
    AnimationDrawable bluetoothAnimation = null;
    AnimationDrawable airplaneAnimation = null;
    AnimationDrawable syncAnimation = null;
    AnimationDrawable rotateAnimation = null;
    AnimationDrawable sleepSaveAnimation = null;

    /**
     * *********************************************
     * UI RATIOS AND VALUES
     * *********************************************
     */
    float toggleSizeRatio = (float) 18.0;
    /**
     * Divisors applied to screen height in setUISizes and setTextSizes: each pixel size is height
     * / ratio truncated to int, so a larger ratio gives a smaller size.
     */
    float togglePaddingRatio = 70;
    float toggleHolderSizeRatio = (float) 6.0;
    float toggleTextSizeRatio = 52;
    float upArrowSizeRatio = 10;
    float upArrowPaddingRatio = 30;
    float saveAsNewButtonSizeRatio = 15;
    float saveAsNewButtonTextSizeRatio = 45;
    float batterySaverIndicatorSizeRatio = 10;
    float dropDownIconPaddingRatio = 70;
    float dropDownIconSizeRatio = 30;
    float modeTvSizeRatio = 52;
    float currentModeTvSizeRatio = 36;
    float currentModeTvPaddingRatio = 28;
    float selectModePaddingRatio = 52;

    /**
     * Divisors for the corner readouts' text size and horizontal padding, also taken from screen
     * height.
     */
    float cornerTextSizeRatio = 62;
    float cornerTextPaddingRatio = 90;

    /*Global Color Values*/
    int teal = Color.parseColor("#7C95C1");

    /**
     * White marks a toggle as on and teal marks it as off, in every update method and in the
     * sleep-save listener.
     */
    int white = Color.parseColor("#FFFFFF");

    /**
     * Intent action Strings for Change listeners
     */
    String INTENT_ACTION_AIRPLANE_MODE = Intent.ACTION_AIRPLANE_MODE_CHANGED;
    /**
     * Copies of platform broadcast actions matched in intentReceiver; each one leads to one or two
     * update methods.
     */
    String INTENT_ACTION_PROVIDERS_CHANGED = LocationManager.PROVIDERS_CHANGED_ACTION;
    String INTENT_ACTION_BLUETOOTH_CHANGED = BluetoothAdapter.ACTION_STATE_CHANGED;
    String INTENT_ACTION_WIFI_STATE_CHANGED = WifiManager.WIFI_STATE_CHANGED_ACTION;
    String INTENT_ACTION_RINGER_MODE_CHANGED = AudioManager.RINGER_MODE_CHANGED_ACTION;
    String INTENT_ACTION_PHONE_STATE = TelephonyManager.ACTION_PHONE_STATE_CHANGED;
    String AIRPLANE_MODE_ON;

    /**
     * Timers for animation updates
     */
    Timer dataTimer = new Timer();
    /**
     * Both timers are cancelled in onDestroy, and a cancelled Timer throws IllegalStateException
     * on schedule, so no timer may be scheduled after that point.
     */
    Timer vibrateTimer = new Timer();

    @Override
    public void onAttach(Activity activity) {
        // super.onAttach runs first so getActivity() already returns the host activity, whose
        // content resolver registerListeners uses.
        super.onAttach(activity);

        registerListeners();
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Removes the observers, the sync listener and the broadcast receiver that
        // registerListeners and setupBroadcasts added.
        unregisterListeners();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The application context is passed rather than the activity, so the util does not keep a
        // reference to the activity.
        deviceTogglesUtil = new DeviceTogglesUtil(getActivity().getApplicationContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        View view = inflater.inflate(R.layout.toggle_device_components_layout2, container, false);

        mainView = view;

        return mainView;
    }

    @SuppressLint("NewApi")
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs after onCreateView, so mainView is set and the activity exists when views are
        // looked up and the receiver is registered.
        setToggleViews();
    }

    public void registerListeners() {
        // Each observer gets a new Handler made on the calling thread, so its change callbacks are
        // dispatched on that thread's looper.
        autoRotateContentObserver = new AutoRotateContentObserver(new Handler(), this);
        // notifyForDescendants is false, so only changes to the accelerometer rotation setting
        // reach autoRotateStateChanged.
        getActivity().getContentResolver().registerContentObserver(
                Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION), false, autoRotateContentObserver);

        settingsContentObserver = new SettingsContentObserver(new Handler(), this);
        getActivity().getContentResolver().registerContentObserver(
                Settings.System.CONTENT_URI, true, settingsContentObserver);

        // Listens only for sync settings changes; onStatusChanged is the callback and posts its
        // redraw through mHandler.
        syncStatusObserverHandle = ContentResolver.addStatusChangeListener(ContentResolver.SYNC_OBSERVER_TYPE_SETTINGS, this);

    }

    public void unregisterListeners() {
        // Each null check covers a listener that registerListeners never created.
        if (autoRotateContentObserver != null) {
            getActivity().getContentResolver().unregisterContentObserver(autoRotateContentObserver);
        }

        if (settingsContentObserver != null) {
            getActivity().getContentResolver().unregisterContentObserver(settingsContentObserver);
        }

        if (syncStatusObserverHandle != null) {
            ContentResolver.removeStatusChangeListener(syncStatusObserverHandle);
        }

        // intentReceiver is assigned by its field initializer, so this branch runs on every call
        // and relies on setupBroadcasts having registered the receiver beforehand.
        if (intentReceiver != null) {
            getActivity().unregisterReceiver(intentReceiver);
        }
    }

    /**
     * sets the initial state and onclick listeners of all of the toggles
     */
    @SuppressLint({"InlinedApi", "NewApi"})
    public void setToggleViews() {
        // Setting a listener makes the root clickable, so taps on empty parts of the panel are
        // consumed here rather than passed to views beneath it.
        mainView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        screenTimeTv = ((TextView) mainView.findViewById(R.id.screen_time_tv));
        brightnessTv = ((TextView) mainView.findViewById(R.id.brightness_tv));

        toggleBrightnessHolder = (mainView.findViewById(R.id.toggleBrightnessHolder));
        toggleScreenTimeHolder = mainView.findViewById(R.id.toggleScreentimeHolder);
        toggleWifiHolder = mainView.findViewById(R.id.toggleWifiHolder);
        toggleDataHolder = mainView.findViewById(R.id.toggleDataHolder);
        toggleVibrateHolder = mainView.findViewById(R.id.toggleVibrateHolder);
        toggleGPSHolder = mainView.findViewById(R.id.toggleGPSHolder);
        toggleBluetoothHolder = mainView.findViewById(R.id.toggleBluetoothHolder);
        toggleAirplaneHolder = mainView.findViewById(R.id.toggleAirplaneHolder);
        toggleVolumeHolder = mainView.findViewById(R.id.toggleVolumeHolder);
        toggleSyncHolder = mainView.findViewById(R.id.toggleSyncHolder);
        toggleRotateHolder = mainView.findViewById(R.id.toggleRotateHolder);
        toggleSleepSaveHolder = mainView.findViewById(R.id.toggleSleepSaveHolder);

        toggleBrightnessTv = (TextView) mainView.findViewById(R.id.toggle_brightness_tv);
        toggleScreenTimeTv = (TextView) mainView.findViewById(R.id.toggle_screentime_tv);
        toggleWifiTv = (TextView) mainView.findViewById(R.id.toggle_wifi_tv);
        toggleDataTv = (TextView) mainView.findViewById(R.id.toggle_data_tv);
        toggleVibrateTv = (TextView) mainView.findViewById(R.id.toggle_vibrate_tv);
        toggleGPSTv = (TextView) mainView.findViewById(R.id.toggle_gps_tv);
        toggleBluetoothTv = (TextView) mainView.findViewById(R.id.toggle_bluetooth_tv);
        toggleAirplaneTv = (TextView) mainView.findViewById(R.id.toggle_airplane_tv);
        toggleVolumeTv = (TextView) mainView.findViewById(R.id.toggle_volume_tv);
        toggleSyncTv = (TextView) mainView.findViewById(R.id.toggle_sync_tv);
        toggleRotateTv = (TextView) mainView.findViewById(R.id.toggle_rotate_tv);
        toggleSleepSaveTv = (TextView) mainView.findViewById(R.id.toggle_sleep_save_tv);

        /**
         * Set up toggle icon image views and their animations
         */
        toggleBrightness = (ImageView) mainView.findViewById(R.id.toggleBrightness);
        // The cast requires the layout to give this icon an AnimationDrawable background; any
        // other drawable throws ClassCastException here, and the same holds for each cast below.
        brightnessAnimation = (AnimationDrawable) toggleBrightness.getBackground();

        toggleScreenTime = (ImageView) mainView.findViewById(R.id.toggleScreentime);
        screenTimeAnimation = (AnimationDrawable) toggleScreenTime.getBackground();

        toggleWifi = (ImageView) mainView.findViewById(R.id.toggleWifi);

        wifiAnimation = (AnimationDrawable) toggleWifi.getBackground();

        toggleData = (ImageView) mainView.findViewById(R.id.toggleData);
        dataAnimation = (AnimationDrawable) toggleData.getBackground();

        toggleVibrate = (ImageView) mainView.findViewById(R.id.toggleVibrate);
        vibrateAnimation = (AnimationDrawable) toggleVibrate.getBackground();

        toggleGPS = (ImageView) mainView.findViewById(R.id.toggleGPS);
        gpsAnimation = (AnimationDrawable) toggleGPS.getBackground();

        toggleBluetooth = (ImageView) mainView.findViewById(R.id.toggleBluetooth);
        bluetoothAnimation = (AnimationDrawable) toggleBluetooth.getBackground();

        toggleAirplane = (ImageView) mainView.findViewById(R.id.toggleAirplane);
        airplaneAnimation = (AnimationDrawable) toggleAirplane.getBackground();

        // The volume icon has no animation; updateVolumeImage swaps its image resource instead.
        toggleVolume = (ImageView) mainView.findViewById(R.id.toggleVolumeImage);

        toggleSync = (ImageView) mainView.findViewById(R.id.toggleSync);
        syncAnimation = (AnimationDrawable) toggleSync.getBackground();

        toggleRotate = (ImageView) mainView.findViewById(R.id.toggleRotate);
        rotateAnimation = (AnimationDrawable) toggleRotate.getBackground();

        toggleSleepSave = (ImageView) mainView.findViewById(R.id.toggleSleepSave);
        sleepSaveAnimation = (AnimationDrawable) toggleSleepSave.getBackground();


        // Each set*Content call draws the current state and attaches a click listener, so every
        // view and animation above must already be assigned.
        setBrightnessContent();
        setScreenTimeContent();
        setWifiContent();
        setDataContent();
        setVibrateContent();
        setGPSContent();
        setBluetoothContent();
        setAirplaneContent();
        setRingerContent();
        setSyncContent();
        setRotateContent();
        setSleepSaveContent();

        // Registered last, so any broadcast delivered afterwards finds every view and animation in
        // place.
        setupBroadcasts();
    }

    /**
     * *********************************************
     * Brightness Toggle
     * *********************************************
     */
    public void setBrightnessContent() {
        updateBrightnessToggle();

        setBrightnessOnClick();
    }

    /**
     * updates the current state and visual aspects of the brightness toggle
     */
    public void updateBrightnessToggle() {

        // The return values are not used here; both calls come before getBrightnessToString is
        // read for the readout.
        deviceTogglesUtil.getBrightnessMode();
        deviceTogglesUtil.getBrightness();

        brightnessTv.setText(deviceTogglesUtil.getBrightnessToString());
        toggleBrightnessTv.setTextColor(white);
        if (brightnessAnimation.isRunning()) {
            brightnessAnimation.stop();
        }
        // Brightness is always drawn as on, with frame 1 and a white label; only the readout text
        // tells levels apart.
        brightnessAnimation.selectDrawable(1);
        // Re-enables the holder that the click listener disabled; this method runs again from
        // onChange whenever a system setting changes.
        toggleBrightnessHolder.setClickable(true);
    }

    /**
     * sets the onclick listener for the brightness toggle
     */
    public void setBrightnessOnClick() {
        toggleBrightnessHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The holder stays disabled and animating until updateBrightnessToggle is next
                // called through onChange.
                toggleBrightnessHolder.setClickable(false);
                brightnessAnimation.start();

                // The step is taken first, and then the mode and the brightness value are written.
                deviceTogglesUtil.incrementBrightness();

                deviceTogglesUtil.setBrightnessMode();
                deviceTogglesUtil.setBrightness();
            }
        });
    }

    /**
     * *********************************************
     * ScreenTime Toggle
     * *********************************************
     */
    public void setScreenTimeContent() {
        updateScreenTimeToggle();

        setScreenTimeOnClick();
    }

    public void updateScreenTimeToggle() {
        // Called before toggleSet.screenTimeValue is read below; keep that order.
        deviceTogglesUtil.getScreenTimeout();

        if (screenTimeAnimation.isRunning()) {
            screenTimeAnimation.stop();
        }
        // For example, a screenTimeValue of 30000 shows the readout with a white label on frame 1,
        // while 0 or any negative value hides the readout and draws frame 0 with a teal label.
        if (deviceTogglesUtil.toggleSet.screenTimeValue > 0) {
            //If Screen Timeout is >0, then it is active and should display time
            screenTimeTv.setVisibility(View.VISIBLE);
            screenTimeTv.setText(deviceTogglesUtil.getScreenTimeToString());
            toggleScreenTimeTv.setTextColor(white);
            screenTimeAnimation.selectDrawable(1);
        } else {
            //No positive timeout, so no time is displayed
            screenTimeTv.setVisibility(View.INVISIBLE);//Invisible to keep consistent view bounds
            toggleScreenTimeTv.setTextColor(teal);
            screenTimeAnimation.selectDrawable(0);
        }
        // Re-enables the holder disabled by the click listener; onChange runs this after any
        // system setting change.
        toggleScreenTimeHolder.setClickable(true);
    }

    public void setScreenTimeOnClick() {
        toggleScreenTimeHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleScreenTimeHolder.setClickable(false);
                screenTimeAnimation.start();

                // Moves to the next timeout value first, then writes it; the toggle redraws when
                // the settings observer fires onChange.
                deviceTogglesUtil.getNextScreenTimeTimeout();
                deviceTogglesUtil.setScreenTimeout();
            }
        });
    }


    /**
     * *********************************************
     * Wifi Toggle
     * *********************************************
     */
    public void setWifiContent() {
        updateWifiToggle();
        setWifiOnClick();
    }

    public void updateWifiToggle() {

        // Stops the animation started by a click before a static frame is selected, because a
        // running AnimationDrawable would keep changing frames.
        if (wifiAnimation.isRunning()) {
            wifiAnimation.stop();
        }

        if (deviceTogglesUtil.getWifiEnabled()) {
            wifiAnimation.selectDrawable(1);

            toggleWifiTv.setTextColor(white);
        } else {
            wifiAnimation.selectDrawable(0);

            toggleWifiTv.setTextColor(teal);

        }
        // Re-enabled here; intentReceiver calls this for Wi-Fi state and connectivity broadcasts.
        toggleWifiHolder.setClickable(true);
    }

    public void setWifiOnClick() {
        toggleWifiHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleWifiHolder.setClickable(false);
                wifiAnimation.start();

                // The toggle stays disabled until one of those broadcasts runs updateWifiToggle.
                deviceTogglesUtil.toggleWifiEnabled();

            }
        });
    }

    /**
     * *********************************************
     * Data Toggle
     * *********************************************
     */
    public void setDataContent() {
        updateDataToggle();

        setDataOnClick();
    }

    public void scheduleDataAnimTimer() {//schedules update to view after 10 seconds
        // The TimerTask runs on the Timer's own background thread, so the redraw is posted to
        // mHandler. Each click queues a separate task, so three quick clicks give three redraws,
        // each 10000 ms after its click.
        dataTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        updateDataToggle();
                    }
                });
            }
        }, 10000);
    }

    public void updateDataToggle() {

        if (dataAnimation.isRunning()) {
            dataAnimation.stop();
        }

        // getMobileDataEnabled decides both the frame and the label colour.
        if (deviceTogglesUtil.getMobileDataEnabled()) {
            dataAnimation.selectDrawable(1);

            toggleDataTv.setTextColor(white);
        } else {
            dataAnimation.selectDrawable(0);

            toggleDataTv.setTextColor(teal);
        }
        // Re-enabled by broadcasts, onResume or the 10-second timer, whichever runs
        // updateDataToggle first.
        toggleDataHolder.setClickable(true);
    }

    public void setDataOnClick() {
        toggleDataHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mobile data is the one toggle with both broadcast updates and a timed fallback,
                // so the holder is re-enabled within about 10 seconds even without a broadcast.
                toggleDataHolder.setClickable(false);
                dataAnimation.start();
                scheduleDataAnimTimer();//Schedules a timer event in 10 seconds to reset the state of the data toggle

                deviceTogglesUtil.toggleMobileDataEnabled();
            }
        });
    }


    /**
     * *********************************************
     * Ringer Vibrate Toggle
     * *********************************************
     */
    public void setVibrateContent() {
        updateVibrateToggle();

        setVibrateOnClick();
    }

    public void scheduleVibrateAnimTimer() {//schedules update to view after 10 seconds
        // Uses the same delayed pattern as the data toggle, scheduling on dataTimer; the vibrate
        // toggle is redrawn 10000 ms after each click.
        dataTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        updateVibrateToggle();
                    }
                });
            }
        }, 10000);
    }

    public void updateVibrateToggle() {
        if (vibrateAnimation.isRunning()) {
            vibrateAnimation.stop();
        }

        // Called before isRingerModeVibrate is checked; keep that order.
        deviceTogglesUtil.getRingerMode();

        if (deviceTogglesUtil.isRingerModeVibrate()) {
            vibrateAnimation.selectDrawable(1);
            toggleVibrateTv.setTextColor(white);
        } else {
            vibrateAnimation.selectDrawable(0);
            toggleVibrateTv.setTextColor(teal);
        }
        // Re-enabled by the ringer mode broadcast or by the delayed task from
        // scheduleVibrateAnimTimer.
        toggleVibrateHolder.setClickable(true);
    }

    public void setVibrateOnClick() {

        toggleVibrateHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleVibrateHolder.setClickable(false);
                vibrateAnimation.start();
                scheduleVibrateAnimTimer();

                // Ringer mode changes also reach updateRingerToggle through the same broadcast, so
                // the volume icon follows this toggle.
                deviceTogglesUtil.toggleRingerModeVibrate();
            }
        });
    }

    /**
     * *********************************************
     * GPS Toggle
     * *********************************************
     */
    public void setGPSContent() {
        updateGPSToggle();

        setGPSOnClick();
    }

    /**
     * No animation stop or clickable change here, because the GPS click only opens a settings page
     * and never disables the holder; provider broadcasts redraw this toggle.
     */
    public void updateGPSToggle() {

        if (deviceTogglesUtil.isGPSEnabled()) {
            gpsAnimation.selectDrawable(1);
            toggleGPSTv.setTextColor(white);
        } else {
            gpsAnimation.selectDrawable(0);
            toggleGPSTv.setTextColor(teal);
        }
    }

    public void setGPSOnClick() {
        toggleGPSHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the activity so the util can start the settings screen from it; the state
                // is not changed from here.
                deviceTogglesUtil.openGPSSettingsPage(getActivity());
            }
        });
    }

    /**
     * *********************************************
     * Bluetooth Toggle
     * *********************************************
     */
    public void setBluetoothContent() {
        updateBluetoothToggle();

        setBluetoothOnClick();
    }

    public void updateBluetoothToggle() {
        if (bluetoothAnimation.isRunning()) {
            bluetoothAnimation.stop();
        }

        // isBluetoothEnabled decides both the frame and the label colour.
        if (deviceTogglesUtil.isBluetoothEnabled()) {
            bluetoothAnimation.selectDrawable(1);
            toggleBluetoothTv.setTextColor(white);
        } else {
            bluetoothAnimation.selectDrawable(0);
            toggleBluetoothTv.setTextColor(teal);
        }
        // Re-enabled when the Bluetooth state broadcast calls this method.
        toggleBluetoothHolder.setClickable(true);
    }

    public void setBluetoothOnClick() {
        toggleBluetoothHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleBluetoothHolder.setClickable(false);

                bluetoothAnimation.start();

                // The toggle stays disabled until a Bluetooth state broadcast runs
                // updateBluetoothToggle.
                deviceTogglesUtil.toggleBluetoothEnabled();

            }
        });
    }

    /**
     * *********************************************
     * Airplane Mode Toggle
     * *********************************************
     */
    public void setAirplaneContent() {
        updateAirplaneModeToggle();

        setAirplaneOnClick();
    }

    /**
     * Updates the airplane mode toggle. Below Jelly Bean the toggle animates after a click,
     * so the animation is stopped and the toggle made clickable again here.
     */
    @SuppressLint("NewApi")
    public void updateAirplaneModeToggle() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            if (airplaneAnimation.isRunning()) {
                airplaneAnimation.stop();
            }
            toggleAirplaneHolder.setClickable(true);
        }

        // The state is drawn on every API level; from Jelly Bean on the holder is never disabled,
        // so only the frame and colour change.
        if (deviceTogglesUtil.isAirplaneModeEnabled()) {
            airplaneAnimation.selectDrawable(1);
            toggleAirplaneTv.setTextColor(white);
        } else {
            airplaneAnimation.selectDrawable(0);
            toggleAirplaneTv.setTextColor(teal);
        }
    }

    public void setAirplaneOnClick() {
        toggleAirplaneHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            @SuppressLint("NewApi")
            public void onClick(View v) {

                // The util gets the activity and runs on every API level; disabling and animating
                // happen only below Jelly Bean, matching the branch in updateAirplaneModeToggle.
                deviceTogglesUtil.toggleAirplaneModeEnabled(getActivity());

                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    toggleAirplaneHolder.setClickable(false);
                    airplaneAnimation.start();
                }

            }
        });
    }

    public void setRingerContent() {
        updateRingerToggle();

        setRingerOnClick();
    }

    /**
     * Updates the ringer toggle and volume depending on the current ringer mode and volume level
     */
    public void updateRingerToggle() {

        // Both getters run before toggleSet.ringerMode and toggleSet.ringerVolume are read on the
        // next line.
        deviceTogglesUtil.getRingerMode();
        deviceTogglesUtil.getRingerVolume();

        updateVolumeImage(deviceTogglesUtil.toggleSet.ringerMode, deviceTogglesUtil.toggleSet.ringerVolume);
    }

    public void setRingerOnClick() {
        toggleVolumeHolder.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // There is no disabling or animation here: the icon is redrawn at once from
                // toggleSet, and onChange or the ringer mode broadcast redraws it again later.
                deviceTogglesUtil.incrementRinger();

                updateVolumeImage(deviceTogglesUtil.toggleSet.ringerMode, deviceTogglesUtil.toggleSet.ringerVolume);
            }
        });
    }

    public void setSyncContent() {
        updateSyncToggle();
        setSyncOnClick();
    }

    public void updateSyncToggle() {
        if (syncAnimation.isRunning()) {
            syncAnimation.stop();
        }
        // getMasterSyncAutomatically decides both the frame and the label colour.
        if (deviceTogglesUtil.getMasterSyncAutomatically()) {
            syncAnimation.selectDrawable(1);

            toggleSyncTv.setTextColor(white);
        } else {
            syncAnimation.selectDrawable(0);

            toggleSyncTv.setTextColor(teal);
        }
        // Re-enabled when onStatusChanged posts this method after a sync settings change.
        toggleSyncHolder.setClickable(true);
    }

    public void setSyncOnClick() {
        toggleSyncHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleSyncHolder.setClickable(false);
                syncAnimation.start();

                // The toggle stays disabled until the sync status listener reports the change.
                deviceTogglesUtil.setMasterSyncAutomatically();

            }
        });
    }

    /**
     * *********************************************
     * Rotate Toggle
     * *********************************************
     */
    public void setRotateContent() {
        updateRotateToggle();
        setRotateOnClick();
    }

    public void updateRotateToggle() {

        if (rotateAnimation.isRunning()) {
            rotateAnimation.stop();
        }

        // isAutoRotateEnabled decides both the frame and the label colour.
        if (deviceTogglesUtil.isAutoRotateEnabled()) {
            rotateAnimation.selectDrawable(1);
            toggleRotateTv.setTextColor(white);
        } else {
            rotateAnimation.selectDrawable(0);
            toggleRotateTv.setTextColor(teal);

        }
        // Re-enabled from autoRotateStateChanged, which the rotation observer calls when the
        // setting changes.
        toggleRotateHolder.setClickable(true);
    }

    public void setRotateOnClick() {
        toggleRotateHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleRotateHolder.setClickable(false);

                rotateAnimation.start();

                // The write fires the rotation observer, which runs updateRotateToggle and ends
                // the animation.
                deviceTogglesUtil.toggleAutoRotateEnabled();
            }
        });
    }

    /**
     * *********************************************
     * Sleep Save Toggle
     * *********************************************
     */
    public void setSleepSaveContent() {

        // Sleep save only flips toggleSet.sleepSaveToggled. No system setting is read or written
        // here, so there is no update method, animation or disabling for it.
        toggleSleepSaveHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Each tap flips the flag and redraws on the spot: true goes to frame 0 and teal,
                // false goes to frame 1 and white.
                if (deviceTogglesUtil.toggleSet.sleepSaveToggled) {//Toggle is on, need to turn off
                    sleepSaveAnimation.selectDrawable(0);
                    toggleSleepSaveTv.setTextColor(teal);
                    deviceTogglesUtil.toggleSet.sleepSaveToggled = false;
                } else {//toggle is off, need to turn on
                    sleepSaveAnimation.selectDrawable(1);
                    toggleSleepSaveTv.setTextColor(white);
                    deviceTogglesUtil.toggleSet.sleepSaveToggled = true;
                }
            }
        });
    }

    /**
     * Map the volume to the appropriate image
     */
    public void updateVolumeImage(int ringerMode, int ringerVolume) {
        // In normal ringer mode the volume picks an icon: 0 to 2 gives icon 1, 3 to 4 icon 2, 5 to
        // 6 icon 3, and 7 the full icon. For example, volume 5 shows icon 3 with a white label.
        if (ringerMode != AudioManager.RINGER_MODE_SILENT && ringerMode != AudioManager.RINGER_MODE_VIBRATE) {
            if (ringerVolume <= 2) {
                toggleVolume.setImageResource(R.drawable.battery_saver_volume_icon_1_pressed);
                toggleVolumeTv.setTextColor(white);
            } else if (ringerVolume <= 4) {
                toggleVolume.setImageResource(R.drawable.battery_saver_volume_icon_2_pressed);
                toggleVolumeTv.setTextColor(white);
            } else if (ringerVolume <= 6) {
                toggleVolume.setImageResource(R.drawable.battery_saver_volume_icon_3_pressed);
                toggleVolumeTv.setTextColor(white);
            } else if (ringerVolume <= 7) {
                toggleVolume.setImageResource(R.drawable.battery_saver_volume_icon_full_pressed);
                toggleVolumeTv.setTextColor(white);

            }
        } else {//Silent or vibrate mode
            // Silent and vibrate both show the empty icon in teal, whatever the volume.
            toggleVolume.setImageResource(R.drawable.battery_saver_volume_icon_0_default);
            toggleVolumeTv.setTextColor(teal);

        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Mobile data has no content observer, so it is re-read on resume in case it changed while
        // the fragment was paused.
        updateDataToggle();
    }

    public void setUISizes() {
        // Sizes come from screen height divided by the ratio fields. For example, with a height of
        // 1920 the icon is 1920 / 18 = 106 px and the holder is 1920 / 6 = 320 px tall.
        Point screenDims = getScreenDimensions(getActivity());

        int toggleSize = (int) (screenDims.y / toggleSizeRatio);


        final int toggleHolderSize = (int) (screenDims.y / toggleHolderSizeRatio);
        final int upArrowSize = (int) (screenDims.y / upArrowSizeRatio);
        final int upArrowPadding = (int) (screenDims.y / upArrowPaddingRatio);
        final int batterySaverIndicatorSize = (int) (screenDims.y / batterySaverIndicatorSizeRatio);
        final int dropDownIconSize = (int) (screenDims.y / dropDownIconSizeRatio);
        final int saveAsNewButtonSize = (int) (screenDims.y / saveAsNewButtonSizeRatio);
        final int dropDownIconPadding = (int) (screenDims.y / dropDownIconPaddingRatio);
        final int selectModePadding = (int) (screenDims.y / selectModePaddingRatio);

        LinearLayout.LayoutParams toggleLayoutParams = new LinearLayout.LayoutParams(toggleSize, toggleSize);
        // A width of 0 with weight 1 lets holders in the same LinearLayout row share its width
        // equally; one params object is shared by all holders and another by all icons.
        LinearLayout.LayoutParams toggleHolderLayoutParams = new LinearLayout.LayoutParams(0, toggleHolderSize, 1);
        toggleHolderLayoutParams.gravity = Gravity.CENTER;

        toggleBrightness.setLayoutParams(toggleLayoutParams);
        toggleBrightnessHolder.setLayoutParams(toggleHolderLayoutParams);

        toggleScreenTime.setLayoutParams(toggleLayoutParams);
        toggleScreenTimeHolder.setLayoutParams(toggleHolderLayoutParams);

        toggleWifi.setLayoutParams(toggleLayoutParams);
        toggleWifiHolder.setLayoutParams(toggleHolderLayoutParams);

        toggleData.setLayoutParams(toggleLayoutParams);
        toggleDataHolder.setLayoutParams(toggleHolderLayoutParams);

        toggleVibrate.setLayoutParams(toggleLayoutParams);
        toggleVibrateHolder.setLayoutParams(toggleHolderLayoutParams);

        toggleGPS.setLayoutParams(toggleLayoutParams);
        toggleGPSHolder.setLayoutParams(toggleHolderLayoutParams);

        toggleBluetooth.setLayoutParams(toggleLayoutParams);
        toggleBluetoothHolder.setLayoutParams(toggleHolderLayoutParams);

        toggleAirplane.setLayoutParams(toggleLayoutParams);
        toggleAirplaneHolder.setLayoutParams(toggleHolderLayoutParams);

        toggleVolume.setLayoutParams(toggleLayoutParams);
        toggleVolumeHolder.setLayoutParams(toggleHolderLayoutParams);

        toggleSync.setLayoutParams(toggleLayoutParams);
        toggleSyncHolder.setLayoutParams(toggleHolderLayoutParams);

        toggleRotate.setLayoutParams(toggleLayoutParams);
        toggleRotateHolder.setLayoutParams(toggleHolderLayoutParams);

        toggleSleepSave.setLayoutParams(toggleLayoutParams);
        toggleSleepSaveHolder.setLayoutParams(toggleHolderLayoutParams);

        int orientation = getResources().getConfiguration().orientation;
    }

    /**
     * Sets text sizes and padding for most of the Fragment
     */
    public void setTextSizes() {

        // Same height-based scaling: with a height of 1920, label text is 1920 / 52 = 36 px, top
        // padding is 1920 / 70 = 27 px and corner text is 1920 / 62 = 30 px.
        Point screenDims = getScreenDimensions(getActivity());

        final int toggleTextSize = (int) (screenDims.y / toggleTextSizeRatio);
        final int togglePaddingSize = (int) (screenDims.y / togglePaddingRatio);
        final int saveAsNewButtonTextSize = (int) (screenDims.y / saveAsNewButtonTextSizeRatio);
        final int currentModeTvSize = (int) (screenDims.y / currentModeTvSizeRatio);
        final int currentModeTvPadding = (int) (screenDims.y / currentModeTvPaddingRatio);
        final int modeTvSize = (int) (screenDims.y / modeTvSizeRatio);

        final int cornerTextSize = (int) (screenDims.y / cornerTextSizeRatio);
        final int cornerTextPadding = (int) (screenDims.y / cornerTextPaddingRatio);

        /**
         * Scale Toggle text relative to screen height
         * Add top padding relative to screen height
         */
        toggleBrightnessTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, toggleTextSize);
        // COMPLEX_UNIT_PX makes the size literal pixels, matching the pixel values computed above.
        toggleBrightnessTv.setPadding(0, togglePaddingSize, 0, 0);

        toggleScreenTimeTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, toggleTextSize);
        toggleScreenTimeTv.setPadding(0, togglePaddingSize, 0, 0);

        toggleWifiTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, toggleTextSize);
        toggleWifiTv.setPadding(0, togglePaddingSize, 0, 0);

        toggleDataTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, toggleTextSize);
        toggleDataTv.setPadding(0, togglePaddingSize, 0, 0);

        toggleVibrateTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, toggleTextSize);
        toggleVibrateTv.setPadding(0, togglePaddingSize, 0, 0);

        toggleGPSTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, toggleTextSize);
        toggleGPSTv.setPadding(0, togglePaddingSize, 0, 0);

        toggleBluetoothTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, toggleTextSize);
        toggleBluetoothTv.setPadding(0, togglePaddingSize, 0, 0);

        toggleAirplaneTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, toggleTextSize);
        toggleAirplaneTv.setPadding(0, togglePaddingSize, 0, 0);

        toggleVolumeTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, toggleTextSize);
        toggleVolumeTv.setPadding(0, togglePaddingSize, 0, 0);

        toggleSyncTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, toggleTextSize);
        toggleSyncTv.setPadding(0, togglePaddingSize, 0, 0);

        toggleRotateTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, toggleTextSize);
        toggleRotateTv.setPadding(0, togglePaddingSize, 0, 0);

        toggleSleepSaveTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, toggleTextSize);
        toggleSleepSaveTv.setPadding(0, togglePaddingSize, 0, 0);

        // Corner readouts get horizontal padding only, while toggle labels get top padding only.
        brightnessTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, cornerTextSize);
        brightnessTv.setPadding(cornerTextPadding, 0, cornerTextPadding, 0);

        screenTimeTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, cornerTextSize);
        screenTimeTv.setPadding(cornerTextPadding, 0, cornerTextPadding, 0);

        int orientation = getResources().getConfiguration().orientation;
    }

    /**
     * Sets up broadcast receiver and intent filter
     */
    public void setupBroadcasts() {
        // A new filter is built on each call and holds every action handled in intentReceiver.
        intentFilter = new IntentFilter();
        intentFilter.addAction(INTENT_ACTION_AIRPLANE_MODE);
        intentFilter.addAction(INTENT_ACTION_PROVIDERS_CHANGED);
        intentFilter.addAction(INTENT_ACTION_BLUETOOTH_CHANGED);
        intentFilter.addAction(INTENT_ACTION_WIFI_STATE_CHANGED);
        intentFilter.addAction(INTENT_ACTION_RINGER_MODE_CHANGED);
        intentFilter.addAction(INTENT_ACTION_PHONE_STATE);
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

        // Registered on the activity, not the fragment; unregisterListeners removes it with the
        // same receiver object.
        getActivity().registerReceiver(intentReceiver, intentFilter);

    }

    /**
     * Listens for change events that the Content Observer may not pick up.
     */
    private BroadcastReceiver intentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent intent) {
            // Update methods called from here touch the views, so this relies on setToggleViews
            // having run before the receiver was registered.
            if (intent != null) {

                // Matching is case-insensitive, and getAction() must be non-null for these
                // comparisons.
                if (intent.getAction().equalsIgnoreCase(INTENT_ACTION_AIRPLANE_MODE)) {
                    updateAirplaneModeToggle();
                } else if (intent.getAction().equalsIgnoreCase(INTENT_ACTION_PROVIDERS_CHANGED)) {
                    updateGPSToggle();
                } else if (intent.getAction().equalsIgnoreCase(INTENT_ACTION_BLUETOOTH_CHANGED)) {
                    updateBluetoothToggle();
                } else if (intent.getAction().equalsIgnoreCase(INTENT_ACTION_WIFI_STATE_CHANGED)) {
                    updateWifiToggle();
                } else if (intent.getAction().equalsIgnoreCase(INTENT_ACTION_RINGER_MODE_CHANGED)) {
                    // A ringer mode change can affect both the vibrate toggle and the volume icon,
                    // so both are redrawn.
                    updateVibrateToggle();
                    updateRingerToggle();
                } else if (intent.getAction().equalsIgnoreCase(ConnectivityManager.CONNECTIVITY_ACTION)) {
                    // A connectivity change can come from Wi-Fi or mobile data, so both toggles
                    // are refreshed.
                    updateWifiToggle();
                    updateDataToggle();
                } else if (intent.getAction().equalsIgnoreCase(INTENT_ACTION_PHONE_STATE)) {
                    // A phone state change may affect mobile data, so only the data toggle is
                    // refreshed.
                    updateDataToggle();
                }
            }
        }
    };


    @Override
    public void autoRotateStateChanged() {//someone else has changed the value of the autorotate setting
        // Called by AutoRotateContentObserver for any change to the rotation setting, including
        // ones made from this fragment's own click.
        updateRotateToggle();
    }

    @Override
    public void onChange() {
        // Any Settings.System change lands here because of the descendant-wide observer, so these
        // three redraws run often and must stay cheap.
        updateBrightnessToggle();
        updateScreenTimeToggle();
        updateRingerToggle();
    }

    @Override
    public void deliverSelfNotifications() {
    }

    @Override
    public void onStatusChanged(int which) {
        // Sync status callbacks may come on a thread other than the one owning the views, so the
        // redraw is posted to mHandler.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                updateSyncToggle();
            }
        });
    }

    @SuppressLint("NewApi")
    public Point getScreenDimensions(Activity activity) {
        // Returns the cached size once both parts are non-zero, so only the first call queries the
        // display.
        if (screenDims.x != 0 && screenDims.y != 0) {
            return screenDims;
        }
        Display display = activity.getWindowManager().getDefaultDisplay();

        Point screenDim = new Point();

        // Display.getSize exists from API 13; older releases fall back to getWidth and getHeight.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {

            display.getSize(screenDim);

        } else {

            screenDim.x = display.getWidth();

            screenDim.y = display.getHeight();

        }

        //Make sure that x is smaller than y since x is the width of the screen
        if (screenDim.y < screenDim.x) {
            // Stores the smaller side as x, so a landscape reading of 1920 x 1080 is cached as x =
            // 1080 and y = 1920.
            screenDims.y = screenDim.x;
            screenDims.x = screenDim.y;
        } else {
            screenDims.x = screenDim.x;
            screenDims.y = screenDim.y;
        }

        // Returns the field itself, so a caller that changes the returned Point changes the cache
        // too.
        return screenDims;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Nothing extra is saved, because every toggle re-reads its state from the system when
        // redrawn.
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        // Cancelling ends each timer's thread and drops pending redraw tasks, so none of them run
        // against a destroyed fragment.
        dataTimer.cancel();
        vibrateTimer.cancel();
        super.onDestroy();
    }
}
