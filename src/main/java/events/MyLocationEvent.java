package events;

/** Posted when the map starts following the user's location. */
public class MyLocationEvent {
}
