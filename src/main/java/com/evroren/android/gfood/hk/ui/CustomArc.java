/*
 * Draws a progress ring: setProgress clamps and stores a value from 0 to 100 and asks for a
 * redraw, and onDraw paints a full grey circle and then a red arc over it whose sweep is
 * proportional to the progress, both with one 3dp stroke paint.
 */
package com.evroren.android.gfood.hk.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Round download indicator: a grey ring with a red arc that grows with the progress (0..100).
 */
public class CustomArc extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private final float stroke;
    private int progress;

    public CustomArc(Context context, AttributeSet attrs) {
        super(context, attrs);
        stroke = 3 * getResources().getDisplayMetrics().density;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
    }

    /** Sets the progress (clamped to 0..100) and redraws; safe to call from any thread. */
    public void setProgress(int progress) {
        progress = Math.max(0, Math.min(100, progress));
        // Redraws only when the value changes; postInvalidate queues the redraw, which is why this
        // can be called off the UI thread.
        if (progress != this.progress) {
            this.progress = progress;
            postInvalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // wrap_content gets a 40dp square
        int size = Math.round(40 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The radius is inset by the full stroke width so the ring stays inside the view; a 40dp
        // view at density 2 is 80px, stroke 6, so r is 34.
        float r = Math.min(getWidth(), getHeight()) / 2f - stroke;
        // A view too small for the stroke draws nothing.
        if (r <= 0) return;
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        oval.set(cx - r, cy - r, cx + r, cy + r);
        paint.setColor(Color.rgb(0xDD, 0xDD, 0xDD));
        canvas.drawCircle(cx, cy, r, paint);
        paint.setColor(Color.rgb(0xC6, 0x28, 0x28));
        // The arc starts at -90 degrees, the top, and sweeps clockwise; progress 25 gives a 90
        // degree sweep.
        canvas.drawArc(oval, -90, 360f * progress / 100, false, paint);
    }
}
