package lib.core.res;

import com.belvidor.android.widgets.battery.R;

/** The app's strings under the library's names. */
public class ResourceString
{
    public static int enable_all_permission_overlay = R.string.enable_all_permission_overlay;
    public static int write_settings_overlay = R.string.write_settings_overlay;
    public static int package_usage_stats_overlay = R.string.package_usage_stats_overlay;
}
