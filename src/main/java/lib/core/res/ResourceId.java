package lib.core.res;

import com.belvidor.android.widgets.battery.R;

/** The app's view ids under the library's names. */
public class ResourceId
{
    public static int fragment_holder = R.id.fragment_holder;
    public static int container = R.id.container;
    public static int pop_up = R.id.pop_up;
    public static int message = R.id.message;
    public static int force_stop_layout = R.id.force_stop_layout;
    public static int ok = R.id.ok;
}
