/* Stand-in for the Google Maps SDK for Android (a map renderer and Google service that cannot be had): only the members the signal map calls. */
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

/** Web Mercator projection of the camera onto the view: the camera's target sits at the (padded) view's centre. */
public class Projection {
    private final double worldSize;
    private final double centerX;
    private final double centerY;
    private final int originX;
    private final int originY;

    Projection(CameraPosition camera, int originX, int originY, float density) {
        worldSize = 256 * density * Math.pow(2, camera.zoom);
        centerX = worldX(camera.target.longitude);
        centerY = worldY(camera.target.latitude);
        this.originX = originX;
        this.originY = originY;
    }

    private static double worldX(double longitude) {
        return (longitude + 180) / 360;
    }

    private static double worldY(double latitude) {
        double sin = Math.sin(Math.toRadians(latitude));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    public LatLng fromScreenLocation(Point point) {
        double x = centerX + (point.x - originX) / worldSize;
        double y = centerY + (point.y - originY) / worldSize;
        double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y))));
        return new LatLng(latitude, x * 360 - 180);
    }

    public Point toScreenLocation(LatLng latLng) {
        return new Point((int) Math.round(originX + (worldX(latLng.longitude) - centerX) * worldSize),
                (int) Math.round(originY + (worldY(latLng.latitude) - centerY) * worldSize));
    }
}
