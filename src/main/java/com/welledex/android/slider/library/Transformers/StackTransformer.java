/*
 * Shifts pages at positive offsets left by offset times width, for example -200 for 0.5 on a
 * 400-pixel page; pages at negative offsets are not shifted.
 */
package com.welledex.android.slider.library.Transformers;

import android.view.View;

import com.nineoldandroids.view.ViewHelper;

public class StackTransformer extends BaseTransformer {
	@Override
	protected void onTransform(View view, float position) {
		ViewHelper.setTranslationX(view, position < 0 ? 0f : -view.getWidth()
				* position);
	}
}
