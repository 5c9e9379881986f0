/*
 * Holds one battery snapshot: charge and drain rates, level, status, plugged state, temperature
 * and voltage. Values come in through the full constructor or through initialize, and the
 * constructor simply delegates to initialize, so both paths assign the same way. Only getters are
 * exposed, so the only way to change a reading after construction is to call initialize again with
 * all nine values.
 */
package com.pelmelix.sdk.vo;

public class DeviceBatteryInfo
{

    /**
     * The three flags are distinct single bits (1, 2, 4), so they can be combined with bitwise OR
     * without overlapping.
     */
    public static final int FLAG_BATTERY_LEVEL_CHANGED = 1;
    public static final int FLAG_BATTERY_PLUGGED_STATE_CHANGED = 2;
    public static final int FLAG_BATTERY_STATUS_CHANGED = 4;

    private double averageChargeRate = 0;
    private double averageDrainRate = 0;
    private double currentDrainRate = 0;
    /**
     * Level, status and plugged state stay at -1 until initialize runs; temperature and voltage
     * instead keep Java's default of 0.
     */
    private int batteryLevel = -1;
    private double averageBatteryLevelChange = 0;
    private int batteryStatus = -1;
    private int pluggedState = -1;
    private int temperature;
    private int voltage;

    public DeviceBatteryInfo()
    {
    }

    public DeviceBatteryInfo(double averageChargeRate, double averageDrainRate, double currentDrainRate, int batteryLevel, double averageBatteryLevelChange, int batteryStatus, int pluggedState, int temperature, int voltage)
    {
        initialize(averageChargeRate, averageDrainRate, currentDrainRate, batteryLevel, averageBatteryLevelChange, batteryStatus, pluggedState, temperature, voltage);
    }


    /**
     * Overwrites every field, so a reused instance keeps nothing from its previous reading.
     * Several neighbouring parameters share a type (three doubles, then int, double, four ints),
     * so swapping two arguments still compiles.
     */
    public void initialize(double averageChargeRate, double averageDrainRate, double currentDrainRate, int batteryLevel, double averageBatteryLevelChange, int batteryStatus, int pluggedState, int temperature,  int voltage)
    {
        this.averageChargeRate = averageChargeRate;
        this.averageDrainRate = averageDrainRate;
        this.currentDrainRate = currentDrainRate;
        this.batteryLevel = batteryLevel;
        this.averageBatteryLevelChange = averageBatteryLevelChange;
        this.batteryStatus = batteryStatus;
        this.pluggedState = pluggedState;
        this.temperature = temperature;
        this.voltage = voltage;
    }

    public double getAverageBatteryLevelChange()
    {
        return averageBatteryLevelChange;
    }

    public double getAverageChargeRate()
    {
        return averageChargeRate;
    }

    public double getAverageDrainRate()
    {
        return averageDrainRate;
    }

    public int getBatteryLevel()
    {
        return batteryLevel;
    }

    public int getBatteryStatus()
    {
        return batteryStatus;
    }

    public double getCurrentDrainRate()
    {
        return currentDrainRate;
    }

    public int getPluggedState()
    {
        return pluggedState;
    }

    public int getTemperature()
    {
        return temperature;
    }

    public int getVoltage()
    {
        return voltage;
    }
}
