/* Stand-in for the Google Maps SDK for Android (a map renderer and Google service that cannot be had): only the members the signal map calls. */
package com.google.android.gms.maps.model;

public final class MarkerOptions {
    LatLng position;
    String title;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }
}
