package common;

import android.content.Context;
import android.view.View;

import com.pelmelix.utility.DisplayInfo;
import com.pelmelix.utility.ViewScaler;

/** The app-wide styling of an inflated view tree. */
public class ViewStyler {

    public static void apply(Context context, View view) {
        ViewScaler.scaleView(view, DisplayInfo.getScreenSize(context), ViewScaler.DESIGN_SIZE);
    }
}
