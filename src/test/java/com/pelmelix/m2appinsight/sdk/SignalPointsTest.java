package com.pelmelix.m2appinsight.sdk;

import static com.pelmelix.m2appinsight.sdk.SdkTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;

import com.pelmelix.m2appinsight.sdk.database.Database;
import com.pelmelix.m2appinsight.sdk.vo.MobileNetworkSignalInfo;
import com.pelmelix.m2appinsight.sdk.vo.WifiNetworkInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class SignalPointsTest {

    private static void signal(long date, double lat, double lon, String network, int dbm, boolean noSignal) {
        MobileNetworkSignalInfo point = new MobileNetworkSignalInfo();
        point.date = date;
        point.latitude = lat;
        point.longitude = lon;
        point.network = network;
        point.signalStrength = dbm;
        point.noSignal = noSignal;
        Database.getInstance().insertSignalPoint(point);
    }

    /** The signal, no-signal and Wi-Fi points, from rows and from what a collection cycle sees. */
    @Test
    public void signalAndWifiPoints() {
        Context context = app();
        // Granted before startSdk so that the collection cycle it runs can read location, service
        // state and Wi-Fi.
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(52.37);
        here.setLongitude(4.89);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        ServiceState outOfService = new ServiceState();
        // Out of service, the cycle records a no-signal point at the simulated location (52.37,
        // 4.89).
        outOfService.setState(ServiceState.STATE_OUT_OF_SERVICE);
        shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setServiceState(outOfService);
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setSSID("HomeNet");
        shadowOf(wifi).setBSSID("02:00:00:00:00:01");
        shadowOf(wifi).setRssi(-55);
        shadowOf(wifi).setNetworkId(4);
        shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);

        startSdk();

        // 0 to Long.MAX_VALUE takes every date.
        ArrayList<MobileNetworkSignalInfo> noSignal = M2AppInsightInterface.getNoSignalEntries(0, Long.MAX_VALUE);
        assertEquals(1, noSignal.size());
        assertEquals(52.37, noSignal.get(0).latitude, 1e-9);
        ArrayList<WifiNetworkInfo> wifiPoints = M2AppInsightInterface.getWifiNetworkInfo();
        assertEquals(1, wifiPoints.size());
        assertEquals(-55, wifiPoints.get(0).signalStrength);
        assertEquals(4.89, wifiPoints.get(0).longitude, 1e-9);

        // Dates 1000 to 3000 ms. The third point at (60, 10) lies outside the box used below.
        signal(1000, 52.0, 4.0, "CarrierA", -90, false);
        signal(2000, 52.5, 4.5, "CarrierB", -80, false);
        signal(3000, 60.0, 10.0, "CarrierA", -70, false);
        assertEquals(3, M2AppInsightInterface.getMobileSignalEntries().size());
        // The range includes both ends: the points at 1000 and 2000.
        assertEquals(2, M2AppInsightInterface.getMobileSignalEntries(1000, 2000).size());
        // The box is latitude 51–53 and longitude 3–5; null filters are ignored.
        ArrayList<MobileNetworkSignalInfo> inBox = M2AppInsightInterface.getMobileSignalInfoEntries(51f, 53f, 3f, 5f, null, null, null, null);
        assertEquals(2, inBox.size());
        // The point dated 2000 (-80) comes before the one dated 1000 (-90).
        assertEquals("newest first", -80, inBox.get(0).signalStrength);
        // Within the box and 0–5000 ms, only the CarrierA point dated 1000 matches.
        assertEquals(1, M2AppInsightInterface.getMobileSignalInfoEntries(51f, 53f, 3f, 5f, "CarrierA", 10, 0L, 5000L).size());
        // A limit of 1 keeps one of the two points in the box.
        assertEquals(1, M2AppInsightInterface.getMobileSignalInfoEntries(51f, 53f, 3f, 5f, null, 1, null, null).size());
        // The no-signal point is dated at collection time, far past 5000 ms.
        assertEquals(0, M2AppInsightInterface.getNoSignalEntries(0, 5000).size());
    }
}
