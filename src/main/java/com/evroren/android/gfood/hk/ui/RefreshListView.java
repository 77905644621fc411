/*
 * Pull-to-refresh list that moves its header only through the header's top padding and a
 * four-value state. onTouchEvent turns vertical finger travel into a padding and a state, setState
 * applies the padding, spinner and text, and releasing in RELEASE switches to REFRESHING and calls
 * onRefresh. While REFRESHING, moves are ignored and the header stays fully shown until
 * onRefreshComplete is called. Every touch event is still passed on to ListView, so normal
 * scrolling keeps working.
 */
package com.evroren.android.gfood.hk.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Pull-to-refresh ListView. Its header row is always position 0 and hidden (top padding
 * -height) until the user pulls the list down from its top; pulled past the header's height and
 * released it calls OnRefreshListener.onRefresh() and stays open until onRefreshComplete().
 */
public class RefreshListView extends ListView {

    public interface OnRefreshListener {
        void onRefresh();
    }

    /**
     * DONE is hidden and idle, PULL is partly pulled down, RELEASE is pulled past the header's
     * height, and REFRESHING waits for onRefreshComplete.
     */
    private static final int DONE = 0, PULL = 1, RELEASE = 2, REFRESHING = 3;
    /** finger distance per pixel of header movement */
    private static final int RATIO = 2;

    private final LinearLayout header;
    private final ProgressBar progress;
    private final TextView tip;
    private final int headHeight;
    private OnRefreshListener onRefreshListener;
    private int state = DONE;
    private boolean recording;
    private float startY;

    public RefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int pad = (int) (10 * getResources().getDisplayMetrics().density);
        header = new LinearLayout(context);
        header.setGravity(Gravity.CENTER);
        progress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        progress.setVisibility(View.GONE);
        header.addView(progress);
        tip = new TextView(context);
        tip.setGravity(Gravity.CENTER);
        tip.setMinHeight(5 * pad);
        tip.setPadding(pad, 0, pad, 0);
        tip.setText("下拉刷新");
        header.addView(tip);
        // Measuring with unspecified specs gives the header's natural height before any layout; a
        // top padding of minus that height then hides it.
        header.measure(0, 0);
        headHeight = header.getMeasuredHeight();
        header.setPadding(0, -headHeight, 0, 0);
        addHeaderView(header, null, false);
    }

    public void setonRefreshListener(OnRefreshListener onRefreshListener) {
        this.onRefreshListener = onRefreshListener;
    }

    /** Ends the refresh: hides the header again. */
    public void onRefreshComplete() {
        setState(DONE, -headHeight);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        float y = ev.getY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A pull is tracked only when the gesture starts with the header row, position 0,
                // on screen.
                recording = getFirstVisiblePosition() == 0;
                startY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                if (state == REFRESHING) break;
                // While idle, scrolling away from the top stops tracking; once a pull is under
                // way, setSelection(0) below keeps position 0 in view.
                if (state == DONE && getFirstVisiblePosition() != 0) {
                    recording = false;
                } else if (!recording) {
                    // the list came back to its top during this gesture
                    recording = true;
                    startY = y;
                }
                if (recording) {
                    // The cast applies before the integer division; a 300px pull with RATIO 2
                    // gives 150, which with a 100px header is RELEASE with padding 50, while 60
                    // gives PULL with padding -40 and an upward move gives DONE with the header
                    // hidden.
                    int offset = (int) (y - startY) / RATIO;
                    setState(offset >= headHeight ? RELEASE : offset > 0 ? PULL : DONE,
                            Math.max(offset, 0) - headHeight);
                    // Holding the list at its top makes the pull move the header instead of
                    // scrolling rows.
                    if (state != DONE) setSelection(0);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                recording = false;
                // Only a real ACTION_UP starts a refresh; a cancel in RELEASE or PULL collapses
                // the header instead.
                if (state == RELEASE && ev.getActionMasked() == MotionEvent.ACTION_UP) {
                    // Padding 0 shows the header at exactly its own height while refreshing.
                    setState(REFRESHING, 0);
                    if (onRefreshListener != null) onRefreshListener.onRefresh();
                } else if (state != REFRESHING) {
                    setState(DONE, -headHeight);
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    private void setState(int state, int topPadding) {
        // Returns early when neither state nor padding changes, which is the common case across
        // many move events.
        if (state == this.state && topPadding == header.getPaddingTop()) return;
        this.state = state;
        header.setPadding(0, topPadding, 0, 0);
        progress.setVisibility(state == REFRESHING ? View.VISIBLE : View.GONE);
        tip.setText(state == REFRESHING ? "正在刷新..." : state == RELEASE ? "鬆開刷新" : "下拉刷新");
    }
}
