package com.welledex.android.slider.library.Transformers;

import android.view.View;

import com.nineoldandroids.view.ViewHelper;

public class TabletTransformer extends BaseTransformer {
	private static final float MAX_ROTATION = 30f;

	@Override
	protected void onTransform(View view, float position) {
		// The page turns about its vertical centre line, up to 30 degrees at position -1 or 1.
		// Turning narrows it by width/2*(1-cos), so it is shifted by that much towards the centre
		// page to keep the two touching. TranslationX replaces the base's hold-in-place value.
		final float rotation = -MAX_ROTATION * position;
		// For example, width 480 at position 0.5 gives rotation -15 degrees, cos about 0.966, and
		// a shrink of about 8 px.
		final float shrink = view.getWidth() * 0.5f * (1f - (float) Math.cos(Math.toRadians(rotation)));
		ViewHelper.setTranslationX(view, position < 0 ? shrink : -shrink);
		ViewHelper.setPivotX(view, view.getWidth() * 0.5f);
		ViewHelper.setPivotY(view, view.getHeight() * 0.5f);
		ViewHelper.setRotationY(view, rotation);
	}
}
