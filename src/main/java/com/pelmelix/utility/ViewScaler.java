package com.pelmelix.utility;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Scales a view tree laid out for a design size (720x1280) to the screen: sizes, margins and
 * paddings, horizontally and vertically, and text sizes by the horizontal factor.
 */
public class ViewScaler
{
    public static final Point DESIGN_SIZE = new Point(720, 1280);

    public static void scaleToScreen(Activity activity, View view)
    {
        scaleView(view, DisplayInfo.getScreenSize(activity), DESIGN_SIZE);
    }

    public static void scale(View view, DisplayInfo displayInfo, Point designSize)
    {
        scaleView(view, displayInfo.screenSize, designSize);
    }

    public static void scaleView(View view, DisplayInfo displayInfo, Point designSize)
    {
        scaleView(view, displayInfo.screenSize, designSize);
    }

    public static void scaleView(View view, Point screenSize, Point designSize)
    {
        scaleView(view, screenSize.x / (float) designSize.x, screenSize.y / (float) designSize.y);
    }

    public static float getScaler(Context context)
    {
        return DisplayInfo.getScreenSize(context).x / (float) DESIGN_SIZE.x;
    }

    private static void scaleView(View view, float scaleX, float scaleY)
    {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params != null) {
            if (params.width > 0)
                params.width = Math.round(params.width * scaleX);
            if (params.height > 0)
                params.height = Math.round(params.height * scaleY);
            if (params instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams) params;
                margins.setMargins(Math.round(margins.leftMargin * scaleX), Math.round(margins.topMargin * scaleY),
                        Math.round(margins.rightMargin * scaleX), Math.round(margins.bottomMargin * scaleY));
            }
            view.setLayoutParams(params);
        }
        view.setPadding(Math.round(view.getPaddingLeft() * scaleX), Math.round(view.getPaddingTop() * scaleY),
                Math.round(view.getPaddingRight() * scaleX), Math.round(view.getPaddingBottom() * scaleY));
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            text.setTextSize(TypedValue.COMPLEX_UNIT_PX, text.getTextSize() * scaleX);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++)
                scaleView(group.getChildAt(i), scaleX, scaleY);
        }
    }
}
