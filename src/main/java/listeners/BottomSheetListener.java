package listeners;

/** Callbacks of the signal bottom sheet. */
public interface BottomSheetListener {
    /**
     * Called for each slide step; state changes arrive separately through onSheetStateChanged.
     */
    void onSheetSlide(int offset);

    void onSheetStateChanged(boolean opened, boolean fromUser);

    void setMapVisible(boolean isVisible);
}
