package com.pelmelix.toggledevicecomponentlibrary.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SyncStatusObserver;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.pelmelix.toggledevicecomponentlibrary.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowSubscriptionManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Without the shadow below, the sync toggle would never hear that master sync changed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ToggleDeviceComponentsFragmentTest.ShadowSyncStatus.class)
public class ToggleDeviceComponentsFragmentTest
{
    /** Android's sync-status listeners, which Robolectric leaves out: told when master sync changes. */
    @Implements(ContentResolver.class)
    public static class ShadowSyncStatus extends ShadowContentResolver
    {
        /**
         * Static because the shadowed methods are static.
         */
        private static final List<SyncStatusObserver> observers = new ArrayList<>();

        @Implementation
        protected static Object addStatusChangeListener(int mask, SyncStatusObserver callback)
        {
            observers.add(callback);
            // The handle is the callback itself, so removeStatusChangeListener finds it by that
            // object.
            return callback;
        }

        @Implementation
        protected static void removeStatusChangeListener(Object handle)
        {
            observers.remove(handle);
        }

        @Implementation
        protected static void setMasterSyncAutomatically(boolean sync)
        {
            // Stores the value before notifying, so observers that read getMasterSyncAutomatically
            // see the new value.
            ShadowContentResolver.setMasterSyncAutomatically(sync);
            // Iterates over a copy, so an observer that removes itself during the callback cannot
            // break the loop.
            for (SyncStatusObserver observer : new ArrayList<>(observers)) {
                observer.onStatusChanged(ContentResolver.SYNC_OBSERVER_TYPE_SETTINGS);
            }
        }
    }

    private FragmentActivity activity;
    private ToggleDeviceComponentsFragment panel;

