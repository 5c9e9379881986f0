package lib.core.res;

import com.belvidor.android.widgets.battery.R;

/** The app's layouts under the library's names. */
public class ResourceLayout
{
    /**
     * Not final, so callers read the app's id at run time instead of an inlined copy.
     */
    public static int fragment_holder_no_action_bar_activity = R.layout.fragment_holder_no_action_bar_activity;
    public static int settings_overlay = R.layout.settings_overlay;
}
