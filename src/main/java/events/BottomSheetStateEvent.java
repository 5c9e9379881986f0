package events;

/** Posted when the signal bottom sheet changes state. */
public class BottomSheetStateEvent {
}