    private void tap(int holder)
    {
        panel.getView().findViewById(holder).performClick();
        // Runs work the click posted, so assertions see the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void androidSays(String action)
    {
        // Every action carries the current network info, as the connectivity broadcast does; the
        // receivers run on the idled looper.
        activity.sendBroadcast(new Intent(action).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO,
                ((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo()));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Whether a toggle shows "on": its icon on frame 1 and its label white (frame 0 and teal when off). */
    private boolean on(int image, int label)
    {
        AnimationDrawable icon = (AnimationDrawable) panel.getView().findViewById(image).getBackground();
        int color = ((TextView) panel.getView().findViewById(label)).getCurrentTextColor();
        // Icon frame and label colour must agree, so a toggle half-switched fails here.
        assertEquals(icon.getCurrent() == icon.getFrame(1), color == Color.WHITE);
        return color == Color.WHITE;
    }

    private String text(int id)
    {
        return ((TextView) panel.getView().findViewById(id)).getText().toString();
    }

    private int volumeIcon()
    {
        // The resource the volume icon was created from, compared with the drawables below.
        return shadowOf(((ImageView) panel.getView().findViewById(R.id.toggleVolumeImage)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void eachToggleChangesTheDeviceAndFollowsChangesMadeOutside()
    {
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ContentResolver settings = activity.getContentResolver();
        // Manual mode at 200 of 255 shows as 78, since 200 / 255 is 78.4 %.
        Settings.System.putInt(settings, Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
        Settings.System.putInt(settings, Settings.System.SCREEN_BRIGHTNESS, 200);
        Settings.System.putInt(settings, Settings.System.SCREEN_OFF_TIMEOUT, 30000);
        Settings.System.putInt(settings, Settings.System.ACCELEROMETER_ROTATION, 0);
        AudioManager audio = activity.getSystemService(AudioManager.class);
        audio.setStreamVolume(AudioManager.STREAM_RING, 6, 0);
        TelephonyManager telephony = activity.getSystemService(TelephonyManager.class);
        ShadowSubscriptionManager.setDefaultDataSubscriptionId(1);
        shadowOf(telephony).setTelephonyManagerForSubscriptionId(1, telephony);
        telephony.setDataEnabled(true);
        WifiManager wifi = activity.getSystemService(WifiManager.class);
        BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
        LocationManager location = activity.getSystemService(LocationManager.class);
        // Set before the fragment exists, so GPS starts off.
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);

        panel = new ToggleDeviceComponentsFragment();
        // commitNow attaches the fragment at once; the idle lets its posted set-up run.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, panel).commitNow();
        shadowOf(Looper.getMainLooper()).idle();

        // brightness: +10 % steps up to full, then auto
        assertEquals("78", text(R.id.brightness_tv));
        // 78 % rounds up to the next 10 % step: 80 % of 255 is 204.
        tap(R.id.toggleBrightnessHolder);
        assertEquals(204, Settings.System.getInt(settings, Settings.System.SCREEN_BRIGHTNESS, -1));
        assertEquals("80", text(R.id.brightness_tv));
        // 90 %, then 100 % (255).
        tap(R.id.toggleBrightnessHolder);
        tap(R.id.toggleBrightnessHolder);
        assertEquals("100", text(R.id.brightness_tv));
        // A step past full switches to automatic.
        tap(R.id.toggleBrightnessHolder);
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC,
                Settings.System.getInt(settings, Settings.System.SCREEN_BRIGHTNESS_MODE, -1));
        assertEquals("Auto", text(R.id.brightness_tv));

        // screen timeout, by tap and from outside
        assertEquals("30 sec", text(R.id.screen_time_tv));
        // 30 s is followed by 60 s in the timeout cycle.
        tap(R.id.toggleScreentimeHolder);
        assertEquals(60000, Settings.System.getInt(settings, Settings.System.SCREEN_OFF_TIMEOUT, -1));
        assertEquals("1 min", text(R.id.screen_time_tv));
        // Written directly, as another app would; the panel updates only after the looper runs.
        Settings.System.putInt(settings, Settings.System.SCREEN_OFF_TIMEOUT, 600000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("10 min", text(R.id.screen_time_tv));

        // Wi-Fi and Bluetooth: the tap switches the radio, Android's broadcast turns the icon
        assertTrue(on(R.id.toggleWifi, R.id.toggle_wifi_tv));
        // The tap switches the radio, but the icon stays on until the broadcast arrives.
        tap(R.id.toggleWifiHolder);
        assertFalse(wifi.isWifiEnabled());
        androidSays(WifiManager.WIFI_STATE_CHANGED_ACTION);
        assertFalse(on(R.id.toggleWifi, R.id.toggle_wifi_tv));
        assertFalse(on(R.id.toggleBluetooth, R.id.toggle_bluetooth_tv));
        tap(R.id.toggleBluetoothHolder);
        assertTrue(bluetooth.isEnabled());
        androidSays(BluetoothAdapter.ACTION_STATE_CHANGED);
        assertTrue(on(R.id.toggleBluetooth, R.id.toggle_bluetooth_tv));

        // mobile data: shown as Android reports it; the app may not switch it
        assertTrue(on(R.id.toggleData, R.id.toggle_data_tv));
        // Data stays enabled after the tap; only the state Android reports is shown.
        tap(R.id.toggleDataHolder);
        assertTrue(telephony.isDataEnabled());
        // Turned off from outside, then announced by the connectivity broadcast.
        telephony.setDataEnabled(false);
        androidSays(ConnectivityManager.CONNECTIVITY_ACTION);
        assertFalse(on(R.id.toggleData, R.id.toggle_data_tv));

        // ringer volume 6 -> 7 (full) -> silent; then vibrate
        tap(R.id.toggleVolumeHolder);
        assertEquals(7, audio.getStreamVolume(AudioManager.STREAM_RING));
        assertEquals(R.drawable.battery_saver_volume_icon_full_pressed, volumeIcon());
        // From full, the next tap goes to silent and the zero icon.
        tap(R.id.toggleVolumeHolder);
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
        assertEquals(R.drawable.battery_saver_volume_icon_0_default, volumeIcon());
        tap(R.id.toggleVibrateHolder);
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
        androidSays(AudioManager.RINGER_MODE_CHANGED_ACTION);
        assertTrue(on(R.id.toggleVibrate, R.id.toggle_vibrate_tv));
        // From vibrate, a volume tap returns to normal at the level-1 icon.
        tap(R.id.toggleVolumeHolder);
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
        assertEquals(R.drawable.battery_saver_volume_icon_1_pressed, volumeIcon());

        // GPS and airplane mode: their settings pages; the change made there shows
        tap(R.id.toggleGPSHolder);
        // GPS is not switched by the app; the tap opens the location settings page.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true); // Android broadcasts it
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(on(R.id.toggleGPS, R.id.toggle_gps_tv));
        assertFalse(on(R.id.toggleAirplane, R.id.toggle_airplane_tv));
        tap(R.id.toggleAirplaneHolder);
        assertEquals(Settings.ACTION_AIRPLANE_MODE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        // The setting changes first, and the broadcast then lets the panel read it.
        Settings.Global.putInt(settings, Settings.Global.AIRPLANE_MODE_ON, 1);
        androidSays(Intent.ACTION_AIRPLANE_MODE_CHANGED);
        assertTrue(on(R.id.toggleAirplane, R.id.toggle_airplane_tv));

        // sync, auto-rotate and sleep save
        assertFalse(on(R.id.toggleSync, R.id.toggle_sync_tv));
        // Goes through the shadow above, so the observer fires and the toggle turns on.
        tap(R.id.toggleSyncHolder);
        assertTrue(ContentResolver.getMasterSyncAutomatically());
        assertTrue(on(R.id.toggleSync, R.id.toggle_sync_tv));
        tap(R.id.toggleRotateHolder);
        assertEquals(1, Settings.System.getInt(settings, Settings.System.ACCELEROMETER_ROTATION, -1));
        assertTrue(on(R.id.toggleRotate, R.id.toggle_rotate_tv));
        // Sleep save flips on one tap and back on the next.
        tap(R.id.toggleSleepSaveHolder);
        assertTrue(on(R.id.toggleSleepSave, R.id.toggle_sleep_save_tv));
        tap(R.id.toggleSleepSaveHolder);
        assertFalse(on(R.id.toggleSleepSave, R.id.toggle_sleep_save_tv));

        // Stops the panel's data timer before removal, so none of its tasks outlive the test.
        panel.dataTimer.cancel();
        activity.getSupportFragmentManager().beginTransaction().remove(panel).commitNow();
    }
}
