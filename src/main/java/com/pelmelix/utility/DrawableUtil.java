package com.pelmelix.utility;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;

import java.util.Arrays;

/** Backgrounds that show a pressed colour. */
public class DrawableUtil
{
    /**
     * A rounded background of {@code colorRes} that ripples in {@code pressedColorRes}, bounded by the mask drawable.
     * @param cornerRadii at least 8 values, as {@link GradientDrawable#setCornerRadii}
     */
    public static Drawable createBackgroundDrawable(Resources resources, int colorRes, int pressedColorRes, int maskDrawableRes, float[] cornerRadii)
    {
        GradientDrawable content = new GradientDrawable();
        content.setColor(resources.getColor(colorRes));
        content.setCornerRadii(Arrays.copyOf(cornerRadii, 8)); // the first 8, as Android reads them
        return new RippleDrawable(ColorStateList.valueOf(resources.getColor(pressedColorRes)), content, resources.getDrawable(maskDrawableRes));
    }
}
