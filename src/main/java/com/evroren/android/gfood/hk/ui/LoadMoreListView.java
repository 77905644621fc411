package com.evroren.android.gfood.hk.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * ListView that asks for more rows when the user scrolls to its last row. A "loading" footer sits
 * after the rows (so row positions still count from 0) and shows while a load is running.
 */
public class LoadMoreListView extends ListView implements AbsListView.OnScrollListener {

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    private final View footerContent;
    private OnLoadMoreListener onLoadMoreListener;
    private boolean loading;
    /**
     * Starting idle keeps the onScroll calls made during layout from starting a load.
     */
    private int scrollState = SCROLL_STATE_IDLE;

    public LoadMoreListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int pad = (int) (10 * getResources().getDisplayMetrics().density);
        LinearLayout content = new LinearLayout(context);
        content.setGravity(Gravity.CENTER);
        content.setPadding(pad, pad, pad, pad);
        content.addView(new ProgressBar(context, null, android.R.attr.progressBarStyleSmall));
        TextView tv = new TextView(context);
        tv.setText("載入中...");
        tv.setPadding(pad, 0, 0, 0);
        content.addView(tv);
        content.setVisibility(View.GONE);
        // the wrapper keeps the footer row at height 0 while its content is gone
        FrameLayout footer = new FrameLayout(context);
        footer.addView(content, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        footerContent = content;
        // The footer row can't be selected and carries no data.
        addFooterView(footer, null, false);
        // This view takes its own scroll listener. A later setOnScrollListener call replaces it,
        // and loads then stop.
        super.setOnScrollListener(this);
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    /** Hides the footer and lets the next load start. */
    public void onLoadMoreComplete() {
        // Call this after every load, success or failure. Until then loading stays true and no
        // further load starts.
        loading = false;
        footerContent.setVisibility(View.GONE);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        this.scrollState = scrollState;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // rows leaves out the footer. Example: 21 items with 1 footer gives 20 rows.
        int rows = totalItemCount - getFooterViewsCount();
        // only a user scroll that brings the last row into view starts a load
        if (onLoadMoreListener == null || loading || rows <= 0 || scrollState == SCROLL_STATE_IDLE
                || firstVisibleItem + visibleItemCount < rows) {
            return;
        }
        // loading is set before the callback, so the onScroll calls that keep coming during the
        // load don't start another.
        loading = true;
        footerContent.setVisibility(View.VISIBLE);
        onLoadMoreListener.onLoadMore();
    }
}
