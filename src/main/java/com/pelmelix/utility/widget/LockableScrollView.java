package com.pelmelix.utility.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

/** A horizontal scroll view that the user can't scroll while it is locked. */
public class LockableScrollView extends HorizontalScrollView
{
    private boolean scrollable = true;

    public LockableScrollView(Context context)
    {
        super(context);
    }

    public LockableScrollView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public void setEnableScrolling(boolean enabled)
    {
        scrollable = enabled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev)
    {
        return scrollable && super.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev)
    {
        return scrollable && super.onInterceptTouchEvent(ev);
    }
}
