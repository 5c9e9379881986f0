/*
 * A ScrollView that calls a registered listener whenever a scroll leaves the bottom of its last
 * child in view. TNSSurveyActivity uses this to learn that every answer has been seen.
 */
package com.belvidor.android.widgets.battery.tnssurvey;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

public class TNSScrollView extends ScrollView {

    public TNSScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public TNSScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TNSScrollView(Context context) {
        super(context);
    }

    OnBottomReachedListener bottomReachedListener;

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // diff is how far the last child's bottom lies below the visible area. For example, bottom
        // 2000, height 800 and scrollY 1200 give 0, so the listener fires, and it fires again on
        // every later scroll change at the bottom. At least one child is required.
        View view = getChildAt(getChildCount() - 1);
        int diff = (view.getBottom() - (getHeight() + getScrollY()));
        if (diff <= 0 && this.bottomReachedListener != null) {
            bottomReachedListener.onBottomReached();
        }
        super.onScrollChanged(l, t, oldl, oldt);
    }

    public OnBottomReachedListener getOnBottomReachedListener() {
        return bottomReachedListener;
    }

    public void setOnBottomReachedListener(
            OnBottomReachedListener onBottomReachedListener) {
        this.bottomReachedListener = onBottomReachedListener;
    }

    /*
     * Event listener.
     */
    public interface OnBottomReachedListener {
        public void onBottomReached();
    }
}
