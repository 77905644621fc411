/*
 * Fades a slider page by its offset: pages more than one page away get alpha 0.6, and pages within
 * one page fade linearly, fully opaque at the center.
 */
package com.welledex.android.slider.library.Transformers;

import android.view.View;

import com.nineoldandroids.view.ViewHelper;

public class FadeTransformer extends BaseTransformer {
	@Override
	protected void onTransform(View view, float position) {
        if (position < -1 || position > 1) {
            ViewHelper.setAlpha(view, 0.6f);
        } else if (position <= 0 || position <= 1) {
            // Position -0.25 gives alpha 0.75; position 0.4 gives 0.6.
            final float alpha = position <= 0 ? position + 1 : 1 - position;
            ViewHelper.setAlpha(view, alpha);
        } else if (position == 0) {
            ViewHelper.setAlpha(view, 1);
        }
    }
}
