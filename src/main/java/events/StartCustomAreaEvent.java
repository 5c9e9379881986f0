package events;

/** Posted when the custom area drawing mode starts. */
public class StartCustomAreaEvent {
}
