/*
 * Tilts each page about its top-center point by -15 degrees per page of offset, clearing any
 * horizontal translation.
 */
package com.welledex.android.slider.library.Transformers;

import android.view.View;

import com.nineoldandroids.view.ViewHelper;

public class RotateUpTransformer extends BaseTransformer {
	private static final float ROT_MOD = -15f;

	@Override
	protected void onTransform(View view, float position) {
		final float width = view.getWidth();
		// Position 1 gives -15 degrees; position -0.5 gives 7.5 degrees.
		final float rotation = ROT_MOD * position;
		ViewHelper.setPivotX(view, width * 0.5f);
		ViewHelper.setPivotY(view, 0);
		ViewHelper.setTranslationX(view, 0);
		ViewHelper.setRotation(view, rotation);
	}

	@Override
	protected boolean isPagingEnabled() {
		return true;
	}
}
