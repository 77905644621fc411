package com.evroren.android.gfood.hk.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * Sectioned ListView (with a SosUniversalAdapter) whose pinned header shows the section of the
 * first visible row at the top; the next section's first row pushes it up.
 */
public class SosUniversalListView extends ListView {
    private View header;
    private boolean headerVisible;
    private int headerY;

    public SosUniversalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The list sets its own scroll listener. A later setOnScrollListener call replaces it, and
        // the header then stops following the scroll.
        super.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                configureHeaderView(firstVisibleItem);
            }
        });
    }

    /** Sets the view that stays at the top while scrolling. */
    public void setPinnedHeaderView(View view) {
        header = view;
        // the header covers the top of the list, so no fading edge there
        setFadingEdgeLength(0);
        requestLayout();
    }

    private void configureHeaderView(int position) {
        ListAdapter a = getAdapter();
        // The header is hidden unless every check below passes. The list is redrawn either way.
        headerVisible = false;
        invalidate();
        if (header == null || !(a instanceof SosUniversalAdapter) || position < 0 || position >= a.getCount()) {
            return;
        }
        SosUniversalAdapter adapter = (SosUniversalAdapter) a;
        int alpha = 255;
        headerY = 0;
        // the last row of a section pushes the header up by the part of it that is scrolled out
        int next = adapter.getPositionForSection(adapter.getSectionForPosition(position) + 1);
        View first = getChildAt(0);
        int h = header.getMeasuredHeight();
        // The header is pushed only when the first visible row ends its section and its bottom is
        // above the header's bottom.
        if (position == next - 1 && first != null && first.getBottom() < h) {
            headerY = first.getBottom() - h;
            // Example: h 40 and bottom 30 give headerY -10 and alpha 255 * 30 / 40 = 191.
            alpha = 255 * (h + headerY) / h;
        }
        adapter.configurePinnedHeader(header, position, alpha);
        headerVisible = true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The header is not a child of the list, so it has to be measured and laid out here.
        if (header != null) measureChild(header, widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (header != null) {
            // It is laid out at the top-left. headerY shifts it only at draw time.
            header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());
            configureHeaderView(getFirstVisiblePosition());
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The header is drawn after the rows so it covers them.
        super.dispatchDraw(canvas);
        if (headerVisible) {
            canvas.save();
            canvas.translate(0, headerY);
            header.draw(canvas);
            canvas.restore();
        }
    }
}
