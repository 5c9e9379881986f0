package com.pelmelix.signalhistory.maps.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.pelmelix.m2appinsight.sdk.M2AppInsightInterface;
import com.pelmelix.m2appinsight.sdk.vo.MobileNetworkSignalInfo;
import com.pelmelix.signalhistory.maps.views.SignalBottomExpandView;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import data.AppSettings;
import events.CarrierListNullEvent;
import events.CrowdSourceMapStateEvent;
import events.CrowdSourceZoomEvent;
import events.MarkerEvent;
import helpers.HandlerThreads;

/**
 * Wraps the signal map: creates the MapView, draws the user's own signal pins (the monitoring SDK's signal points),
 * shows the crowd-sourced coverage of the chosen carrier from the coverage server (the carriers of the SIM's
 * MCC/MNC), follows the user's location while {@link #locationLocked}, and pads the map for the bottom sheet.
 */
public class MapViewUtility implements OnMapReadyCallback, GoogleMap.OnMarkerClickListener,
        GoogleMap.OnCameraIdleListener, LocationListener {
    /** The zoom levels between which the coverage is shown. */
    public static final float MIN_COVERAGE_ZOOM = 12f;
    public static final float MAX_COVERAGE_ZOOM = 16f;
    private static final float LOCATION_ZOOM = 15f;

    public String[] carrierNames;
    public int selectedCarrierIndex;
    public boolean locationLocked;
    /** The carriers the coverage server knows for the SIM's MCC/MNC, as it answered them. */
    public JSONArray carrierInfo;

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Handler worker = HandlerThreads.create("MapViewUtility");
    private final List<Marker> pins = new ArrayList<>();
    private final List<Polygon> coverage = new ArrayList<>();
    private MapView mapView;
    private GoogleMap map;
    private int mapType;
    private GoogleMap.OnMapClickListener mapClickListener;
    private GoogleMap.OnPolygonClickListener polygonClickListener;
    private SignalBottomExpandView bottomSheet;
    private View crowdSourceView;
    private boolean signalPinsVisible = true;
    private boolean crowdSourceEnabled;
    private boolean layerVisible;
    private boolean noCarriers;
    private boolean locationUpdates;
    private Integer mnc;
    private Integer mcc;

    public MapViewUtility(Context context, LifecycleOwner owner) {
        this.context = context;
        owner.getLifecycle().addObserver(new DefaultLifecycleObserver() {
            @Override
            public void onDestroy(@NonNull LifecycleOwner source) {
                stopLocationUpdates();
                mainHandler.removeCallbacksAndMessages(null);
                HandlerThreads.quit(worker);
            }
        });
    }

    public MapView createMapView(int mapType) {
        this.mapType = mapType;
        mapView = new MapView(context);
        mapView.getMapAsync(this);
        return mapView;
    }

    public GoogleMap getMap() {
        return map;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        map.setMapType(mapType);
        map.setOnMapClickListener(latLng -> {
            if (mapClickListener != null) {
                mapClickListener.onMapClick(latLng);
            }
        });
        map.setOnPolygonClickListener(polygon -> {
            if (polygonClickListener != null) {
                polygonClickListener.onPolygonClick(polygon);
            }
        });
        map.setOnMarkerClickListener(this);
        map.setOnCameraIdleListener(this);
        drawSignalPins();
        if (hasLocationPermission()) {
            startLocationUpdates();
        }
    }

    private void drawSignalPins() {
        worker.post(() -> {
            final List<MobileNetworkSignalInfo> points = M2AppInsightInterface.getMobileSignalEntries();
            mainHandler.post(() -> {
                for (MobileNetworkSignalInfo point : points) {
                    Marker pin = map.addMarker(new MarkerOptions()
                            .position(new LatLng(point.latitude, point.longitude))
                            .title(point.signalStrength + " dBm " + point.network));
                    pin.setVisible(signalPinsVisible);
                    pins.add(pin);
                }
            });
        });
    }

    public void setSignalPinsVisible(boolean visible) {
        signalPinsVisible = visible;
        for (Marker pin : pins) {
            pin.setVisible(visible);
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        EventBus.getDefault().post(new MarkerEvent());
        return false;
    }

    /** Asks the coverage server for the carriers of this MCC/MNC. */
    public void setCarrierInfo(Integer mnc, Integer mcc) {
        this.mnc = mnc;
        this.mcc = mcc;
        worker.post(() -> {
            try {
                JSONArray carriers = get("/carriers?mcc=" + mcc + "&mnc=" + mnc).getJSONArray("carriers");
                mainHandler.post(() -> onCarriers(carriers));
            } catch (Exception e) {
                // not loaded: the carrier picker says so
            }
        });
    }

    private void onCarriers(JSONArray carriers) {
        noCarriers = carriers.length() == 0;
        if (noCarriers) {
            carrierInfo = null;
            carrierNames = null;
            if (crowdSourceEnabled) {
                EventBus.getDefault().post(new CarrierListNullEvent());
            }
            return;
        }
        carrierNames = new String[carriers.length()];
        selectedCarrierIndex = 0;
        for (int i = 0; i < carriers.length(); i++) {
            JSONObject carrier = carriers.optJSONObject(i);
            carrierNames[i] = carrier.optString("name");
            if (mnc != null && carrier.optInt("mnc", -1) == mnc) {
                selectedCarrierIndex = i;
            }
        }
        carrierInfo = carriers;
        if (crowdSourceEnabled) {
            loadCoverage();
        }
    }

    public void setCrowdSourceEnabled(boolean enabled) {
        crowdSourceEnabled = enabled;
        if (!enabled) {
            clearCoverage();
            EventBus.getDefault().post(new CrowdSourceMapStateEvent(CrowdSourceMapStateEvent.HIDDEN));
            if (map != null) {
                EventBus.getDefault().post(new CrowdSourceZoomEvent(map.getCameraPosition().zoom));
            }
        } else if (noCarriers) {
            EventBus.getDefault().post(new CarrierListNullEvent());
        } else if (carrierInfo != null) {
            loadCoverage();
        }
    }

    /**
     * Shows or hides the coverage layer.
     *
     * @param reload also asks the server for the coverage afresh
     */
    public void setLayerVisible(boolean visible, boolean reload) {
        layerVisible = visible;
        if (reload && crowdSourceEnabled && carrierInfo != null) {
            loadCoverage();
        }
        updateCoverageVisibility();
    }

    public void selectCarrier(int index) {
        selectedCarrierIndex = index;
        if (crowdSourceEnabled && carrierInfo != null) {
            loadCoverage();
        }
    }

    private void loadCoverage() {
        final String carrier = carrierInfo.optJSONObject(selectedCarrierIndex).optString("id");
        worker.post(() -> {
            try {
                JSONArray cells = get("/coverage?carrier=" + URLEncoder.encode(carrier, "UTF-8")).getJSONArray("cells");
                mainHandler.post(() -> showCoverage(cells));
            } catch (Exception e) {
                // the layer stays empty
            }
        });
    }

    private void showCoverage(JSONArray cells) {
        if (!crowdSourceEnabled || map == null) {
            return;
        }
        clearCoverage();
        for (int i = 0; i < cells.length(); i++) {
            JSONObject cell = cells.optJSONObject(i);
            double lat = cell.optDouble("lat");
            double lng = cell.optDouble("lng");
            double half = cell.optDouble("size", 0.001) / 2;
            coverage.add(map.addPolygon(new PolygonOptions()
                    .add(new LatLng(lat - half, lng - half), new LatLng(lat - half, lng + half),
                            new LatLng(lat + half, lng + half), new LatLng(lat + half, lng - half))
                    .strokeWidth(0)
                    .fillColor(signalColor(cell.optInt("dbm")))));
        }
        updateCoverageVisibility();
        EventBus.getDefault().post(new CrowdSourceMapStateEvent(CrowdSourceMapStateEvent.SHOWN));
        EventBus.getDefault().post(new CrowdSourceZoomEvent(map.getCameraPosition().zoom));
    }

    private static int signalColor(int dbm) {
        if (dbm >= -85) {
            return Color.argb(120, 76, 175, 80);
        }
        return dbm >= -105 ? Color.argb(120, 255, 193, 7) : Color.argb(120, 244, 67, 54);
    }

    private void clearCoverage() {
        for (Polygon cell : coverage) {
            cell.remove();
        }
        coverage.clear();
    }

    private void updateCoverageVisibility() {
        if (map == null) {
            return;
        }
        float zoom = map.getCameraPosition().zoom;
        boolean visible = layerVisible && zoom >= MIN_COVERAGE_ZOOM && (int) zoom <= MAX_COVERAGE_ZOOM;
        for (Polygon cell : coverage) {
            cell.setVisible(visible);
        }
    }

    @Override
    public void onCameraIdle() {
        updateCoverageVisibility();
        if (crowdSourceEnabled) {
            EventBus.getDefault().post(new CrowdSourceZoomEvent(map.getCameraPosition().zoom));
        }
    }

    private JSONObject get(String path) throws IOException, org.json.JSONException {
        HttpURLConnection connection = (HttpURLConnection) new URL(
                AppSettings.getInstance(context).coverageApiRoot + path).openConnection();
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(5000);
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
            return new JSONObject(body.toString("UTF-8"));
        } finally {
            connection.disconnect();
        }
    }

    public void setCrowdSourceView(View view) {
        crowdSourceView = view;
        crowdSourceView.setVisibility(View.GONE);
    }

    public void setInteractive(boolean interactive) {
        if (map != null) {
            map.getUiSettings().setAllGesturesEnabled(interactive);
        }
    }

    public void setMapControlsVisible(boolean visible) {
        if (map != null) {
            map.getUiSettings().setMapToolbarEnabled(visible);
        }
    }

    public void setMapClickListener(GoogleMap.OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setPolygonClickListener(GoogleMap.OnPolygonClickListener listener) {
        polygonClickListener = listener;
    }

    /**
     * The sheet the map is padded for (see {@link #setSheetOffset}). MapFragment hands the same sheet in three roles
     * (sheet, its callback, its expand listener): the map needs it once.
     */
    public void setBottomSheet(SignalBottomExpandView sheet) {
        bottomSheet = sheet;
    }

    public void setSheetCallback(SignalBottomExpandView sheet) {
        bottomSheet = sheet;
    }

    public void setSheetExpandListener(SignalBottomExpandView sheet) {
        bottomSheet = sheet;
    }

    /** Keeps the map's content above the part of the bottom sheet that is showing. */
    public void setSheetOffset(int offset) {
        if (map != null) {
            map.setPadding(0, 0, 0, bottomSheet != null && bottomSheet.isHidden() ? 0 : Math.max(0, offset));
        }
    }

    private boolean hasLocationPermission() {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    @SuppressWarnings("MissingPermission")
    private void startLocationUpdates() {
        if (locationUpdates) {
            return;
        }
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        for (String provider : manager.getProviders(true)) {
            manager.requestLocationUpdates(provider, 2000, 5, this, Looper.getMainLooper());
            locationUpdates = true;
        }
    }

    private void stopLocationUpdates() {
        ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).removeUpdates(this);
        locationUpdates = false;
    }

    /** Moves the camera to the last known location and follows the location from now on. */
    @SuppressWarnings("MissingPermission")
    public void centerOnLocation() {
        if (map == null || !hasLocationPermission()) {
            return;
        }
        startLocationUpdates();
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        for (String provider : manager.getProviders(true)) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null && (best == null || location.getTime() > best.getTime())) {
                best = location;
            }
        }
        if (best != null) {
            map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(best.getLatitude(), best.getLongitude()), LOCATION_ZOOM));
        }
    }

    @Override
    public void onLocationChanged(@NonNull Location location) {
        if (locationLocked && map != null) {
            map.animateCamera(CameraUpdateFactory.newLatLng(new LatLng(location.getLatitude(), location.getLongitude())));
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(@NonNull String provider) {
    }

    @Override
    public void onProviderDisabled(@NonNull String provider) {
    }

    /** Stops following the location. */
    public void stopTracking() {
        locationLocked = false;
    }
}
