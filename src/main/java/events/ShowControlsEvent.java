package events;

/** Posted when the map's controls are shown again. */
public class ShowControlsEvent {
}
