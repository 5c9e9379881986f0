/*
 * Scroll container that reports when the bottom of its content has come into view. On each scroll
 * change it measures the last child against the visible window and calls one registered listener,
 * then lets the base class handle the scroll as usual.
 */
package com.pelmelix.surveysystemlibrary.tnssurvey;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.widget.NestedScrollView;

public class TNSScrollView extends NestedScrollView
{
    OnBottomReachedListener bottomReachedListener;

    public interface OnBottomReachedListener
    {
        void onBottomReached();
    }

    public OnBottomReachedListener getOnBottomReachedListener()
    {
        return bottomReachedListener;
    }

    public TNSScrollView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    public TNSScrollView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public TNSScrollView(Context context)
    {
        super(context);
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldx, int oldy)
    {
        View view = getChildAt(getChildCount() - 1);
        // Distance from the viewport's bottom to the last child's bottom. For example, a child
        // bottom of 2000, a height of 800 and a scrollY of 1200 give 0, which counts as reached,
        // and every later scroll event that stays there fires the listener again.
        int bottomDetector = view.getBottom() - (getHeight() + getScrollY());
        if(bottomDetector <= 0)
        {
            if(bottomReachedListener != null)
            {
                //the bottom has been reached
                bottomReachedListener.onBottomReached();
            }
        }

        super.onScrollChanged(x, y, oldx, oldy);
    }

    public void setOnBottomReachedListener(OnBottomReachedListener listener)
    {
        bottomReachedListener = listener;
    }
}
