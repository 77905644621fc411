package com.welledex.android.slider.library.Animations;

import android.view.View;

/**
 * Hooks around one slide change, with one pair for the item leaving the screen and one pair for
 * the item entering.
 */
public interface BaseAnimationInterface {
    /**
     * Called when current item starts to leave screen.
     * @param currentItem
     */
    public void onPrepareCurrentItemLeaveScreen(View currentItem);

    /**
     * Called when next item starts to enter screen.
     * @param nextItem
     */
    public void onPrepareNextItemShowInScreen(View nextItem);

    /**
     * Called when current item is not visible.
     * @param currentItem
     */
    public void onCurrentItemDisappear(View currentItem);

    /**
     * Called when next item is in the center of screen.
     * @param nextItem
     */
    public void onNextItemAppear(View nextItem);
}
