package com.evroren.android.gfood.hk.image.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView that shows its picture fitted to the centre and lets the user zoom it: a double tap
 * zooms in to MID_SCALE and back out, a pinch zooms between MIN_SCALE and MAX_SCALE, and a zoomed
 * picture can be dragged. The picture is drawn through the image matrix (ScaleType.MATRIX).
 */
public class PhotoView extends ImageView {
    /**
     * Scales are relative to the fitted picture, because getScale() reads only suppMatrix: 1 is
     * the fit, 3 is three times it.
     */
    private static final float MIN_SCALE = 1f, MID_SCALE = 2f, MAX_SCALE = 3f;
    private static final long ZOOM_DURATION = 200;

    private Matrix baseMatrix;//fit-center
    private final Matrix suppMatrix = new Matrix();//user zoom and drag
    private final Matrix drawMatrix = new Matrix();
    private final RectF displayRect = new RectF();
    private final float[] values = new float[9];
    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleDetector;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        baseMatrix = new Matrix();
        super.setScaleType(ScaleType.MATRIX);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // A double tap toggles. Below 2 it zooms to 2; at 2 or more, including a pinch up
                // to 3, it goes back to 1.
                float target = getScale() < MID_SCALE ? MID_SCALE : MIN_SCALE;
                // The focus is in content coordinates, since the image matrix works inside the
                // padding.
                postOnAnimationCompat(new AnimatedZoom(getScale(), target, e.getX() - getPaddingLeft(), e.getY() - getPaddingTop()));
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Only a zoomed picture moves on drag. During a pinch, only the scale detector
                // moves it.
                if (getScale() > MIN_SCALE && !scaleDetector.isInProgress()) {
                    suppMatrix.postTranslate(-distanceX, -distanceY);
                    applyMatrix();
                }
                return true;
            }
        });
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                // Keeps the pager from taking a two-finger gesture as a page swipe.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            }

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scale = getScale();
                // The new scale is clamped and then turned into a relative factor. Example: at
                // scale 2.5 a gesture factor of 1.5 would give 3.75, which is clamped to 3, so the
                // factor is 1.2.
                float factor = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale * detector.getScaleFactor())) / scale;
                suppMatrix.postScale(factor, factor, detector.getFocusX() - getPaddingLeft(),
                        detector.getFocusY() - getPaddingTop());
                applyMatrix();
                return true;
            }
        });
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // The ImageView constructor may call this before baseMatrix exists.
        if (baseMatrix != null) {
            updateBaseMatrix();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateBaseMatrix();
    }

    /**
     * The current zoom relative to the fitted picture (1 when not zoomed).
     */
    public float getScale() {
        suppMatrix.getValues(values);
        // suppMatrix only ever gets a reset, translations and equal x/y scaling, so MSCALE_X is
        // the whole zoom.
        return values[Matrix.MSCALE_X];
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Both detectors see every event. Returning true keeps the rest of the gesture coming to
        // this view.
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        return true;
    }

    /**
     * Lets the ViewPager see that a zoomed picture can still be dragged, so it pages only once
     * the picture's edge is reached.
     */
    @Override
    public boolean canScrollHorizontally(int direction) {
        RectF rect = getDisplayRect();
        if (rect == null || getScale() <= MIN_SCALE) {
            return false;
        }
        // The half-pixel margin keeps float rounding after the edge clamp from reporting a
        // scrollable edge.
        return direction < 0 ? rect.left < -0.5f : rect.right > getContentWidth() + 0.5f;
    }

    private int getContentWidth() {
        return getWidth() - getPaddingLeft() - getPaddingRight();
    }

    private int getContentHeight() {
        return getHeight() - getPaddingTop() - getPaddingBottom();
    }

    private void updateBaseMatrix() {
        Drawable d = getDrawable();
        baseMatrix.reset();
        // A new picture or view size always drops the user's zoom and drag.
        suppMatrix.reset();
        int vw = getContentWidth(), vh = getContentHeight();
        // With no drawable, or a zero view or intrinsic size, the base stays identity.
        if (d != null && vw > 0 && vh > 0 && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
            baseMatrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
                    new RectF(0, 0, vw, vh), Matrix.ScaleToFit.CENTER);
        }
        applyMatrix();
    }

    private RectF getDisplayRect() {
        Drawable d = getDrawable();
        if (d == null) {
            return null;
        }
        // The returned rect is a reused field and changes on the next call, so callers must not
        // keep it.
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(suppMatrix);
        displayRect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        drawMatrix.mapRect(displayRect);
        return displayRect;
    }

    /**
     * Keeps the picture centred where it is smaller than the view and the view covered where it
     * is larger, then draws it with base * supp.
     */
    private void applyMatrix() {
        RectF r = getDisplayRect();
        if (r != null) {
            // The edge correction is folded into suppMatrix, so the next gesture starts from the
            // corrected position.
            suppMatrix.postTranslate(offset(r.left, r.right, getContentWidth()), offset(r.top, r.bottom, getContentHeight()));
        }
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(suppMatrix);
        setImageMatrix(drawMatrix);
    }

    private static float offset(float start, float end, int size) {
        if (end - start <= size) {
            // This centres the picture. Example: view 100, picture from 10 to 70 (width 60): (100
            // - 60) / 2 - 10 = 10, so it moves to 20..80.
            return (size - (end - start)) / 2 - start;
        }
        // A gap at the start is pulled back, a gap at the end is pushed out, and a picture already
        // covering the view is left alone.
        return start > 0 ? -start : end < size ? size - end : 0;
    }

    private void postOnAnimationCompat(Runnable runnable) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            SDK16.postOnAnimation(this, runnable);
        } else {
            post(runnable);
        }
    }

    /**
     * Steps the zoom from one scale to another around a focus point, one frame at a time.
     */
    private class AnimatedZoom implements Runnable {
        private final float from, to, focusX, focusY;
        /**
         * The clock starts when the zoom is created, so the first frame may already be past t = 0.
         */
        private final long start = System.currentTimeMillis();

        AnimatedZoom(float from, float to, float focusX, float focusY) {
            this.from = from;
            this.to = to;
            this.focusX = focusX;
            this.focusY = focusY;
        }

        @Override
        public void run() {
            float t = Math.min(1f, (System.currentTimeMillis() - start) / (float) ZOOM_DURATION);
            // This is smoothstep easing: 0 stays 0, 0.5 stays 0.5, 1 stays 1, and it is slower
            // near both ends.
            t = t * t * (3 - 2 * t);
            // The factor is relative to the current scale. The scale after this frame is from +
            // (to - from) * t whatever earlier frames did, and exactly to at t = 1.
            float factor = (from + (to - from) * t) / getScale();
            suppMatrix.postScale(factor, factor, focusX, focusY);
            applyMatrix();
            // The last frame is the one where t reaches 1. After that nothing is reposted.
            if (t < 1f) {
                postOnAnimationCompat(this);
            }
        }
    }
}
