// Stand-in for the SlidingMenu library's com.ttx.android.left.slidingmenu.lib.SlidingMenu
// (not available from any registry here): only the members the app uses.
package com.ttx.android.left.slidingmenu.lib;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Holds the screen's content above a menu behind it. Opening slides the content right by
 * (width - behind offset), uncovering the menu.
 */
public class SlidingMenu extends FrameLayout {
    /** A drag opens the menu only when it starts in the left margin. */
    public static final int TOUCHMODE_MARGIN = 0;
    /** A drag anywhere on the content opens the menu. */
    public static final int TOUCHMODE_FULLSCREEN = 1;

    private final FrameLayout mBehind;
    private final FrameLayout mAbove;
    private final int mTouchSlop;
    private final int mMargin;
    private int mTouchMode = TOUCHMODE_MARGIN;
    private int mBehindOffset;
    private int mShadowWidth;
    private Drawable mShadow;
    private float mFadeDegree;
    private boolean mOpen;
    private ValueAnimator mAnim;

    // drag state
    private float mDownX, mDownY;
    private boolean mCanDrag, mDragging;

    public SlidingMenu(Context context) {
        super(context);
        mBehind = new FrameLayout(context);
        mAbove = new FrameLayout(context);
        mBehind.setVisibility(View.INVISIBLE);
        addView(mBehind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(mAbove, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mMargin = (int) (48 * getResources().getDisplayMetrics().density);
    }

    /** Replaces the menu with the given layout. */
    public void setMenu(int layoutRes) {
        mBehind.removeAllViews();
        inflate(getContext(), layoutRes, mBehind);
    }

    /** Replaces the content with the given layout. */
    public void setContent(int layoutRes) {
        mAbove.removeAllViews();
        inflate(getContext(), layoutRes, mAbove);
    }

    /** Replaces the content with the given view. */
    public void setContent(View view, ViewGroup.LayoutParams params) {
        mAbove.removeAllViews();
        mAbove.addView(view, params);
    }

    public void setTouchModeAbove(int mode) {
        mTouchMode = mode;
    }

    /** How much of the content stays visible when the menu is open. */
    public void setBehindOffsetRes(int resId) {
        mBehindOffset = getResources().getDimensionPixelSize(resId);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        lp.rightMargin = mBehindOffset;
        mBehind.setLayoutParams(lp);
        if (mOpen) setOffset(maxOffset());
    }

    public void setShadowWidthRes(int resId) {
        mShadowWidth = getResources().getDimensionPixelSize(resId);
        invalidate();
    }

    /** Drawn along the content's left edge. */
    @SuppressWarnings("deprecation")
    public void setShadowDrawable(int resId) {
        mShadow = getResources().getDrawable(resId);
        invalidate();
    }

    /** The menu is dimmed by this fraction (0..1) when closed, clearing as it opens. */
    public void setFadeDegree(float degree) {
        mFadeDegree = degree;
        invalidate();
    }

    public boolean isMenuShowing() {
        return mOpen;
    }

    public void showMenu(boolean animate) {
        mOpen = true;
        slideTo(maxOffset(), animate);
    }

    public void showContent(boolean animate) {
        mOpen = false;
        slideTo(0, animate);
    }

    public void toggle() {
        if (mOpen) showContent(true); else showMenu(true);
    }

    private int maxOffset() {
        return Math.max(0, getWidth() - mBehindOffset);
    }

    private void slideTo(float x, boolean animate) {
        if (mAnim != null) mAnim.cancel();
        if (!animate || getWidth() == 0) {
            setOffset(x);
            return;
        }
        // Every slide takes 250 ms here, whereas the SlidingMenu library times it by distance and
        // fling speed.
        mAnim = ValueAnimator.ofFloat(mAbove.getTranslationX(), x).setDuration(250);
        mAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator a) {
                setOffset((Float) a.getAnimatedValue());
            }
        });
        mAnim.start();
    }

    private void setOffset(float x) {
        mAbove.setTranslationX(x);
        mBehind.setVisibility(x > 0 ? View.VISIBLE : View.INVISIBLE);
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        setOffset(mOpen ? maxOffset() : 0);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        int left = (int) mAbove.getX();
        if (left <= 0) return;
        int max = maxOffset();
        if (mFadeDegree > 0 && max > 0) {
            int alpha = (int) (255 * mFadeDegree * (1 - Math.min(1f, left / (float) max)));
            canvas.save();
            canvas.clipRect(0, 0, left, getHeight());
            canvas.drawColor(Color.argb(alpha, 0, 0, 0));
            canvas.restore();
        }
        if (mShadow != null && mShadowWidth > 0) {
            mShadow.setBounds(left - mShadowWidth, 0, left, getHeight());
            mShadow.draw(canvas);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mDragging = false;
                if (mOpen) {
                    // While open, touches on the content are taken over: a tap or a drag to the
                    // left closes the menu.
                    mCanDrag = mDownX >= mAbove.getX();
                    return mCanDrag;
                }
                mCanDrag = mTouchMode == TOUCHMODE_FULLSCREEN || mDownX <= mMargin;
                return false;
            case MotionEvent.ACTION_MOVE:
                return startDrag(ev);
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Down position and mCanDrag were set in onInterceptTouchEvent.
                return mCanDrag;
            case MotionEvent.ACTION_MOVE:
                if (mDragging || startDrag(ev)) {
                    float base = mOpen ? maxOffset() : 0;
                    setOffset(Math.max(0, Math.min(maxOffset(), base + ev.getX() - mDownX)));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                float dx = ev.getX() - mDownX;
                // Only the distance decides here, whereas in the SlidingMenu library a fast fling
                // also settles the menu.
                if (mDragging) {
                    // Past a third of the way the drag wins, otherwise the menu springs back.
                    float threshold = maxOffset() / 3f;
                    if (mOpen) {
                        if (dx < -threshold) showContent(true); else showMenu(true);
                    } else {
                        if (dx > threshold) showMenu(true); else showContent(true);
                    }
                } else if (mOpen && mCanDrag && Math.abs(dx) <= mTouchSlop) {
                    showContent(true);
                }
                mDragging = false;
                mCanDrag = false;
                return true;
            default:
                return true;
        }
    }

    /** Starts a drag once the finger moved horizontally past the slop in the opening/closing direction. */
    private boolean startDrag(MotionEvent ev) {
        if (!mCanDrag || mDragging) return mDragging;
        float dx = ev.getX() - mDownX;
        float dy = ev.getY() - mDownY;
        if (Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy) && (mOpen ? dx < 0 : dx > 0)) {
            mDragging = true;
            if (mAnim != null) mAnim.cancel();
            mBehind.setVisibility(View.VISIBLE);
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return mDragging;
    }
}
