package permissions;

/** Posted by the host with the answer to a location permission request. */
public class LocationPermissionEvent {
    /** Foreground location granted. */
    public static final int FOREGROUND = 0;
    /** Foreground and background location granted. */
    public static final int BACKGROUND = 1;
    /** Refused. */
    public static final int DENIED = -1;
    public final int state;

    public LocationPermissionEvent(int state) {
        this.state = state;
    }
}
