package events;

/** Posted when a map layer is turned on or off. */
public class LayerToggleEvent {
    public final LayerType layer;
    public final boolean checked;

    public LayerToggleEvent(LayerType layer, boolean checked) {
        this.layer = layer;
        this.checked = checked;
    }
}
