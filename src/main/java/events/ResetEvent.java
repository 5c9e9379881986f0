package events;

/** Posted when the custom area mode is left or reset. */
public class ResetEvent {
}
