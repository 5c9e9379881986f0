package listeners;

/** Callbacks of the map's layer panel. */
public interface LayerPanelListener {
    /**
     * Showing and hiding are separate calls, not a toggle.
     */
    void showLayerPanel();

    void hideLayerPanel();
}
