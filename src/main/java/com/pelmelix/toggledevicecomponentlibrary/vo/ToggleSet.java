/*
 * Mutable holder for the cached state of every device toggle, read and written through public
 * fields by the toggle utility. The fields start at 0 or false unless a constructor sets them.
 */
package com.pelmelix.toggledevicecomponentlibrary.vo;

public class ToggleSet {
    public ToggleSet() {
    }

    public ToggleSet(int brightnessMode, float brightness, long screenTimeValue, int ringerMode, int ringerVolume,
                     boolean wifiToggled, boolean dataToggled, boolean bluetoothToggled, boolean syncToggled, boolean rotateToggled,
                     boolean airplaneToggled, boolean gpsToggled, boolean sleepSaveToggled) {
        this.brightness = brightness;
        this.brightnessMode = brightnessMode;
        this.screenTimeValue = screenTimeValue;
        this.ringerMode = ringerMode;
        this.ringerVolume = ringerVolume;
        this.wifiToggled = wifiToggled;
        this.dataToggled = dataToggled;
        this.bluetoothToggled = bluetoothToggled;
        this.syncToggled = syncToggled;
        this.rotateToggled = rotateToggled;
        this.airplaneToggled = airplaneToggled;
        this.gpsToggled = gpsToggled;
        this.sleepSaveToggled = sleepSaveToggled;
    }

    /**
     * Sets only the flags; brightness, timeout and ringer fields keep their defaults of 0.
     */
    public ToggleSet(boolean wifiToggled, boolean dataToggled, boolean bluetoothToggled, boolean syncToggled, boolean rotateToggled,
                     boolean airplaneToggled, boolean gpsToggled, boolean sleepSaveToggled) {
        this.wifiToggled = wifiToggled;
        this.dataToggled = dataToggled;
        this.bluetoothToggled = bluetoothToggled;
        this.syncToggled = syncToggled;
        this.rotateToggled = rotateToggled;
        this.airplaneToggled = airplaneToggled;
        this.gpsToggled = gpsToggled;
        this.sleepSaveToggled = sleepSaveToggled;
    }

    /**
     * Brightness on a 0 to 255 scale, kept as a float so 25.5 steps keep their fractions until
     * written.
     */
    public float brightness = 0;
    /**
     * A Settings.System brightness mode, automatic or manual.
     */
    public int brightnessMode = 0;
    /**
     * Screen-off timeout in milliseconds.
     */
    public long screenTimeValue = 0;
    /**
     * An AudioManager ringer mode: silent, vibrate or normal.
     */
    public int ringerMode = 0;
    /**
     * Volume of the ring stream.
     */
    public int ringerVolume = 0;
    public boolean wifiToggled = false;
    public boolean dataToggled = false;
    public boolean bluetoothToggled = false;
    public boolean syncToggled = false;
    public boolean rotateToggled = false;
    public boolean airplaneToggled = false;
    public boolean gpsToggled = false;
    public boolean sleepSaveToggled = false;

}
