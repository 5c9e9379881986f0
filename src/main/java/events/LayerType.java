package events;

/** The map's layers. */
public enum LayerType {
    CROWDSOURCED, CARRIERS, MY_LOCATION, MY_SIGNAL_PINS, MY_CURRENT_SIGNAL
}
