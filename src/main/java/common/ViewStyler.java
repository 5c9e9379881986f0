package common;

import android.content.Context;
import android.view.View;

import com.pelmelix.utility.ViewUtil;

/** The app-wide styling of an inflated view tree: the same call as App Quest's {@link ViewUtil#styleView}. */
public class ViewStyler {

    public static void apply(Context context, View view) {
        ViewUtil.styleView(context, view);
    }
}
