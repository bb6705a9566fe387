/*
 * Clips everything the layout draws to a rounded rectangle of its current size; the radius starts
 * at 0, which draws normally.
 */
package com.allaren.base.widget.rounded;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * FrameLayout whose background and children are clipped to rounded corners.
 */
public class RoundedFrameLayout extends FrameLayout {

    private final Path path = new Path();
    private final RectF bounds = new RectF();
    private int radius;

    public RoundedFrameLayout(Context context) {
        this(context, null);
    }

    public RoundedFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Makes the framework call draw for this layout, which is where the clip is applied.
        setWillNotDraw(false);
    }

    /**
     * Corner radius in pixels; 0 draws square corners.
     */
    public void setRadius(int radius) {
        this.radius = radius;
        invalidate();
    }

    /**
     * Overriding draw rather than onDraw clips the background and the children together.
     */
    @Override
    public void draw(Canvas canvas) {
        if (radius <= 0) {
            super.draw(canvas);
            return;
        }
        path.reset();
        // Rebuilt on every draw from the current size, so a resize needs no extra handling.
        bounds.set(0, 0, getWidth(), getHeight());
        path.addRoundRect(bounds, radius, radius, Path.Direction.CW);
        int save = canvas.save();
        canvas.clipPath(path);
        super.draw(canvas);
        // Restores the canvas so the clip does not affect later drawing.
        canvas.restoreToCount(save);
    }
}
