/*
 * Shows slides in a ViewPager with a circle indicator laid over its bottom centre and, while
 * attached to a window, advances the pager on a repeating timer. The adapter builds each page from
 * its slider's getView and records live page views by position. Page change callbacks and the
 * timer drive prepareChange, when a page starts to leave, and finishChange, when the pager is idle
 * again. Together these call the optional animation's four hooks in order for the leaving and
 * entering pages. mShownPosition and mNextPosition carry the state of one change between those two
 * calls.
 */
package com.welledex.android.slider.library;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.evroren.android.gfood.hk.image.viewpagerindicator.CirclePageIndicator;
import com.evroren.android.gfood.hk.image.viewpagerindicator.HackyViewPager;
import com.welledex.android.slider.library.Animations.BaseAnimationInterface;
import com.welledex.android.slider.library.SliderTypes.BaseSliderView;
import com.welledex.android.slider.library.Transformers.AccordionTransformer;
import com.welledex.android.slider.library.Transformers.BaseTransformer;
import com.welledex.android.slider.library.Transformers.FadeTransformer;
import com.welledex.android.slider.library.Transformers.FlipHorizontalTransformer;
import com.welledex.android.slider.library.Transformers.RotateUpTransformer;
import com.welledex.android.slider.library.Transformers.StackTransformer;
import com.welledex.android.slider.library.Transformers.TabletTransformer;
import com.welledex.android.slider.library.Transformers.ZoomInTransformer;

import java.util.ArrayList;

/**
 * A pager of slides with a page indicator over it. While on screen it moves to the next slide
 * duration ms (setDuration, 4000 by default), wrapping round after the last.
 */
public class SliderLayout extends RelativeLayout {

    public enum Transformer {
        Accordion, Tablet, Fade, FlipHorizontal, RotateUp, Stack, ZoomIn
    }

    public enum PresetIndicators {
        Center_Bottom
    }

    private final HackyViewPager mViewPager;
    private final CirclePageIndicator mIndicator;
    private final ArrayList<BaseSliderView> mSliders = new ArrayList<BaseSliderView>();
    /** Page views alive in the pager, by position, for the animation hooks. */
    private final SparseArray<View> mPages = new SparseArray<View>();
    private BaseAnimationInterface mCustomAnimation;
    private long mDuration = 4000;
    private boolean mCycling;
    /** The page in the centre when the pager was last idle, and the one entering from it. */
    private int mShownPosition;
    /**
     * -1 means no change is in progress; prepareChange sets it and finishChange clears it.
     */
    private int mNextPosition = -1;
    /**
     * Lets onPageSelected tell a jump without scrolling apart from a selection made during a
     * scroll.
     */
    private int mScrollState = ViewPager.SCROLL_STATE_IDLE;

    private final PagerAdapter mAdapter = new PagerAdapter() {
        @Override
        public int getCount() {
            return mSliders.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each instantiate asks the slider for a view; TextSliderView builds a new one on
            // every call.
            View v = mSliders.get(position).getView();
            container.addView(v);
            mPages.put(position, v);
            return v;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
            // Removes the entry only if it still holds this view, so the entry is kept when a
            // newer view for the same position was put there first.
            if (mPages.get(position) == object) {
                mPages.remove(position);
            }
        }
    };

    private final Runnable mCycleTask = new Runnable() {
        @Override
        public void run() {
            int count = mAdapter.getCount();
            if (count > 1) {
                // Wraps round: with 3 slides and item 2 shown, next is 0.
                int next = (mViewPager.getCurrentItem() + 1) % count;
                // The hooks must run before setCurrentItem starts the scroll. Setting
                // mNextPosition here also stops onPageScrolled from starting a second change.
                prepareChange(next);
                mViewPager.setCurrentItem(next, true);
            }
            // Reposts even with 0 or 1 slide, so cycling starts by itself once more slides are
            // added.
            postDelayed(this, mDuration);
        }
    };

    public SliderLayout(Context context) {
        this(context, null);
    }

    public SliderLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mViewPager = new HackyViewPager(context);
        mViewPager.setAdapter(mAdapter);
        addView(mViewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mIndicator = new CirclePageIndicator(context);
        addView(mIndicator);
        // Must come after addView, because it replaces the indicator's layout params.
        setPresetIndicator(PresetIndicators.Center_Bottom);
        mIndicator.setViewPager(mViewPager);
        // Page change events are taken through the indicator's listener, after the indicator has
        // been bound to the pager.
        mIndicator.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // A drag: the entering page is the one right of the shown page, or left of it.
                if (mNextPosition < 0 && positionOffset > 0) {
                    // Only the first scroll callback of a change counts. With page 2 shown, a drag
                    // left-to-right reports position 1 and the next page is 1; the other way it
                    // reports position 2 and the next page is 3.
                    prepareChange(position == mShownPosition ? position + 1 : position);
                }
            }

