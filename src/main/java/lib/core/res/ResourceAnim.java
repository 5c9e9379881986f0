package lib.core.res;

import com.belvidor.android.widgets.battery.R;

/** The app's animations under the library's names. */
public class ResourceAnim
{
    public static int activity_fade_out = R.anim.activity_fade_out;
}
