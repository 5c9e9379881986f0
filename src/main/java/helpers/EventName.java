package helpers;

/** The map's logged events. */
public enum EventName {
    BACKGROUND_ALLOW, BACKGROUND_DISMISS, LAYER_CLICK, CARRIER_CLICK, MY_LOCATION_CLICK
}
