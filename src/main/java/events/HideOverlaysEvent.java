package events;

/** Posted when the map's overlays are hidden. */
public class HideOverlaysEvent {
}
