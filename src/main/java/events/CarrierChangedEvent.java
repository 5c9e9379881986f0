package events;

/** Posted when the user picks another carrier for the crowd-sourced layer. */
public class CarrierChangedEvent {
    public final int selectedIndex;

    public CarrierChangedEvent(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }
}
