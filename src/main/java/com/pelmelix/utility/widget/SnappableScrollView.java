/*
 * Shows caller-supplied views in one horizontal row and attaches a touch listener and a gesture
 * detector that both receive this view, so they can drive its scrolling. setFeatureItems may run
 * only once: HorizontalScrollView accepts a single direct child, so a second call's addView
 * throws.
 */
package com.pelmelix.utility.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import java.util.ArrayList;

public class SnappableScrollView extends HorizontalScrollView {

    ArrayList<View> featureItems = null;
    int currentIndex = 0;
    GestureDetector gestureDetector;

    public SnappableScrollView(Context context) {
        super(context);
    }

    public SnappableScrollView(Context context, AttributeSet attrs, int style) {
        super(context, attrs, style);
    }

    public SnappableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The list is kept by reference. A null list throws at size(), and each item view must not
     * already have a parent when it is added to the row.
     */
    public void setFeatureItems(ArrayList<View> featureItems) {
        LinearLayout layout = new LinearLayout(getContext());
        layout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT));
        layout.setOrientation(LinearLayout.HORIZONTAL);
        addView(layout);
        this.featureItems = featureItems;
        for (int i = 0; i < featureItems.size(); i++) {
            layout.addView(featureItems.get(i));
        }
        setOnTouchListener(new SnapTouchListener(this));
        gestureDetector = new GestureDetector(new FlingGestureListener(this));
    }
}
