package events;

/** Posted when one of the user's signal pins is tapped. */
public class MarkerEvent {
}
