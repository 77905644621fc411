package com.welledex.android.slider.library.Transformers;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.nineoldandroids.view.ViewHelper;

/**
 * Base of the slider's page transformers. Before onTransform, each page is reset: no rotation,
 * scale 1, no vertical translation, alpha 0 outside (-1, 1) and 1 inside, and translationX
 * -width*position, which holds the page in place so the subclass places it itself, unless
 * isPagingEnabled() says the page scrolls normally (translationX 0).
 */
public abstract class BaseTransformer implements ViewPager.PageTransformer {

    protected abstract void onTransform(View view, float position);

    @Override
    public void transformPage(View view, float position) {
        // Resetting first clears values a previous transformer or frame left behind before the
        // subclass sets its own.
        onPreTransform(view, position);
        onTransform(view, position);
    }

    /**
     * Whether pages fully off screen are made transparent before onTransform.
     */
    protected boolean hideOffscreenPages() {
        return true;
    }

    /**
     * Whether the page scrolls as in a plain pager; false means the subclass places it.
     */
    protected boolean isPagingEnabled() {
        return false;
    }

    protected void onPreTransform(View view, float position) {
        ViewHelper.setRotationX(view, 0);
        ViewHelper.setRotationY(view, 0);
        ViewHelper.setRotation(view, 0);
        ViewHelper.setScaleX(view, 1);
        ViewHelper.setScaleY(view, 1);
        ViewHelper.setTranslationY(view, 0);
        // This cancels the pager's own scroll. Width 480 at position 0.5 gives -240, so the page
        // stays where it was.
        ViewHelper.setTranslationX(view, isPagingEnabled() ? 0f : -view.getWidth() * position);
        // Pages at exactly -1 or 1 are hidden too.
        ViewHelper.setAlpha(view, hideOffscreenPages() && (position <= -1f || position >= 1f) ? 0f : 1f);
    }
}
