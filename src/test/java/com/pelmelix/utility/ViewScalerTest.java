package com.pelmelix.utility;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * 540 x 960 dp at xhdpi (2x) gives a 1080 x 1920 px screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w540dp-h960dp-xhdpi")
public class ViewScalerTest
{
    /** A 720x1280 design scaled to a 1080x1920 phone: everything grows by 1.5 in either orientation. */
    @Test
    public void scalesALaidOutTreeToTheScreenInPortraitAndLandscape()
    {
        // Portrait scales by 1080 / 720 and landscape by 1920 / 1280, both 1.5, so the same values
        // are expected.
        for (String orientation : new String[]{"port", "land"}) {
            // The leading "+" adds the orientation and keeps the size and density.
            RuntimeEnvironment.setQualifiers("+" + orientation);
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            LinearLayout container = new LinearLayout(activity);
            container.setPadding(10, 20, 10, 20);
            TextView label = new TextView(activity);
            label.setTextSize(TypedValue.COMPLEX_UNIT_PX, 40);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(200, 100);
            params.setMargins(8, 16, 8, 16);
            container.addView(label, params);
            // The 640 px height should become 960 (640 x 1.5).
            activity.setContentView(container, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 640));

            ViewScaler.scaleToScreen(activity, container);
            // AT_MOST bounds let the scaled sizes through unclipped.
            container.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.AT_MOST),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
            container.layout(0, 0, container.getMeasuredWidth(), container.getMeasuredHeight());

            assertEquals(orientation, 960, container.getLayoutParams().height);
            // Padding 10 and 20 become 15 and 30.
            assertEquals(orientation, 15, container.getPaddingLeft());
            assertEquals(orientation, 30, container.getPaddingTop());
            assertEquals(orientation, 300, label.getWidth());
            assertEquals(orientation, 150, label.getHeight());
            // The left margin of 8 becomes 12.
            assertEquals(orientation, 12, label.getLeft() - container.getPaddingLeft());
            // Text size 40 px becomes 60 px.
            assertEquals(orientation, 60f, label.getTextSize(), 0.01f);
        }
    }
}
