/* Stand-in for the Google Maps SDK for Android (a map renderer and Google service that cannot be had): only the members the signal map calls. */
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {
    private final LatLng position;
    private final String title;
    private final List<Marker> owner;
    private boolean visible = true;

    public Marker(MarkerOptions options, List<Marker> owner) {
        position = options.position;
        title = options.title;
        this.owner = owner;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void remove() {
        owner.remove(this);
    }
}