            @Override
            public void onPageSelected(int position) {
                // Selected while idle: the pager changed page without scrolling (e.g. before it
                // was laid out), so no idle state will follow.
                if (mScrollState == ViewPager.SCROLL_STATE_IDLE) {
                    finishChange();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Tracked so that onPageSelected knows whether an idle state will still follow.
                mScrollState = state;
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    finishChange();
                }
            }
        });
    }

    public void addSlider(BaseSliderView slider) {
        mSliders.add(slider);
        // Both pager and indicator must be told, or the indicator keeps showing the old number of
        // dots.
        mAdapter.notifyDataSetChanged();
        mIndicator.notifyDataSetChanged();
    }

    public void setPresetTransformer(Transformer transformer) {
        BaseTransformer t;
        switch (transformer) {
            case Accordion:
                t = new AccordionTransformer();
                break;
            case Tablet:
                t = new TabletTransformer();
                break;
            case Fade:
                t = new FadeTransformer();
                break;
            case FlipHorizontal:
                t = new FlipHorizontalTransformer();
                break;
            case RotateUp:
                t = new RotateUpTransformer();
                break;
            case Stack:
                t = new StackTransformer();
                break;
            default:
                t = new ZoomInTransformer();
                break;
        }
        // Reverse drawing order puts later pages under earlier ones (the Stack look).
        mViewPager.setPageTransformer(true, t);
    }

    /**
     * Picks the transformer whose Transformer name equals transformerName; other names are
     * ignored.
     */
    public void setPresetTransformer(String transformerName) {
        // Matching is exact and case-sensitive: "Fade" picks Fade, but "fade" or null changes
        // nothing.
        for (Transformer t : Transformer.values()) {
            if (t.name().equals(transformerName)) {
                setPresetTransformer(t);
                return;
            }
        }
    }

    public void setPresetIndicator(PresetIndicators presetIndicator) {
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(ALIGN_PARENT_BOTTOM);
        lp.addRule(CENTER_HORIZONTAL);
        // 8 dp in pixels; at density 2 the bottom margin is 16 px.
        lp.bottomMargin = (int) (8 * getResources().getDisplayMetrics().density);
        mIndicator.setLayoutParams(lp);
    }

    public void setCustomAnimation(BaseAnimationInterface animation) {
        mCustomAnimation = animation;
    }

    /**
     * @param duration ms between automatic slide changes
     */
    public void setDuration(long duration) {
        mDuration = duration;
        // While detached no timer is posted, and the new duration applies once the view is
        // attached again.
        if (mCycling) {
            removeCallbacks(mCycleTask);
            postDelayed(mCycleTask, mDuration);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mCycling = true;
        // Removing first ensures at most one pending cycle task, even if attach happens twice.
        removeCallbacks(mCycleTask);
        postDelayed(mCycleTask, mDuration);
    }

    @Override
    protected void onDetachedFromWindow() {
        mCycling = false;
        // Stops the timer so a detached view does not keep changing pages.
        removeCallbacks(mCycleTask);
        super.onDetachedFromWindow();
    }

    /** The shown page starts to leave and page next starts to enter. */
    private void prepareChange(int next) {
        mNextPosition = next;
        if (mCustomAnimation != null) {
            // mPages.get returns null for a position with no live view; the hooks receive that
            // null.
            mCustomAnimation.onPrepareCurrentItemLeaveScreen(mPages.get(mShownPosition));
            mCustomAnimation.onPrepareNextItemShowInScreen(mPages.get(next));
        }
    }

    /** The pager stopped: the page in the centre appeared, the other one of the change is gone. */
    private void finishChange() {
        int now = mViewPager.getCurrentItem();
        if (mNextPosition >= 0 && mCustomAnimation != null) {
            // The page not in the centre is the one that went. Shown 1 and next 2: landing on 2
            // means 1 is gone and 2 appeared. If the drag snaps back to 1, 2 is gone and 1 appears
            // again.
            int gone = now == mShownPosition ? mNextPosition : mShownPosition;
            mCustomAnimation.onCurrentItemDisappear(mPages.get(gone));
            mCustomAnimation.onNextItemAppear(mPages.get(now));
        }
        // Runs even with no animation set or no change under way, so the next change starts from
        // the page really shown.
        mShownPosition = now;
        mNextPosition = -1;
    }
}
