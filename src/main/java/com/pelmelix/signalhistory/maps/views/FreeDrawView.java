package com.pelmelix.signalhistory.maps.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.pelmelix.resources.R;

/** Draws the finger's stroke over the map while an area is drawn; the map's polygon replaces it at the end. */
public class FreeDrawView extends View {
    private final Path path = new Path();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public FreeDrawView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(7);
        paint.setColor(ContextCompat.getColor(context, R.color.polygon_stroke));
    }

    public void startStroke(int x, int y) {
        path.reset();
        path.moveTo(x, y);
        invalidate();
    }

    public void continueStroke(int x, int y) {
        path.lineTo(x, y);
        invalidate();
    }

    public void endStroke() {
        path.reset();
        invalidate();
    }

    public boolean isDrawing() {
        return !path.isEmpty();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawPath(path, paint);
    }
}
