package com.pelmelix.utility.widget;

import android.view.GestureDetector;
import android.view.MotionEvent;

/** Turns a horizontal fling on a {@link SnappableScrollView} into a move to the next or previous page. */
class FlingGestureListener extends GestureDetector.SimpleOnGestureListener
{
    private static final int MIN_DISTANCE = 5;
    private static final int MIN_VELOCITY = 300;

    private final SnappableScrollView view;

    FlingGestureListener(SnappableScrollView view)
    {
        this.view = view;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
    {
        if (e1 == null || Math.abs(velocityX) <= MIN_VELOCITY)
            return false;
        float distance = e1.getX() - e2.getX();
        if (distance > MIN_DISTANCE)
            view.currentIndex = Math.min(view.currentIndex + 1, view.featureItems.size() - 1);
        else if (-distance > MIN_DISTANCE)
            view.currentIndex = Math.max(view.currentIndex - 1, 0);
        else
            return false;
        view.smoothScrollTo(view.currentIndex * view.getMeasuredWidth(), 0);
        return true;
    }
}
