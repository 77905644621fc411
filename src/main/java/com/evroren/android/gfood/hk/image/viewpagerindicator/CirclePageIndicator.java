/*
 * Draws a row of page dots for a HackyViewPager. setViewPager registers this view as the pager's
 * page-change listener, and onPageSelected or setCurrentItem records the selected page and redraws
 * so its circle is filled. Every page-change callback is passed on to the listener given to
 * setOnPageChangeListener, so callers that need page events should register there, because
 * setViewPager replaces whatever listener the pager had. The circle count is read from the pager's
 * adapter on each measure and draw, so notifyDataSetChanged must follow a change in the adapter's
 * count.
 */
package com.evroren.android.gfood.hk.image.viewpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * One circle per page of the bound pager; the current page's circle is filled, the others are
 * outlined.
 */
public class CirclePageIndicator extends View implements PageIndicator {
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The circle radius is 3dp; at density 2 that is 6px.
     */
    private final float radius;
    private HackyViewPager viewPager;
    private ViewPager.OnPageChangeListener listener;
    private int currentPage;

    public CirclePageIndicator(Context context) {
        this(context, null);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        radius = 3 * density;
        fillPaint.setColor(Color.WHITE);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(density);
        strokePaint.setColor(Color.WHITE);
    }

    /**
     * Returns 0 when no pager is bound or it has no adapter; onMeasure then asks only for padding
     * plus stroke, and onDraw draws nothing.
     */
    private int getCount() {
        return viewPager == null || viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Wrapped size: circles spaced two diameters apart, plus padding and the stroke.
        int count = getCount();
        // Each circle is 2r wide and the gaps are 2r, so centres sit 4r apart, the same as step in
        // onDraw; with 5 pages, r 6 and stroke 2 this gives 5*12 + 4*12 + 2 = 110 plus padding.
        int w = (int) Math.ceil(count * 2 * radius + Math.max(0, count - 1) * 2 * radius + strokePaint.getStrokeWidth())
                + getPaddingLeft() + getPaddingRight();
        // One diameter plus the stroke width, so the outlined circles are not clipped; with r 6
        // and stroke 2 this is 14 plus padding.
        int h = (int) Math.ceil(2 * radius + strokePaint.getStrokeWidth()) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getCount();
        if (count == 0) {
            return;
        }
        float step = 4 * radius;
        // left is the centre of the first circle, with the whole row centred in the content area;
        // with content width 110, 5 pages and step 24 it is (110 - 96) / 2 = 7, which is radius
        // plus half the stroke.
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - (count - 1) * step) / 2f;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(left + i * step, cy, radius, i == currentPage ? fillPaint : strokePaint);
        }
    }

    @Override
    public void setViewPager(HackyViewPager view) {
        // Binding the same pager again returns here, so the listener is not re-set and currentPage
        // is not reset.
        if (viewPager == view) {
            return;
        }
        if (viewPager != null) {
            // Detaches from the previous pager so its page changes no longer reach this indicator.
            viewPager.setOnPageChangeListener(null);
        }
        viewPager = view;
        viewPager.setOnPageChangeListener(this);
        currentPage = view.getCurrentItem();
        // The new pager's adapter may have a different count, so the width is measured again.
        requestLayout();
        invalidate();
    }

    @Override
    public void setViewPager(HackyViewPager view, int initialPosition) {
        setViewPager(view);
        setCurrentItem(initialPosition);
    }

    @Override
    public void setCurrentItem(int item) {
        viewPager.setCurrentItem(item);
        // currentPage is set here as well as in onPageSelected, so the filled circle follows this
        // call directly.
        currentPage = item;
        invalidate();
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void notifyDataSetChanged() {
        // getCount is read fresh on each measure and draw, so a relayout and redraw are enough to
        // show a new page count.
        requestLayout();
        invalidate();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (listener != null) {
            listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Records the page and redraws before forwarding, so the dots are updated whether or not a
        // listener is set.
        currentPage = position;
        invalidate();
        if (listener != null) {
            listener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (listener != null) {
            listener.onPageScrollStateChanged(state);
        }
    }
}
