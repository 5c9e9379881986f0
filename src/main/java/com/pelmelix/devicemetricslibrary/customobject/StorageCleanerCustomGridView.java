package com.pelmelix.devicemetricslibrary.customobject;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.GridView;

/**
 * Grid view that will not be scrollable.
 *
 */
public class StorageCleanerCustomGridView extends GridView {
    public StorageCleanerCustomGridView(Context context) {
        super(context);
    }

    public StorageCleanerCustomGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StorageCleanerCustomGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int heightSpec;

        // A WRAP_CONTENT height gets an AT_MOST spec with a near-unlimited bound, so GridView
        // measures every row rather than one and the grid does not scroll itself.
        // getLayoutParams() must be set before measuring.
        if (getLayoutParams().height == ViewGroup.LayoutParams.WRAP_CONTENT) {
            // The two leftmost bits in the height measure spec have
            // a special meaning, hence we can't use them to describe height.
            heightSpec = MeasureSpec.makeMeasureSpec(
                    Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        } else {
            // Any other height should be respected as is.
            heightSpec = heightMeasureSpec;
        }

        super.onMeasure(widthMeasureSpec, heightSpec);
    }
}
