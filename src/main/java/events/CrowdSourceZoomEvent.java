package events;

/** Posted when the camera settles while the crowd-sourced layer is on. */
public class CrowdSourceZoomEvent {
    public final float zoom;

    public CrowdSourceZoomEvent(float zoom) {
        this.zoom = zoom;
    }
}
