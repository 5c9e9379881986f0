package com.pelmelix.utility.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.drawable.ShapeDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ScrollView;

import com.pelmelix.devicemetricslibrary.customobject.StorageCleanerCustomGridView;
import com.pelmelix.utility.ScrollListenerNestedScrollView;
import com.pelmelix.utility.ScrollableGridView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class UtilityViewsTest
{
    private Activity activity;
    private FrameLayout root;

    @Before
    public void setUp()
    {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        root = new FrameLayout(activity);
        activity.setContentView(root);
    }

    /**
     * Attaches to the content root and runs the looper so a layout pass happens.
     */
    private void layout(View view, int width, int height)
    {
        root.addView(view, new FrameLayout.LayoutParams(width, height));
        ShadowLooper.idleMainLooper();
    }

    /**
     * Sets both a minimum and the layout params, so the child keeps its size even where the parent
     * measures it without a limit.
     */
    private static View box(ViewGroup parent, int width, int height)
    {
        View child = new View(parent.getContext());
        child.setMinimumWidth(width);
        child.setMinimumHeight(height);
        parent.addView(child, new LayoutParams(width, height));
        return child;
    }

    /**
     * A slow drag: ten moves 100 ms apart at a fixed y of 50, with the up 1.1 s after the down.
     */
    private static void drag(View view, float fromX, float toX)
    {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 50, 0));
        for (int i = 1; i <= 10; i++)
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 10, 50, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 1100, MotionEvent.ACTION_UP, toX, 50, 0));
    }

    @Test
    public void lockableScrollViewIgnoresDragsWhileLocked()
    {
        LockableScrollView scroll = new LockableScrollView(activity, null);
        // 2000 px of content in a 500 px view leaves 1500 px to scroll.
        box(scroll, 2000, 100);
        layout(scroll, 500, 100);

        scroll.setEnableScrolling(false);
        // A leftward drag of 300 px, which would scroll right if allowed.
        drag(scroll, 400, 100);
        assertEquals(0, scroll.getScrollX());

        scroll.setEnableScrolling(true);
        drag(scroll, 400, 100);
        assertTrue(scroll.getScrollX() > 0);
    }

    @Test
    public void scalableImageViewKeepsThePicturesAspectRatio()
    {
        ShapeDrawable picture = new ShapeDrawable();
        picture.setIntrinsicWidth(100);
        picture.setIntrinsicHeight(50);
        ScalableImageView image = new ScalableImageView(activity);
        image.setImageDrawable(picture);
        root.addView(image, new FrameLayout.LayoutParams(300, LayoutParams.WRAP_CONTENT));

        image.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.AT_MOST));
        // A 2:1 picture 300 px wide measures 150 px tall.
        assertEquals(150, image.getMeasuredHeight());

        image.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY));
        // At a fixed height of 40 px the width follows: 80 px.
        assertEquals(80, image.getMeasuredWidth());
    }

    @Test
    public void gridViewsShowAllRowsInsideAScrollView()
    {
        // Both grid classes get the same set-up and the same expectation.
        for (GridView grid : Arrays.asList(new ScrollableGridView(activity), new StorageCleanerCustomGridView(activity))) {
            root.removeAllViews();
            grid.setNumColumns(2);
            // Ten null items; getView ignores them and returns a 60 px cell.
            grid.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, new String[10]) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent)
                {
                    View cell = new View(activity);
                    cell.setLayoutParams(new GridView.LayoutParams(LayoutParams.MATCH_PARENT, 60));
                    return cell;
                }
            });
            ScrollView scroll = new ScrollView(activity);
            scroll.addView(grid, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            layout(scroll, 400, 100);
            // 10 items in 2 columns make 5 rows of 60 px, so 300 px, taller than the 100 px scroll
            // view.
            assertEquals(grid.getClass().getSimpleName(), 5 * 60, grid.getMeasuredHeight());
        }
    }

    @Test
    public void tnsScrollViewsReportTheBottomOnceReached()
    {
        // One counter per view: [0] is the battery view, [1] the library view.
        final int[] reached = new int[2];
        com.belvidor.android.widgets.battery.tnssurvey.TNSScrollView battery =
                new com.belvidor.android.widgets.battery.tnssurvey.TNSScrollView(activity);
        battery.setOnBottomReachedListener(() -> reached[0]++);
        com.pelmelix.surveysystemlibrary.tnssurvey.TNSScrollView library =
                new com.pelmelix.surveysystemlibrary.tnssurvey.TNSScrollView(activity);
        library.setOnBottomReachedListener(() -> reached[1]++);
        FrameLayout both = new FrameLayout(activity);
        both.addView(battery, new FrameLayout.LayoutParams(300, 200));
        both.addView(library, new FrameLayout.LayoutParams(300, 200));
        // 1000 px of content in a 200 px view: the bottom is at scroll 800.
        box(battery, 300, 1000);
        box(library, 300, 1000);
        layout(both, 300, 200);

        // Halfway down, so neither view may report the bottom yet.
        battery.scrollTo(0, 400);
        library.scrollTo(0, 400);
        assertEquals(0, reached[0] + reached[1]);
        // 800 is the bottom for both views.
        battery.scrollTo(0, 800);
        library.scrollTo(0, 800);
        assertEquals(1, reached[0]);
        assertEquals(1, reached[1]);
    }

    @Test
    public void snappableScrollViewSnapsToTheNearestPageOnRelease()
    {
        SnappableScrollView pager = new SnappableScrollView(activity);
        ArrayList<View> pages = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            View page = new View(activity);
            page.setLayoutParams(new LayoutParams(300, 100));
            pages.add(page);
        }
        // Three 300 px pages in a 300 px pager: page i starts at 300 x i.
        pager.setFeatureItems(pages);
        layout(pager, 300, 100);

        // A 190 px drag to the left ends closer to page 1 (110 px away) than to page 0.
        drag(pager, 250, 60);
        // Lets the snap animation finish before reading the position.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(1, pager.currentIndex);
        assertEquals(300, pager.getScrollX());
    }

    @Test
    public void scrollListenerNestedScrollViewReportsScrolls()
    {
        final int[] last = {-1};
        ScrollListenerNestedScrollView scroll = new ScrollListenerNestedScrollView(activity, null);
        // Keeps only the new top offset.
        scroll.setScrollViewListener((l, t, oldl, oldt) -> last[0] = t);
        box(scroll, 300, 1000);
        layout(scroll, 300, 200);
        scroll.scrollTo(0, 250);
        // 250 is within the scroll range of 0 to 800.
        assertEquals(250, last[0]);
    }
}
