/* Stand-in for the Google Maps SDK for Android (a map renderer and Google service that cannot be had): only the members the signal map calls. */
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/** A plain view holding one GoogleMap. It keeps the lifecycle it is handed and turns a tap into a click on the map. */
public class MapView extends FrameLayout {
    private final GoogleMap map;
    private boolean created;
    private boolean resumed;
    private float downX;
    private float downY;

    public MapView(Context context) {
        super(context);
        map = new GoogleMap(this);
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        callback.onMapReady(map);
    }

    public void onCreate(Bundle savedInstanceState) {
        created = true;
    }

    public void onResume() {
        resumed = true;
    }

    public void onPause() {
        resumed = false;
    }

    public void onLowMemory() {
    }

    public void onDestroy() {
        created = false;
        map.clear();
    }

    public boolean isResumed() {
        return created && resumed;
    }

    /** A map has no content size: it fills the space its container gives it. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
        } else if (event.getAction() == MotionEvent.ACTION_UP
                && Math.hypot(event.getX() - downX, event.getY() - downY) < 20) {
            map.onTap(Math.round(event.getX()), Math.round(event.getY()));
        }
        return true;
    }
}
