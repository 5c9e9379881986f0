/*
 * Wraps SimpleDraweeView so that a transform request only triggers a redraw. The four constructors
 * pass straight through to the parent.
 */
package com.pelmelix.apprecs.view;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;

public class TranslateDraweeView extends SimpleDraweeView {

    public TranslateDraweeView(Context context) {
        super(context);
    }

    public TranslateDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TranslateDraweeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public TranslateDraweeView(Context context, GenericDraweeHierarchy hierarchy) {
        super(context, hierarchy);
    }

    /**
     * The matrix argument is neither stored nor applied here; invalidate only schedules a fresh
     * draw of the view.
     */
    @Override
    public void animateTransform(Matrix matrix) {
        // Redraw whenever the transform matrix is set
        invalidate();
    }

}
