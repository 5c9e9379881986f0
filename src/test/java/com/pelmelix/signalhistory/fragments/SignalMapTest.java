package com.pelmelix.signalhistory.fragments;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ToggleButton;

import androidx.appcompat.app.AlertDialog;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.view.MotionEvent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.CellInfo;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import data.CustomAreaStore;
import helpers.EventLogger;

/** The signal map, each case from its start in the host activity, with the coverage server stand-in on this machine. */
@RunWith(RobolectricTestRunner.class)
public class SignalMapTest {
    private CoverageServer server;
    private ActivityController<FragmentHolderActivity> controller;
    private Context app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The port comes back from getPort() below, so the preferences are built from the real
        // port, not a fixed one.
        server = new CoverageServer(0);
        server.addCarrier("310-260", "Carrier A", 310, 260);
        server.addCarrier("310-410", "Carrier B", 310, 410);
        // Carrier A gets one cell and Carrier B two, so the polygon count tells which carrier's
        // coverage is drawn: one for A, two for B.
        server.addCell("310-260", 52.37, 4.89, 0.01, -80);
        server.addCell("310-410", 52.37, 4.89, 0.01, -110);
        server.addCell("310-410", 52.38, 4.89, 0.01, -90);
        String here = "127.0.0.1:" + server.getPort();
        // The coverage API and both reachability checks all point here, so stopping the server
        // makes every check fail at once.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("coverage_api_root", server.getApiRoot())
                .putString("reachability_dns", here).putString("reachability_server", here).commit();
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // MCC 310 and MNC 260 match Carrier A's "310-260" key, and the RSRP of -95 is what the
        // sheet shows as "-95 dBm".
        CellInfo cell = CellInfoLteBuilder.newBuilder().setRegistered(true)
                .setCellIdentity(CellIdentityLteBuilder.newBuilder().setMcc("310").setMnc("260").build())
                .setCellSignalStrength(CellSignalStrengthLteBuilder.newBuilder().setRsrp(-95).build()).build();
        shadowOf(telephony).setAllCellInfo(Collections.singletonList(cell));
        shadowOf(telephony).setNetworkOperatorName("Carrier A");
    }

    @After
    public void tearDown() {
        // Stays null when a case fails before opening the map; setUp always creates the server, so
        // it is always stopped.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        server.stop();
    }

    private static void idle() {
        // Moves the looper clock 300 ms on, so delayed posts run as well as pending ones.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    /** Runs the main looper until the condition holds (background threads answer meanwhile). */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Bounded at 500 rounds: about 5 s of real sleep and 150 s of looper time. After that the
        // assertion fails the case instead of hanging it.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    private MapFragment open(String... permissions) {
        // Granted before the activity is built, so the fragment sees them from its first lifecycle
        // call; open() with no arguments grants nothing.
        shadowOf((android.app.Application) app).grantPermissions(permissions);
        controller = Robolectric.buildActivity(FragmentHolderActivity.class, new Intent(app, FragmentHolderActivity.class)).setup();
        return (MapFragment) controller.get().getSupportFragmentManager().findFragmentByTag(FragmentHolderActivity.SIGNAL_MAP);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The map opens in its host: loading, then the map and its controls; the SIM's carrier comes from the cell data. */
    @Test
    public void opensWithTheSimsCarrier() throws Exception {
        shadowOf((android.app.Application) app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Built step by step rather than with setup(), so the loading state can be checked before
        // resume.
        controller = Robolectric.buildActivity(FragmentHolderActivity.class).create().start();
        MapFragment map = (MapFragment) controller.get().getSupportFragmentManager().findFragmentByTag(FragmentHolderActivity.SIGNAL_MAP);
        View root = map.getView();
        assertEquals(View.VISIBLE, root.findViewById(R.id.loading_view).getVisibility());
        // The map view is only added to the container after resume.
        assertEquals(0, ((android.view.ViewGroup) root.findViewById(R.id.map_container)).getChildCount());
        controller.resume().visible();
        idle();
        assertEquals(View.GONE, root.findViewById(R.id.loading_view).getVisibility());
        assertTrue(((android.view.ViewGroup) root.findViewById(R.id.map_container)).getChildAt(0) instanceof MapView);
        assertEquals(View.VISIBLE, root.findViewById(R.id.locate_button).getVisibility());
        assertEquals(310, (int) map.simInfo.getNetworkMcc());
        assertEquals("Carrier A", text(root, R.id.sheet_carrier));
        assertEquals("-95 dBm", text(root, R.id.sheet_signal));
        // Carrier names come from the server on a background thread, so they are waited for, not
        // read at once.
        waitFor(() -> map.mapUtility.carrierNames != null);
        assertArrayEquals(new String[]{"Carrier A", "Carrier B"}, map.mapUtility.carrierNames);
    }

    private static void tap(View view, float x, float y) {
        // DOWN and UP 10 ms apart at one point, so it reads as a tap, not a drag.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** A finger's tap through the window on the middle of the view. */
    private void tapInWindow(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // Sent to the decor view in window coordinates, so it is routed like a real touch to
        // whatever view lies on top at that spot.
        tap(controller.get().getWindow().getDecorView(), at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f);
    }

    private static Location location(double lat, double lng) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    /** Locate me asks the host for the permission; the answer reaches the map, which then follows the location until a pin is tapped. */
    @Test
    public void locateMeAsksThenFollows() throws Exception {
        MobileNetworkSignalInfo pin = new MobileNetworkSignalInfo();
        pin.date = System.currentTimeMillis();
        pin.latitude = 52.0;
        pin.longitude = 5.0;
        pin.network = "Carrier A";
        pin.signalStrength = -90;
        // Stored before the map opens so it loads at start; 52.0, 5.0 is also the first simulated
        // location, so the pin sits where the camera lands.
        Database.getInstance().insertSignalPoint(pin);
        MapFragment map = open();
        idle();
        View locate = map.getView().findViewById(R.id.locate_button);
        locate.performClick();
        idle();
        ShadowActivity host = shadowOf(controller.get());
        ShadowActivity.PermissionsRequest request = host.getLastRequestedPermission();
        assertTrue(Arrays.asList(request.requestedPermissions).contains(Manifest.permission.ACCESS_FINE_LOCATION));
        // Answered through the host activity, which checks that the host forwards the result to
        // the fragment.
        controller.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        idle();
        assertFalse(map.hasLocationPermission);

        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // The location is set before the grant, so when permission arrives there is a fix to
        // centre on (52.0 below).
        shadowOf(locations).simulateLocation(location(52.0, 5.0));
        shadowOf((android.app.Application) app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        controller.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        idle();
        assertTrue(map.hasLocationPermission);
        assertEquals("Carrier A", text(map.getView(), R.id.sheet_carrier));
        assertEquals("-95 dBm", text(map.getView(), R.id.sheet_signal));
        waitFor(() -> map.mapUtility.carrierNames != null);
        GoogleMap googleMap = map.mapUtility.getMap();
        assertEquals(52.0, googleMap.getCameraPosition().target.latitude, 1e-6);

        // The second click locks the camera to the location: the fix at 52.1 moves it.
        locate.performClick();
        assertTrue(map.mapUtility.locationLocked);
        shadowOf(locations).simulateLocation(location(52.1, 5.1));
        idle();
        assertEquals(52.1, googleMap.getCameraPosition().target.latitude, 1e-6);

        waitFor(() -> !googleMap.getMarkers().isEmpty());
        // The camera is moved onto the pin first, so its projected screen point falls inside the
        // map for the tap.
        googleMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(52.0, 5.0)));
        Point onPin = googleMap.getProjection().toScreenLocation(new LatLng(52.0, 5.0));
        tap(controller.get().getWindow().getDecorView(), onPin.x, onPin.y);
        idle();
        // Tapping a pin unlocks following: the later fix at 52.2 leaves the camera at 52.0.
        assertFalse(map.mapUtility.locationLocked);
        shadowOf(locations).simulateLocation(location(52.2, 5.2));
        idle();
        assertEquals(52.0, googleMap.getCameraPosition().target.latitude, 1e-6);
    }

    private static final String FINE = Manifest.permission.ACCESS_FINE_LOCATION;
    private static final String BACKGROUND = Manifest.permission.ACCESS_BACKGROUND_LOCATION;

    /** The crowd-sourced layer comes on (network up, checks answered here) with the coverage of the SIM's carrier; the picker switches carriers. */
    @Test
    public void crowdSourceLayerAndCarrierPicker() throws Exception {
        // Background location is granted too, so the layer turns on without the background prompt
        // that appears with FINE alone.
        MapFragment map = open(FINE, BACKGROUND);
        idle();
        View root = map.getView();
        waitFor(() -> map.mapUtility.carrierNames != null);
        root.findViewById(R.id.csi_toggle).performClick();
        GoogleMap googleMap = map.mapUtility.getMap();
        // One polygon: Carrier A's single cell.
        waitFor(() -> googleMap.getPolygons().size() == 1);
        assertTrue(map.csiOn);
        assertEquals(View.VISIBLE, root.findViewById(R.id.crowd_source_view).getVisibility());
        root.findViewById(R.id.carrier_panel).performClick();
        ListView carriers = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals(2, carriers.getCount());
        // Position 1 is Carrier B; its two cells give two polygons.
        carriers.performItemClick(null, 1, 1);
        waitFor(() -> googleMap.getPolygons().size() == 2);
        assertEquals("Carrier B", text(root, R.id.carrier_label));
    }

    /** The crowd-sourced layer's failures: no carriers known for the SIM's country, no network, then neither check answering: each ends in its toast with the layer off. */
    @Test
    public void crowdSourceLayerWithoutCarriersOrNetwork() throws Exception {
        // No carrier with MCC 204 is on the server, so the carrier list comes back empty.
        CellInfo foreign = CellInfoLteBuilder.newBuilder().setRegistered(true)
                .setCellIdentity(CellIdentityLteBuilder.newBuilder().setMcc("204").setMnc("08").build()).build();
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setAllCellInfo(Collections.singletonList(foreign));
        MapFragment map = open(FINE, BACKGROUND);
        idle();
        View csi = map.getView().findViewById(R.id.csi_toggle);
        csi.performClick();
        waitFor(() -> app.getString(R.string.carrier_list_null).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(map.csiOn);
        // With no active network the layer fails before any check is made.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        csi.performClick();
        waitFor(() -> app.getString(R.string.no_internet_connection).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(map.csiOn);
        assertFalse(((ToggleButton) csi).isChecked());
        // Cleared so the wait below sees a new toast, not the same text left from the case before.
        ShadowToast.reset();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
        // The network is reported up, but both reachability checks point at this server, so both
        // go unanswered.
        server.stop();
        csi.performClick();
        waitFor(() -> app.getString(R.string.no_internet_connection).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(map.csiOn);
    }

    /** Signal pins off and on; the current-signal sheet opens from its header and closes; the zoom hint far and near. */
    @Test
    public void pinsSheetAndZoomHint() throws Exception {
        MobileNetworkSignalInfo point = new MobileNetworkSignalInfo();
        point.latitude = 52.37;
        point.longitude = 4.89;
        Database.getInstance().insertSignalPoint(point);
        MapFragment map = open(FINE, BACKGROUND);
        idle();
        View root = map.getView();
        GoogleMap googleMap = map.mapUtility.getMap();
        waitFor(() -> !googleMap.getMarkers().isEmpty());
        View pins = root.findViewById(R.id.pins_toggle);
        pins.performClick();
        // The point stored above is the only marker.
        assertFalse(googleMap.getMarkers().get(0).isVisible());
        pins.performClick();
        assertTrue(googleMap.getMarkers().get(0).isVisible());

        assertTrue(map.bottomSheet.isCollapsed());
        root.findViewById(R.id.sheet_header).performClick();
        waitFor(() -> map.bottomSheet.isExpanded());
        assertEquals(View.VISIBLE, root.findViewById(R.id.close_button).getVisibility());
        root.findViewById(R.id.close_button).performClick();
        waitFor(() -> map.bottomSheet.isCollapsed());
        root.findViewById(R.id.sheet_header).performClick();
        waitFor(() -> map.bottomSheet.isExpanded());
        // A tap on the map collapses an expanded sheet.
        tapInWindow(map.mapView);
        waitFor(() -> map.bottomSheet.isCollapsed());
        ToggleButton current = root.findViewById(R.id.my_location_toggle);
        current.performClick();
        waitFor(() -> map.bottomSheet.isHidden());
        assertFalse(current.isChecked());

        root.findViewById(R.id.csi_toggle).performClick();
        waitFor(() -> map.csiOn && !googleMap.getPolygons().isEmpty());
        View hint = root.findViewById(R.id.zoom_hint);
        // Zoom 10, 14 and 18 bracket the hint's two thresholds: far below 14, none at 14, too
        // close at 18.
        googleMap.moveCamera(CameraUpdateFactory.zoomTo(10));
        idle();
        assertEquals(View.VISIBLE, hint.getVisibility());
        assertEquals(app.getString(R.string.zoom_toast_far_away), text(root, R.id.zoom_hint_text));
        googleMap.moveCamera(CameraUpdateFactory.zoomTo(14));
        idle();
        assertEquals(View.GONE, hint.getVisibility());
        googleMap.moveCamera(CameraUpdateFactory.zoomTo(18));
        idle();
        assertEquals(app.getString(R.string.zoom_toast_too_close), text(root, R.id.zoom_hint_text));
    }

    /** A finger's stroke over the map: down, moves, up. */
    private static void stroke(View overlay, int[][] points) {
        // For SQUARE's 5 points: DOWN at 0 ms, moves at 10 to 40 ms, UP at 50 ms at the last
        // point.
        overlay.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, points[0][0], points[0][1], 0));
        for (int i = 1; i < points.length; i++) {
            overlay.dispatchTouchEvent(MotionEvent.obtain(0, i * 10, MotionEvent.ACTION_MOVE, points[i][0], points[i][1], 0));
        }
        int[] last = points[points.length - 1];
        overlay.dispatchTouchEvent(MotionEvent.obtain(0, points.length * 10, MotionEvent.ACTION_UP, last[0], last[1], 0));
    }

    /** A square whose last move runs back over its first side: that overlap is trimmed. */
    private static final int[][] SQUARE = {{100, 100}, {300, 100}, {300, 300}, {100, 300}, {150, 50}};

    /** Draw an area (cancel clears it), name it (an empty name saves nothing), save it; the finish dialog opens the saved areas. */
    @Test
    public void drawNameAndSaveCustomArea() throws Exception {
        // With the tutorial marked done, the icon opens the custom-area panel instead of the first
        // tutorial step.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("tutorial", false).commit();
        MapFragment map = open(FINE, BACKGROUND);
        idle();
        View root = map.getView();
        controller.get().findViewById(R.id.tutorial_icon).performClick();
        idle();
        assertEquals(View.VISIBLE, root.findViewById(R.id.custom_area_panel).getVisibility());
        tapInWindow(root.findViewById(R.id.draw_icon));
        idle();
        assertTrue(MapFragment.isDrawMode);
        View overlay = root.findViewById(R.id.touch_overlay);
        stroke(overlay, SQUARE);
        GoogleMap googleMap = map.mapUtility.getMap();
        // The drawn polygon is the only one on the map.
        assertEquals(Collections.singletonList(map.customPolygon), googleMap.getPolygons());
        assertEquals(4, map.customPolygon.getPoints().size());
        root.findViewById(R.id.cancel_button).performClick();
        assertTrue(googleMap.getPolygons().isEmpty());
        // The stroke starts at the overlay's centre, which is the camera target, so the first
        // saved point lies within 1e-5 of this place.
        LatLng place = new LatLng(48.14035, 11.57217);
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(place, 15));
        int x = overlay.getWidth() / 2, y = overlay.getHeight() / 2;
        // 99 px square; the last move, to (x+20, y-20), crosses the first side near x+17, so again
        // 4 points are kept.
        stroke(controller.get().getWindow().getDecorView(), new int[][]{{x, y}, {x + 99, y}, {x + 99, y + 99}, {x, y + 99}, {x + 20, y - 20}});

        root.findViewById(R.id.clear_button).performClick();
        Dialog naming = ShadowDialog.getLatestDialog();
        // An empty name is refused and the dialog stays open.
        naming.findViewById(R.id.confirm_button).performClick();
        assertTrue(naming.isShowing());
        ((EditText) naming.findViewById(R.id.name_field)).setText("Home");
        naming.findViewById(R.id.confirm_button).performClick();
        // Saving completes off the main thread, so it is waited for.
        waitFor(() -> !CustomAreaStore.getInstance(app).getAreas().isEmpty());
        idle();
        CustomAreaStore.Area saved = CustomAreaStore.getInstance(app).getAreas().get(0);
        assertEquals("Home", saved.name);
        assertEquals(4, saved.points.size());
        assertEquals(0, Math.hypot(saved.points.get(0).latitude - place.latitude, saved.points.get(0).longitude - place.longitude), 1e-5);
        assertTrue(googleMap.getPolygons().isEmpty());

        // The latest dialog is now the finish dialog; confirming it starts the saved-areas screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
        Intent next = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals("Custom Area Item", next.getStringExtra("whichFragment"));
        ActivityController<FragmentHolderActivity> list = Robolectric.buildActivity(FragmentHolderActivity.class, next).setup();
        assertEquals("Home", ((ListView) list.get().findViewById(R.id.area_list)).getAdapter().getItem(0));
        list.pause().stop().destroy();
    }

    /** The first-run tutorial's three steps, then the background-location prompt: allow asks the host, close dismisses. */
    @Test
    public void tutorialStepsAndBackgroundPrompt() throws Exception {
        // Only FINE, so turning the layer on below brings the background prompt.
        MapFragment map = open(FINE);
        idle();
        View root = map.getView();
        ImageView icon = controller.get().findViewById(R.id.tutorial_icon);
        // The tutorial icon pulses unless reduced motion is set (see the settings case).
        assertNotNull(icon.getAnimation());
        icon.performClick();
        idle();
        assertEquals(app.getString(R.string.tutorial_1_title), text(root.findViewById(R.id.hint_container), R.id.title));
        View drawIcon = root.findViewById(R.id.draw_icon);
        assertNotNull(drawIcon.getAnimation());
        drawIcon.performClick();
        stroke(root.findViewById(R.id.touch_overlay), SQUARE);
        View save = root.findViewById(R.id.clear_button);
        assertNotNull(save.getAnimation());
        save.performClick();
        // Finishing the save step marks the tutorial as done.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("tutorial", true));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_close).performClick();
        root.findViewById(R.id.draw_button).performClick();
        idle();

        View csi = root.findViewById(R.id.csi_toggle);
        csi.performClick();
        waitFor(() -> map.backgroundDialog != null);
        map.backgroundDialog.findViewById(R.id.allow_button).performClick();
        idle();
        ShadowActivity.PermissionsRequest request = shadowOf(controller.get()).getLastRequestedPermission();
        assertArrayEquals(new String[]{BACKGROUND}, request.requestedPermissions);
        // A second click turns the layer off; the third brings the prompt again.
        csi.performClick();
        waitFor(() -> !map.csiOn);
        csi.performClick();
        waitFor(() -> map.backgroundDialog != null);
        map.backgroundDialog.findViewById(R.id.dialog_close).performClick();
        idle();
        assertNull(map.backgroundDialog);
        List<String> events = EventLogger.getInstance(app).getEvents();
        assertTrue(events.contains("BACKGROUND_ALLOW") && events.contains("BACKGROUND_DISMISS"));
    }

    /** The map's settings: another SIM slot's cell is not the SIM's (no carrier is asked for), and reduced motion stops the tutorial's pulse. */
    @Test
    public void simSlotAndReducedMotionSettings() throws Exception {
        // The cell from setUp is not taken as the SIM's in slot 1, so no SIM info and no carrier.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("sim_slot", 1).putBoolean("reduce_motion", true).commit();
        MapFragment map = open(FINE);
        idle();
        assertNull(map.simInfo);
        assertNull(map.mapUtility.carrierInfo);
        assertEquals("", text(map.getView(), R.id.sheet_carrier));
        assertNull(controller.get().findViewById(R.id.tutorial_icon).getAnimation());
    }
}
