package events;

/** Posted when the crowd-sourced coverage layer is shown (0) or hidden (1). */
public class CrowdSourceMapStateEvent {
    public static final int SHOWN = 0;
    public static final int HIDDEN = 1;
    public final int state;

    public CrowdSourceMapStateEvent(int state) {
        this.state = state;
    }
}
