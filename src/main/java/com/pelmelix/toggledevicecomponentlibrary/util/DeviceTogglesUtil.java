/*
 * Reads and changes device settings (brightness, screen timeout, Wi-Fi, mobile data, ringer,
 * location, Bluetooth, airplane mode, sync and auto-rotate) through system services, Settings and
 * reflection. Each getter queries the system and caches the result in the shared public toggleSet.
 * Many setters and toggles then act on that cached value instead of re-reading it, so the matching
 * getter should run first. Brightness and screen timeout change in two steps: incrementBrightness
 * or getNextScreenTimeTimeout only update toggleSet, and setBrightnessMode, setBrightness and
 * setScreenTimeout write it back. Location, and airplane mode on newer releases, open a settings
 * screen rather than switching directly.
 */
package com.pelmelix.toggledevicecomponentlibrary.util;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import com.pelmelix.toggledevicecomponentlibrary.R;
import com.pelmelix.toggledevicecomponentlibrary.vo.ToggleSet;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class DeviceTogglesUtil {

    /**
     * Cache of the last values read or computed; it is public so callers can read or edit it
     * between a get and a set call.
     */
    public ToggleSet toggleSet;
    Context context;

    // Mobile data is toggled through hidden ConnectivityManager methods via reflection
    ConnectivityManager connectivityManager;
    Method setMobileDataEnabledMethod,getMobileDataEnabledMethod;

    WifiManager wifiManager;

    AudioManager audioManager;

    BluetoothAdapter bluetoothAdapter;

    LocationManager locationManager;


    public DeviceTogglesUtil(Context context) {
        toggleSet = new ToggleSet();
        this.context = context;
        initializeComponentManagers();
    }

    public void initializeComponentManagers()
    {
        wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        // Null on a device without Bluetooth, which the Bluetooth methods check for.
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // If a hidden method is not found, its field stays null and the mobile-data calls land in
        // their NullPointerException catch.
        try {
            getMobileDataEnabledMethod = ConnectivityManager.class.getDeclaredMethod("getMobileDataEnabled");
            getMobileDataEnabledMethod.setAccessible(true);
            setMobileDataEnabledMethod = ConnectivityManager.class.getDeclaredMethod("setMobileDataEnabled",boolean.class);
            setMobileDataEnabledMethod.setAccessible(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int getBrightnessMode()
    {
        // If the setting is missing, the previous cached mode is kept and returned.
        try {
            toggleSet.brightnessMode = Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }

        return toggleSet.brightnessMode;
    }

    public void setBrightnessMode()
    {
        // Writes whatever mode is cached, so call it after getBrightnessMode or
        // incrementBrightness.
        Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, toggleSet.brightnessMode);
    }

    public float getBrightness()
    {
        try {
            toggleSet.brightness = Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        return toggleSet.brightness;
    }

    public void setBrightness()
    {
        // The cached float can sit on 25.5 steps; Math.round turns 25.5 into 26 and 127.5 into
        // 128.
        Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, Math.round(toggleSet.brightness));
    }

    public String getBrightnessToString()
    {
        // Uses only cached values: the level is shown as a percent of 255, truncated.
        if(toggleSet.brightnessMode == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC)
            return context.getResources().getString(R.string.auto);
        else
            return Integer.toString((int)(toggleSet.brightness/2.55));
    }

    /**
     * Cycles from automatic through manual 10% steps and back to automatic. It changes only
     * toggleSet; setBrightnessMode and setBrightness must follow to apply the change.
     */
    public void incrementBrightness()
    {
        // Leaving automatic falls straight into the manual branch, so the same press also raises
        // the level, e.g. from a cached 0 to 25.5.
        if(toggleSet.brightnessMode==  Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC)
            toggleSet.brightnessMode = Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL;

        if(toggleSet.brightnessMode == Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL) {
            if (toggleSet.brightness>=255f) {

                toggleSet.brightnessMode = Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
                toggleSet.brightness = 0f;
            } else{
                // Round up to the next 10% step
                float n = toggleSet.brightness % 25.5f;
                // Example: 100 % 25.5 leaves 23.5, so 100 becomes 102; 102 has remainder 0, so it
                // becomes 127.5.
                if (n>0)
                    toggleSet.brightness = toggleSet.brightness + (25.5f - n);
                else
                    toggleSet.brightness = toggleSet.brightness + 25.5f;
            }
        }
    }

    public long getScreenTimeout()
    {
        try {
            // If the setting is missing, the cached timeout is kept.
            toggleSet.screenTimeValue = Settings.System.getLong(context.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        return toggleSet.screenTimeValue;
    }

    public void setScreenTimeout()
    {
        // A non-positive value, such as a never-read cache of 0, is not written.
        if(toggleSet.screenTimeValue > 0)
            Settings.System.putLong(context.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, toggleSet.screenTimeValue);
    }

    public String getScreenTimeToString()
    {
        return convertMilsecToSec(toggleSet.screenTimeValue);
    }

    public String convertMilsecToSec(long milsec)
    {
        // Integer division truncates: 90000 ms gives 90 s, shown through time_min as 1.
        long sec = milsec / 1000L;
        if (sec < 60)
        {
            return String.format(context.getResources().getString(R.string.time_sec),Long.toString(sec));
        } else{
            return String.format(context.getResources().getString(R.string.time_min),Long.toString(sec/60L));

        }
    }

    public long getNextScreenTimeTimeout()
    {
        // Only the cache advances; setScreenTimeout applies it.
        toggleSet.screenTimeValue = getNextTimeout(toggleSet.screenTimeValue);

        return toggleSet.screenTimeValue;
    }

    /**
     * Steps to the next preset of 15 s, 30 s, 1 min, 2 min or 10 min. For example, 45000 gives
     * 60000, and 0, or anything at or past 600000, gives 15000.
     */
    public long getNextTimeout(long value)
    {
        if (value < 15000L)
        {
            value = 15000L;
        }
        else if (value < 30000L)
        {
            value = 30000L;
        }
        else if (value < 60000L)
        {
            value = 60000L;
        }
        else if (value < 120000L)
        {
            value = 120000L;
        }
        else if (value < 600000L)
        {
            value = 600000L;
        }
        else
        {
            // Wrap around to the shortest timeout
            value = 15000L;
        }

        return value;
    }

    public boolean getWifiEnabled() {
        if (wifiManager != null) {
            toggleSet.wifiToggled = wifiManager.isWifiEnabled();
        }

        return toggleSet.wifiToggled;
    }
    public void toggleWifiEnabled()
    {
        if (wifiManager != null)
        {
            // Reads the live state first, so no prior get is needed; afterwards wifiToggled holds
            // the state from before the change.
            wifiManager.setWifiEnabled(!getWifiEnabled());
        }
    }

    /**
     * Check if Mobile Data is Enabled or Disabled
     */
    public boolean getMobileDataEnabled() {
        try {
            // A failed call leaves dataToggled at its previous value.
            toggleSet.dataToggled = (Boolean) getMobileDataEnabledMethod.invoke(connectivityManager);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException | NullPointerException e) { // the hidden method may be gone
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }

        return toggleSet.dataToggled;
    }

    /**
     * Toggle Mobile Data Enabled or Disabled
     */
    public void toggleMobileDataEnabled() {
        try {

            // Negates the cached dataToggled instead of re-reading it, and does not update the
            // cache afterwards.
            setMobileDataEnabledMethod.invoke(connectivityManager, !toggleSet.dataToggled);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException | NullPointerException e) { // the hidden method may be gone
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }

    }

    public int getRingerMode() {

        if (audioManager != null) {
            toggleSet.ringerMode = audioManager.getRingerMode();
        }

        return toggleSet.ringerMode;
    }

    public int getRingerVolume() {

        if (audioManager != null) {
            toggleSet.ringerVolume = audioManager.getStreamVolume(AudioManager.STREAM_RING);
        }

        return toggleSet.ringerVolume;
    }
    public boolean isRingerModeVibrate() {
        // Reads only the cache filled by getRingerMode or incrementRinger.
        return toggleSet.ringerMode == AudioManager.RINGER_MODE_VIBRATE;
    }

    public void toggleRingerModeVibrate() {
        // Decides from the cached mode: vibrate goes to silent and anything else goes to vibrate.
        // toggleSet.ringerMode is not updated.
        if (toggleSet.ringerMode == AudioManager.RINGER_MODE_VIBRATE) {
            audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        } else {
            audioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);

        }
    }

    public void incrementRinger()
    {

        // Unlike the vibrate toggle, this method re-reads the live mode and volume first.
        toggleSet.ringerMode = audioManager.getRingerMode();
        toggleSet.ringerVolume = audioManager.getStreamVolume(AudioManager.STREAM_RING);


        // Silent or vibrate goes to normal without touching the volume; normal below 7 gains one
        // step (3 becomes 4); normal at 7 or more drops to silent.
        if(toggleSet.ringerMode == AudioManager.RINGER_MODE_SILENT || toggleSet.ringerMode == AudioManager.RINGER_MODE_VIBRATE){
            toggleSet.ringerMode = AudioManager.RINGER_MODE_NORMAL;
            audioManager.setRingerMode(toggleSet.ringerMode);
        }else if(toggleSet.ringerMode == AudioManager.RINGER_MODE_NORMAL && toggleSet.ringerVolume >= 7){
            // the volume first: a ring volume above 0 sets the ringer back to normal
            toggleSet.ringerVolume = 1;
            audioManager.setStreamVolume(AudioManager.STREAM_RING, toggleSet.ringerVolume, AudioManager.FLAG_ALLOW_RINGER_MODES | AudioManager.FLAG_PLAY_SOUND);

            toggleSet.ringerMode = AudioManager.RINGER_MODE_SILENT;
            audioManager.setRingerMode(toggleSet.ringerMode);
        }else{
            toggleSet.ringerVolume++;
            // The flags let a volume change also move the ringer mode and play the volume-change
            // sound.
            audioManager.setStreamVolume(AudioManager.STREAM_RING, toggleSet.ringerVolume, AudioManager.FLAG_ALLOW_RINGER_MODES | AudioManager.FLAG_PLAY_SOUND);
        }

    }


    /**
     * Check if Location is On or Off
     */
    public boolean isGPSEnabled() {

        if (locationManager != null) {
            toggleSet.gpsToggled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        }

        return toggleSet.gpsToggled;
    }
    /**
     * Location cannot be switched directly here; the method only opens the system location
     * settings screen.
     */
    public void openGPSSettingsPage(Context context) {
        if (context != null) {
            context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
        }
    }

    /**
     * Bluetooth

     */
    public boolean isBluetoothEnabled() {
        if (bluetoothAdapter != null) {
            toggleSet.bluetoothToggled = bluetoothAdapter.isEnabled();
        }

        return toggleSet.bluetoothToggled;
    }

    public void toggleBluetoothEnabled() {
        if (bluetoothAdapter == null) {
            return; // no Bluetooth on this device
        }
        // Reads the live state, which also refreshes bluetoothToggled before the switch.
        if (isBluetoothEnabled()) {
            bluetoothAdapter.disable();
        } else {
            bluetoothAdapter.enable();
        }
    }

    /**
     * Airplane Mode
     */
    @SuppressWarnings("deprecation")
    @SuppressLint("NewApi")
    public boolean isAirplaneModeEnabled() {

        int isEnabledVal;

        // From API 17 the setting lives in Settings.Global; a missing value defaults to 0, which
        // reads as off.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
            isEnabledVal = Settings.Global.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0);
        }else{
            isEnabledVal = Settings.System.getInt(context.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0);
        }

        toggleSet.airplaneToggled = isEnabledVal == 1;

        return toggleSet.airplaneToggled;
    }

    @SuppressWarnings("deprecation")
    public void toggleAirplaneModeEnabled(Context context) {
        // From API 16 the user is sent to the airplane-mode screen. Below that, the setting is
        // written as the inverse of the cached airplaneToggled and the change is broadcast with
        // the new value in "state". The passed context is used, not the field.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            if (context != null) {
                context.startActivity(new Intent(android.provider.Settings.ACTION_AIRPLANE_MODE_SETTINGS));
            }
        } else {
            Settings.System.putInt(context.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, toggleSet.airplaneToggled ? 0 : 1);
            Intent intent = new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED);
            intent.putExtra("state", !toggleSet.airplaneToggled);
            context.sendBroadcast(intent);
        }
    }

    /**
     * Sync
     */
    public boolean getMasterSyncAutomatically() {

        // A static call on ContentResolver that needs no context.
        toggleSet.syncToggled = ContentResolver.getMasterSyncAutomatically();

        return toggleSet.syncToggled;
    }

    public void setMasterSyncAutomatically() {
        // Flips the cached value, so getMasterSyncAutomatically should run first.
        ContentResolver.setMasterSyncAutomatically(!toggleSet.syncToggled);
    }

    public boolean isAutoRotateEnabled() {

        // Stays 0 if the setting is missing, so auto-rotate then reads as off.
        int rotationBoolean = 0;
        try {
            rotationBoolean = Settings.System.getInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        toggleSet.rotateToggled = rotationBoolean == 1;

        return toggleSet.rotateToggled;
    }

    public void toggleAutoRotateEnabled() {
        // Decides from the cached rotateToggled and does not update it after writing.
        if (toggleSet.rotateToggled) {
            Settings.System.putInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
        } else {
            Settings.System.putInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 1);

        }
    }
}
