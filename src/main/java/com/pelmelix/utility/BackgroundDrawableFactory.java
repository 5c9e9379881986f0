package com.pelmelix.utility;

import android.content.res.Resources;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.view.Gravity;
import android.widget.ProgressBar;

/**
 * Backgrounds drawn in code from colour resource ids: a rounded rectangle (radii as GradientDrawable's eight
 * corner values), the same with a ripple of another colour over it, clipped to a mask drawable (App Quest's
 * DrawableUtil.createBackgroundDrawable), and a progress bar's track and fill. Each stands under the names its callers use.
 */
public class BackgroundDrawableFactory
{
    public static Drawable createDrawable(Resources resources, int colorRes, float[] radii)
    {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(resources.getColor(colorRes));
        drawable.setCornerRadii(radii);
        return drawable;
    }

    public static Drawable createRoundedDrawable(Resources resources, int colorRes, float[] radii)
    {
        return createDrawable(resources, colorRes, radii);
    }

    public static Drawable createRoundedBackground(Resources resources, int colorRes, float[] radii)
    {
        return createDrawable(resources, colorRes, radii);
    }

    /** The rounded background of colorRes with a ripple of rippleColorRes, clipped to maskRes. */
    public static Drawable createDrawable(Resources resources, int colorRes, int rippleColorRes, int maskRes, float[] radii)
    {
        return DrawableUtil.createBackgroundDrawable(resources, colorRes, rippleColorRes, maskRes, radii);
    }

    public static Drawable createRippleDrawable(Resources resources, int colorRes, int rippleColorRes, int maskRes, float[] radii)
    {
        return createDrawable(resources, colorRes, rippleColorRes, maskRes, radii);
    }

    public static Drawable createRippleBackground(Resources resources, int colorRes, int rippleColorRes, int maskRes, float[] radii)
    {
        return createDrawable(resources, colorRes, rippleColorRes, maskRes, radii);
    }

    /** Gives the bar a rounded track of bgColorRes and a fill of fillColorRes; returns the bar. */
    public static ProgressBar styleProgressBar(Resources resources, ProgressBar bar, int fillColorRes, int bgColorRes, float[] radii)
    {
        Drawable fill = new ClipDrawable(createDrawable(resources, fillColorRes, radii), Gravity.LEFT, ClipDrawable.HORIZONTAL);
        LayerDrawable layers = new LayerDrawable(new Drawable[] { createDrawable(resources, bgColorRes, radii), fill });
        layers.setId(0, android.R.id.background);
        layers.setId(1, android.R.id.progress);
        bar.setProgressDrawable(layers);
        return bar;
    }
}
