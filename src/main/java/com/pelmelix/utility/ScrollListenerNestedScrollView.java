/*
 * NestedScrollView that passes every scroll change to one optional listener before the base
 * handling. The new and old horizontal and vertical offsets go through unchanged.
 */
package com.pelmelix.utility;

import android.content.Context;
import android.util.AttributeSet;

import androidx.core.widget.NestedScrollView;

public class ScrollListenerNestedScrollView extends NestedScrollView
{
    com.pelmelix.utility.listener.ScrollViewListener scrollViewListener = null;

    public ScrollListenerNestedScrollView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt)
    {
        if (scrollViewListener != null) {
            scrollViewListener.onScrolled(l, t, oldl, oldt);
        }
        super.onScrollChanged(l, t, oldl, oldt);
    }

    /**
     * Replaces any earlier listener; passing null stops the callbacks.
     */
    public void setScrollViewListener(com.pelmelix.utility.listener.ScrollViewListener scrollViewListener)
    {
        this.scrollViewListener = scrollViewListener;
    }

}
