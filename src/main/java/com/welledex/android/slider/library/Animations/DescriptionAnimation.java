package com.welledex.android.slider.library.Animations;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.nineoldandroids.animation.ObjectAnimator;
import com.welledex.android.slider.library.SliderTypes.TextSliderView;

/**
 * Hides the description of the slide that leaves and slides the entering slide's description up
 * into view once that slide is in the centre. Slides without a description view, or with an empty
 * one, are left alone.
 */
public class DescriptionAnimation implements BaseAnimationInterface {

    private static TextView description(View item) {
        // findViewWithTag checks item itself and all its descendants. A slide without the tag
        // gives null.
        return item == null ? null : (TextView) item.findViewWithTag(TextSliderView.DESCRIPTION_TAG);
    }

    private static void hide(View item) {
        TextView d = description(item);
        if (d != null) {
            // INVISIBLE, not GONE, keeps the view laid out so its height is still known for the
            // slide-up.
            d.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onPrepareCurrentItemLeaveScreen(View currentItem) {
        hide(currentItem);
    }

    @Override
    public void onPrepareNextItemShowInScreen(View nextItem) {
        hide(nextItem);
    }

    /**
     * Nothing to do here, because the leaving slide's description was already hidden when the
     * change began.
     */
    @Override
    public void onCurrentItemDisappear(View currentItem) {
    }

    @Override
    public void onNextItemAppear(View nextItem) {
        TextView d = description(nextItem);
        if (d != null && !TextUtils.isEmpty(d.getText())) {
            d.setVisibility(View.VISIBLE);
            // The view starts one own height below its resting place and rises to 0 in 400 ms. A
            // view that has not been measured has height 0 and simply appears.
            ObjectAnimator.ofFloat(d, "translationY", d.getHeight(), 0).setDuration(400).start();
        }
    }
}
