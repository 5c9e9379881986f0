package com.pelmelix.utility.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class ScalableImageView extends AppCompatImageView
{
    public ScalableImageView(Context context)
    {
        super(context);
    }

    public ScalableImageView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public ScalableImageView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    /**
     * Keeps the drawable's aspect ratio when exactly one dimension is fixed, deriving the other
     * from it.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if(getDrawable() == null)
        {
            // no drawable attached, nothing to do.
            return;
        }

        float origWidth = getDrawable().getIntrinsicWidth();
        float origHeight = getDrawable().getIntrinsicHeight();


        // Drawables without an intrinsic size report -1 or 0. Clamping to 1 avoids dividing by
        // zero in the ratio.
        if (origWidth <= 0.0f)
            origWidth = 1.0f;
        if (origHeight <= 0.0f)
            origHeight = 1.0f;


        // We carry on only if a drawable is attached.
        int measuredWidth = getMeasuredWidth();
        int measuredHeight = getMeasuredHeight();
        float aspectRatio = origWidth / origHeight;

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        boolean widthNotDefined = widthMode != MeasureSpec.EXACTLY;
        boolean heightNotDefined = heightMode != MeasureSpec.EXACTLY;

        if ( widthNotDefined && !heightNotDefined )
        {
            // Height is defined and width isn't - so calculate width from height
            // subtract padding from measured height first
            // then account for padding on the width that we add back on. (easy to forget this step)

            int vPadding = getPaddingTop() + getPaddingBottom();
            int hPadding = getPaddingLeft() + getPaddingRight();
            // For a 400x200 drawable (ratio 2), an exact height of 100, top and bottom padding of
            // 10 and side padding of 5: 2*(100-20)+10 = 170. The cast truncates.
            int newWidth = (int)(aspectRatio * (measuredHeight - vPadding)) + hPadding;

            setMeasuredDimension(newWidth, measuredHeight);
        }
        else if (!widthNotDefined && heightNotDefined)
        {
            // Width is defined - and height isn't, so calculate height from width
            int vPadding = getPaddingTop() + getPaddingBottom();
            int hPadding = getPaddingLeft() + getPaddingRight();
            // For ratio 2, an exact width of 170 and the same padding: (170-10)/2+20 = 100.
            int newHeight = (int)((measuredWidth - hPadding) / aspectRatio) + vPadding;

            setMeasuredDimension(measuredWidth, newHeight);
        }
        else
        {
            // Nothing to do - just use the measured width/height.
            // neither dimension is defined - so we can't use it for scaling
            // so default to just not changing the scale at all.
        }
    }

}
