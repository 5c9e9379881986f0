package com.pelmelix.utility.widget;

import android.view.MotionEvent;
import android.view.View;

/** Snaps a {@link SnappableScrollView} to the nearest page when the finger is lifted. */
class SnapTouchListener implements View.OnTouchListener
{
    private final SnappableScrollView view;

    SnapTouchListener(SnappableScrollView view)
    {
        this.view = view;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        if (view.gestureDetector.onTouchEvent(event))
            return true;
        int action = event.getAction();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            int width = v.getMeasuredWidth();
            view.currentIndex = (view.getScrollX() + width / 2) / width;
            view.smoothScrollTo(view.currentIndex * width, 0);
            return true;
        }
        return false;
    }
}
