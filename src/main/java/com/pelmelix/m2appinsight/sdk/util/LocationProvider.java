package com.pelmelix.m2appinsight.sdk.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

import java.util.ArrayList;
import java.util.List;

/** The locations the SDK has taken (the last known fix, where location is granted). */
public class LocationProvider {

    private static LocationProvider instance;

    private final Context context;
    private final ArrayList<Location> locationPoints = new ArrayList<>();

    private LocationProvider(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized LocationProvider getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new LocationProvider(context);
        }
        return instance;
    }

    public List<Location> getLocationPoints() {
        return locationPoints;
    }

    /** The newest fix of any provider, kept among the points; null without permission or fix. */
    public Location getLastKnownLocation() {
        if (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        for (String provider : locationManager.getProviders(true)) {
            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null && (best == null || location.getTime() > best.getTime())) {
                best = location;
            }
        }
        if (best != null) {
            locationPoints.add(best);
        }
        return best;
    }
}
