package com.pelmelix.signalhistory.fragments;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.CellInfo;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.google.android.gms.maps.MapView;
import com.pelmelix.m2appinsight.sdk.database.Database;
import com.pelmelix.m2appinsight.sdk.vo.MobileNetworkSignalInfo;
import com.pelmelix.resources.R;
import com.pelmelix.signalhistory.activity.FragmentHolderActivity;
import com.pelmelix.signalhistory.server.CoverageServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.CellIdentityLteBuilder;
import org.robolectric.shadows.CellInfoLteBuilder;
import org.robolectric.shadows.CellSignalStrengthLteBuilder;

import java.time.Duration;
import java.util.Collections;
import java.util.function.BooleanSupplier;

/** The signal map's jobs, each from its start in the host activity, with the coverage server stand-in on this machine. */
@RunWith(RobolectricTestRunner.class)
public class SignalMapTest {
    private CoverageServer server;
    private ActivityController<FragmentHolderActivity> controller;
    private Context app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = new CoverageServer(0);
        server.addCarrier("310-260", "Carrier A", 310, 260);
        server.addCarrier("310-410", "Carrier B", 310, 410);
        server.addCell("310-260", 52.37, 4.89, 0.01, -80);
        server.addCell("310-410", 52.37, 4.89, 0.01, -110);
        server.addCell("310-410", 52.38, 4.89, 0.01, -90);
        String here = "127.0.0.1:" + server.getPort();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("coverage_api_root", server.getApiRoot())
                .putString("reachability_dns", here).putString("reachability_server", here).commit();
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        CellInfo cell = CellInfoLteBuilder.newBuilder().setRegistered(true)
                .setCellIdentity(CellIdentityLteBuilder.newBuilder().setMcc("310").setMnc("260").build())
                .setCellSignalStrength(CellSignalStrengthLteBuilder.newBuilder().setRsrp(-95).build()).build();
        shadowOf(telephony).setAllCellInfo(Collections.singletonList(cell));
        shadowOf(telephony).setNetworkOperatorName("Carrier A");
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        server.stop();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    /** Runs the main looper until the condition holds (background threads answer meanwhile). */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    private MapFragment open(String... permissions) {
        shadowOf((android.app.Application) app).grantPermissions(permissions);
        controller = Robolectric.buildActivity(FragmentHolderActivity.class, new Intent(app, FragmentHolderActivity.class)).setup();
        return (MapFragment) controller.get().getSupportFragmentManager().findFragmentByTag(FragmentHolderActivity.SIGNAL_MAP);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Job 1: the map opens in its host: loading, then the map and its controls; the SIM's carrier comes from the cell data. */
    @Test
    public void opensWithTheSimsCarrier() throws Exception {
        MapFragment map = open(Manifest.permission.ACCESS_FINE_LOCATION);
        View root = map.getView();
        idle();
        assertEquals(View.GONE, root.findViewById(R.id.loading_view).getVisibility());
        assertTrue(((android.view.ViewGroup) root.findViewById(R.id.map_container)).getChildAt(0) instanceof MapView);
        assertEquals(View.VISIBLE, root.findViewById(R.id.locate_button).getVisibility());
        assertEquals(310, (int) map.simInfo.getNetworkMcc());
        assertEquals("Carrier A", text(root, R.id.sheet_carrier));
        assertEquals("-95 dBm", text(root, R.id.sheet_signal));
        waitFor(() -> map.mapUtility.carrierNames != null);
        assertArrayEquals(new String[]{"Carrier A", "Carrier B"}, map.mapUtility.carrierNames);
    }
}
