package com.pelmelix.toggledevicecomponentlibrary.util;

import static org.junit.Assert.assertEquals;

import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeviceTogglesUtilTest
{
    private final DeviceTogglesUtil util = new DeviceTogglesUtil(RuntimeEnvironment.getApplication());

    @Test
    public void timeoutCycleBrightnessStepsAndTheirTexts()
    {
        // With the value at 0 the first step gives 15 s; after 10 min the cycle wraps back to 15
        // s.
        long[] cycle = {15000L, 30000L, 60000L, 120000L, 600000L, 15000L};
        util.toggleSet.screenTimeValue = 0;
        for (long next : cycle) {
            assertEquals(next, util.getNextScreenTimeTimeout());
        }
        // A value not in the cycle goes to the next larger entry (45 s gives 60 s); one above the
        // largest wraps to 15 s.
        assertEquals(60000L, util.getNextTimeout(45000L));
        assertEquals(15000L, util.getNextTimeout(1800000L));
        assertEquals("15 sec", util.convertMilsecToSec(15000L));
        // 59999 ms shows as 59 sec: the seconds are truncated, not rounded.
        assertEquals("59 sec", util.convertMilsecToSec(59999L));
        assertEquals("2 min", util.convertMilsecToSec(120000L));
        util.toggleSet.screenTimeValue = 600000L;
        assertEquals("10 min", util.getScreenTimeToString());

        // auto -> manual from the bottom; up in 10 % steps (rounding up to the next step) to full, then auto
        util.toggleSet.brightnessMode = Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
        util.toggleSet.brightness = 0f;
        assertEquals("Auto", util.getBrightnessToString());
        util.incrementBrightness();
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL, util.toggleSet.brightnessMode);
        // From auto, brightness restarts at the first step: 10 % of 255 is 25.5.
        assertEquals(25.5f, util.toggleSet.brightness, 0.01f);
        assertEquals("10", util.getBrightnessToString());
        util.toggleSet.brightness = 100f;
        util.incrementBrightness();
        // 100 is 39.2 %, which rounds up to the 40 % step: 102.
        assertEquals(102f, util.toggleSet.brightness, 0.01f);
        assertEquals("40", util.getBrightnessToString());
        // Six more steps go 50 % to 100 %, ending at 255.
        for (int i = 0; i < 6; i++) {
            util.incrementBrightness();
        }
        assertEquals(255f, util.toggleSet.brightness, 0.01f);
        assertEquals("100", util.getBrightnessToString());
        util.incrementBrightness();
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC, util.toggleSet.brightnessMode);
        assertEquals("Auto", util.getBrightnessToString());

        util.bluetoothAdapter = null; // a device without Bluetooth: its toggle does nothing
        // The test passes as long as this call throws nothing.
        util.toggleBluetoothEnabled();
    }
}
