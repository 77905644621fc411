package com.welledex.android.slider.library.SliderTypes;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.evroren.android.gfood.hk.util.StaticUtils;

/**
 * One slide of a SliderLayout: its picture URL, description, scale type, click listener and a
 * bundle for the caller's extras. Subclasses build the slide's view in getView().
 */
public abstract class BaseSliderView {

    public enum ScaleType {
        CenterCrop, CenterInside, Fit
    }

    public interface OnSliderClickListener {
        void onSliderClick(BaseSliderView slider);
    }

    protected final Context mContext;
    /**
     * One Bundle for the slide's whole life. getBundle always returns this same object, so callers
     * add their extras to it.
     */
    private final Bundle mBundle = new Bundle();
    private String mDescription;
    private String mUrl;
    /**
     * CenterCrop unless setScaleType says otherwise.
     */
    private ScaleType mScaleType = ScaleType.CenterCrop;
    private OnSliderClickListener mOnSliderClickListener;

    protected BaseSliderView(Context context) {
        mContext = context;
    }

    /**
     * The setters return this so calls can be chained.
     */
    public BaseSliderView description(String description) {
        mDescription = description;
        return this;
    }

    /**
     * @param url the picture's URL, loaded when the slide's view is built
     */
    public BaseSliderView image(String url) {
        mUrl = url;
        return this;
    }

    public BaseSliderView setScaleType(ScaleType type) {
        mScaleType = type;
        return this;
    }

    public BaseSliderView setOnSliderClickListener(OnSliderClickListener l) {
        mOnSliderClickListener = l;
        return this;
    }

    public Bundle getBundle() {
        return mBundle;
    }

    public String getDescription() {
        return mDescription;
    }

    public abstract View getView();

    /**
     * For subclasses: makes a tap on root report this slide, and loads the picture into target
     * with the slide's scale type.
     */
    protected void bindEventAndShow(View root, ImageView target) {
        // The listener is looked up at click time, so one set after the view was built still gets
        // the click.
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnSliderClickListener != null) {
                    mOnSliderClickListener.onSliderClick(BaseSliderView.this);
                }
            }
        });
        switch (mScaleType) {
            case Fit:
                // FIT_XY stretches the picture to fill the view without keeping its aspect ratio.
                target.setScaleType(ImageView.ScaleType.FIT_XY);
                break;
            case CenterInside:
                target.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                break;
            default:
                target.setScaleType(ImageView.ScaleType.CENTER_CROP);
                break;
        }
        // mUrl is read here, so calling image() after the view was built does not change that
        // view.
        StaticUtils.getImageLoader().displayImage(mUrl, target, StaticUtils.getDisplayImageOptions());
    }
}
