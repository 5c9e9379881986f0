package events;

/** Asks the host for a permission: "PERMISSION_ACCESS_LOCATION" or "PERMISSION_ACCESS_LOCATION_BACKGROUND". */
public class PermissionRequestEvent {
    public final String permission;

    public PermissionRequestEvent(String permission) {
        this.permission = permission;
    }
}
