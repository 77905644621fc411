package com.welledex.android.slider.library.Transformers;

import android.view.View;

import com.nineoldandroids.view.ViewHelper;

public class AccordionTransformer extends BaseTransformer {
	@Override
	protected void onTransform(View view, float position) {
		// Each page is squeezed in X towards its outer edge: the left page about its left edge,
		// the right page about its right edge. For example, position 0.25 gives scaleX 0.75.
		ViewHelper.setPivotX(view, position < 0 ? 0 : view.getWidth());
		// Position 0 gives scaleX 1, and -1 or 1 gives 0. The base's translationX keeps the page
		// from moving while it shrinks.
		ViewHelper.setScaleX(view, position < 0 ? 1f + position : 1f - position);
	}
}
