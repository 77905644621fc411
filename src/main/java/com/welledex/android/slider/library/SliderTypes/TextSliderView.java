/*
 * Builds a slide's view: a full-size image with a single-line description bar at the bottom,
 * tagged so animations can find it. The shared base then wires the tap listener and loads the
 * picture into the image.
 */
package com.welledex.android.slider.library.SliderTypes;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * A slide showing its picture with its description in a bar along the bottom (hidden when the
 * description is empty).
 */
public class TextSliderView extends BaseSliderView {
    /**
     * Tag of the description view, for animations that look it up.
     */
    public static final String DESCRIPTION_TAG = "slider_description";

    public TextSliderView(Context context) {
        super(context);
    }

    @Override
    public View getView() {
        // A new view tree is built on every call; the slider's adapter adds each one to the pager.
        FrameLayout root = new FrameLayout(mContext);
        ImageView image = new ImageView(mContext);
        root.addView(image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        TextView description = new TextView(mContext);
        // 6 dp in pixels: at density 2 the padding is 12 px top and bottom and 24 px at the sides.
        int pad = (int) (6 * mContext.getResources().getDisplayMetrics().density);
        description.setPadding(2 * pad, pad, 2 * pad, pad);
        description.setBackgroundColor(0x77000000);
        description.setTextColor(0xFFFFFFFF);
        description.setSingleLine(true);
        description.setEllipsize(TextUtils.TruncateAt.END);
        description.setText(getDescription());
        description.setTag(DESCRIPTION_TAG);
        // INVISIBLE rather than GONE keeps the bar's space in the layout. DescriptionAnimation
        // shows the bar again only if it has text.
        description.setVisibility(TextUtils.isEmpty(getDescription()) ? View.INVISIBLE : View.VISIBLE);
        root.addView(description, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

        // Runs last, after the image is in the tree, so the click covers the whole slide and the
        // picture loads into the view shown.
        bindEventAndShow(root, image);
        return root;
    }
}
