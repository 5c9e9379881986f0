package com.pelmelix.m2appinsight.sdk;

import static com.pelmelix.m2appinsight.sdk.SdkTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;

import com.pelmelix.m2appinsight.sdk.interfaces.listener.DeviceBatteryListener;
import com.pelmelix.sdk.vo.DeviceBatteryInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DeviceBatteryTest {

    /**
     * The level is a percentage of the scale, e.g. 100 of 200 is reported as 50.
     */
    private static void battery(int level, int scale, int status, int plugged) {
        Intent intent = new Intent(Intent.ACTION_BATTERY_CHANGED);
        intent.putExtra(BatteryManager.EXTRA_LEVEL, level);
        intent.putExtra(BatteryManager.EXTRA_SCALE, scale);
        intent.putExtra(BatteryManager.EXTRA_STATUS, status);
        intent.putExtra(BatteryManager.EXTRA_PLUGGED, plugged);
        app().sendBroadcast(intent);
        idle();
    }

    /** Battery broadcasts reach a registered DeviceBatteryListener, one call per change, and the current state. */
    @Test
    public void listenerHearsLevelPlugAndStatusChanges() {
        startSdk();
        final List<String> heard = new ArrayList<>();
        DeviceBatteryListener listener = new DeviceBatteryListener() {
            public void onBatteryLevelChanged(DeviceBatteryInfo info) { heard.add("level " + info.getBatteryLevel()); }
            public void onBatteryPluggedStateChanged(DeviceBatteryInfo info) { heard.add("plugged " + info.getPluggedState()); }
            public void onBatteryStatusChanged(DeviceBatteryInfo info) { heard.add("status " + info.getBatteryStatus()); }
        };
        M2AppInsight.registerListener(listener);

        battery(100, 200, BatteryManager.BATTERY_STATUS_DISCHARGING, 0);
        // The first broadcast changes everything, firing all three callbacks in the order level,
        // plugged, status.
        assertEquals("[level 50, plugged 0, status 3]", heard.toString());

        heard.clear();
        // Ten minutes pass so the drop from 50 to 49 spans time, giving a drain rate.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
        battery(98, 200, BatteryManager.BATTERY_STATUS_DISCHARGING, 0);
        assertEquals("[level 49]", heard.toString());

        heard.clear();
        battery(98, 200, BatteryManager.BATTERY_STATUS_CHARGING, BatteryManager.BATTERY_PLUGGED_AC);
        // The level is unchanged, so only plugged (1 is AC) and status (2 is charging) are
        // reported.
        assertEquals("[plugged 1, status 2]", heard.toString());

        DeviceBatteryInfo now = M2AppInsightInterface.getDeviceBatteryInfo();
        assertEquals(49, now.getBatteryLevel());
        assertEquals(BatteryManager.BATTERY_PLUGGED_AC, now.getPluggedState());
        assertTrue("drain rate from the level drop", now.getCurrentDrainRate() > 0);

        heard.clear();
        M2AppInsight.unregisterListener(listener);
        // Unregistered listeners hear nothing, yet the stored state still updates to 90.
        battery(90, 100, BatteryManager.BATTERY_STATUS_CHARGING, BatteryManager.BATTERY_PLUGGED_AC);
        assertTrue(heard.isEmpty());
        assertEquals(90, M2AppInsightInterface.getDeviceBatteryInfo().getBatteryLevel());

        // After stopMonitoring, broadcasts no longer update the stored state.
        M2AppInsight.stopMonitoring();
        battery(80, 100, BatteryManager.BATTERY_STATUS_CHARGING, BatteryManager.BATTERY_PLUGGED_AC);
        assertEquals("not monitoring: not listening", 90, M2AppInsightInterface.getDeviceBatteryInfo().getBatteryLevel());
    }
}
