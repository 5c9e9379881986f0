package com.pelmelix.battery.estimate;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.pelmelix.sdk.vo.DeviceBatteryInfo;

/**
 * The battery level, whether it is discharging, and the minutes to empty or to full, from the SDK's
 * DeviceBatteryInfo (rates in percent per hour). Before the SDK has a reading, Android's last battery broadcast.
 */
public class BatteryCalculator
{
    public static final int DISCHARGING = 1;
    public static final int CHARGING = 2;
    /** Percent per hour assumed until the SDK has seen the battery drain or charge. */
    static final double DEFAULT_DRAIN_RATE = 5;
    static final double DEFAULT_CHARGE_RATE = 40;

    private static BatteryCalculator instance;

    public static synchronized BatteryCalculator getInstance(Context context)
    {
        if (instance == null)
            instance = new BatteryCalculator();
        return instance;
    }

    public int getBatteryLevel(Context context, DeviceBatteryInfo info)
    {
        if (info != null && info.getBatteryLevel() >= 0)
            return Math.min(100, info.getBatteryLevel());
        Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (battery == null)
            return 0;
        int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        return Math.max(0, battery.getIntExtra(BatteryManager.EXTRA_LEVEL, 0) * 100 / (scale > 0 ? scale : 100));
    }

    /** {@link #DISCHARGING} when unplugged or not charging, else {@link #CHARGING} (also when full). */
    public int getChargingState(Context context, DeviceBatteryInfo info)
    {
        int plugged = info != null ? info.getPluggedState() : -1;
        int status = info != null ? info.getBatteryStatus() : -1;
        if (plugged < 0) {
            Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            if (battery != null) {
                plugged = battery.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
                status = battery.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
            }
        }
        if (plugged <= 0 || status == BatteryManager.BATTERY_STATUS_DISCHARGING || status == BatteryManager.BATTERY_STATUS_NOT_CHARGING)
            return DISCHARGING;
        return CHARGING;
    }

    /** [0]: minutes to empty when discharging, to full when charging, at the average rate. */
    public double[] getBatteryEstimates(DeviceBatteryInfo info, int level, int chargingState)
    {
        return new double[] { minutes(level, chargingState, averageRate(info, chargingState)) };
    }

    /** [0]: the minutes at the average rate; [1]: the fewest, at the higher of the average and the current rate. */
    public double[] getDrainEstimates(DeviceBatteryInfo info, int level, int chargingState)
    {
        double average = averageRate(info, chargingState);
        double current = chargingState == DISCHARGING && info != null ? info.getCurrentDrainRate() : 0;
        return new double[] { minutes(level, chargingState, average), minutes(level, chargingState, Math.max(average, current)) };
    }

    private static double averageRate(DeviceBatteryInfo info, int chargingState)
    {
        if (chargingState == DISCHARGING) {
            double rate = info != null ? info.getAverageDrainRate() : 0;
            if (rate <= 0 && info != null)
                rate = info.getCurrentDrainRate();
            return rate > 0 ? rate : DEFAULT_DRAIN_RATE;
        }
        double rate = info != null ? info.getAverageChargeRate() : 0;
        return rate > 0 ? rate : DEFAULT_CHARGE_RATE;
    }

    private static double minutes(int level, int chargingState, double ratePerHour)
    {
        int percent = chargingState == DISCHARGING ? level : 100 - level;
        return Math.max(0, percent) * 60.0 / ratePerHour;
    }
}
