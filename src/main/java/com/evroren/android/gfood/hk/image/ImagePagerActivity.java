/*
 * Shows a swipeable full-screen gallery of the image URLs passed in the launching Intent, starting
 * at a given index and returning to the last shown page after the activity is recreated. onCreate
 * configures the global ImageLoader singleton and makes sure the shared loader and display options
 * in StaticUtils exist. It then binds an adapter and a circle page indicator to the pager. The
 * inner adapter inflates one page per URL and starts an asynchronous load whose callbacks drive a
 * progress arc on that page. Because the adapter reads StaticUtils.imageLoader and
 * StaticUtils.options directly, both must be set before setAdapter runs.
 */
package com.evroren.android.gfood.hk.image;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evroren.android.gfood.hk.R;
import com.evroren.android.gfood.hk.image.photoview.PhotoView;
import com.evroren.android.gfood.hk.image.viewpagerindicator.CirclePageIndicator;
import com.evroren.android.gfood.hk.image.viewpagerindicator.HackyViewPager;
import com.evroren.android.gfood.hk.image.viewpagerindicator.PageIndicator;
import com.evroren.android.gfood.hk.ui.CustomArc;
import com.evroren.android.gfood.hk.util.StaticUtils;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;

/**
 * @Description 图片显示(大表情)
 */
public class ImagePagerActivity extends Activity {
    /**
     * Intent extra key for the ArrayList of image URLs to page through.
     */
    public static final String BIG_SMAIL_IMAGES = "big_smail_images";
    /**
     * Intent extra key for the index of the first page to show; it defaults to 0 when absent.
     */
    public static final String IMAGE_POSITION = "image_position";
    /**
     * Instance-state key under which onSaveInstanceState stores the current page.
     */
    public static final String STATE_POSITION = "STATE_POSITION";

    PageIndicator mIndicator;//分页指示
    HackyViewPager pager;
    View imageLayout = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_image_pager_big_smail);

        initImageLoader(ImagePagerActivity.this);

        // Precondition: the Intent must carry extras holding the URL list, because the adapter
        // calls size() and get() on that list directly.
        Bundle bundle = getIntent().getExtras();
        ArrayList<String> imageUrlsList = bundle.getStringArrayList(BIG_SMAIL_IMAGES);
        //初始化viewpager
        int pagerPosition = bundle.getInt(IMAGE_POSITION, 0);
        // A saved position takes priority over the Intent's start index, so after a rotation the
        // viewer stays on the page last shown instead of jumping back to the initial one.
        if (savedInstanceState != null) {
            pagerPosition = savedInstanceState.getInt(STATE_POSITION);
        }

        // These are created lazily and must exist before setAdapter, since instantiateItem
        // dereferences both fields for every page.
        if (StaticUtils.imageLoader == null)
            StaticUtils.imageLoader = StaticUtils.getImageLoader();
        if (StaticUtils.options == null)
            StaticUtils.options = StaticUtils.getDisplayImageOptions();

        pager = (HackyViewPager) findViewById(R.id.image_big_smail_pager);
        pager.setAdapter(new ImagePagerAdapter(imageUrlsList, this));
        // This is set after the adapter so the index refers to real pages; ViewPager clamps an
        // out-of-range index into 0..count-1.
        pager.setCurrentItem(pagerPosition);
        //初始化分页指示
        mIndicator = (CirclePageIndicator) findViewById(R.id.image_big_smail_indicator);
        mIndicator.setViewPager(pager);
    }

    /**
     * 初始化ImageLoader
     */
    public void initImageLoader(Context context) {
        // Loads run at priority NORM_PRIORITY - 2 (3), keep one size per image in memory, and name
        // disc files by an MD5 hash of the URI. LIFO ordering serves the newest request first, so
        // the page the user just swiped to loads before older ones.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .threadPriority(Thread.NORM_PRIORITY - 2).denyCacheImageMultipleSizesInMemory()
                .discCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO).writeDebugLogs()
                .build();
        // Initialize ImageLoader with configuration.
        ImageLoader.getInstance().init(config);
    }

    //重要，在activity销毁的销毁，继续viewpager的显示位置
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // This records the visible page so onCreate can restore it on recreation.
        outState.putInt(STATE_POSITION, pager.getCurrentItem());
    }

    /**
     * 返回键关闭页面并使用淡入淡出动画；按键事件不被标记为已处理。
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finish();
                // A custom exit animation only applies when called right after finish(); this
                // pairs a fade-in of the screen below with a fade-out of this one.
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                break;
        }
        return false;
    }

    //图片适配器
    private class ImagePagerAdapter extends PagerAdapter {
        /**
         * This is the same list instance read from the Intent; page count and each page's URL come
         * straight from it.
         */
        private ArrayList<String> images = null;
        private LayoutInflater inflater;

        ImagePagerAdapter(ArrayList<String> images, Context context) {
            this.images = images;
            // The context argument is not used; the activity's own inflater is taken through the
            // inner-class reference.
            inflater = getLayoutInflater();
        }

        /**
         * The object is the page layout returned by instantiateItem, so removing it detaches
         * exactly that page.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public void finishUpdate(View container) {

        }

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public Object instantiateItem(ViewGroup view, int position) {
            // The layout is inflated against the pager for layout params but not attached; it is
            // added to the pager after the load has been started.
            View imageLayout = inflater.inflate(R.layout.item_pager_image_big_smail, view, false);
            final PhotoView imageView = (PhotoView) imageLayout.findViewById(R.id.item_pager_big_smail_image);

            // The arc belongs to this page only and is captured by the callbacks below, so
            // progress from one page's load never shows on another page.
            final CustomArc customArc = (CustomArc) imageLayout.findViewById(R.id.item_pager_big_smail_loading);

            StaticUtils.imageLoader.displayImage(images.get(position), imageView, StaticUtils.options, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    // This resets and reveals the arc for each new load, including when a recycled
                    // page is instantiated again.
                    customArc.setProgress(0);
                    customArc.setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    switch (failReason.getType()) {
                        // On out-of-memory, dropping the in-memory bitmap cache frees space for
                        // later pages; the failed image itself is not requested again here.
                        case OUT_OF_MEMORY:
                            StaticUtils.imageLoader.clearMemoryCache();// 清空内存缓存
                            break;
                        default:
                            break;
                    }
                    customArc.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    customArc.setVisibility(View.GONE);
                }
            }, new ImageLoadingProgressListener() {
                @Override
                public void onProgressUpdate(String imageUri, View view, int current, int total) {
                    // Float math keeps small fractions: 512 of 2048 bytes gives 100 * 512 / 2048 =
                    // 25.0, rounded to 25. If total is 0, the division yields NaN (0 current) or
                    // Infinity, which Math.round turns into 0 or Integer.MAX_VALUE.
                    customArc.setProgress(Math.round(100.0f * current / total));
                }
            });
            ((ViewPager) view).addView(imageLayout, 0);
            // The returned layout doubles as the page key that isViewFromObject compares against.
            return imageLayout;
        }

        /**
         * Determines whether a page View is associated with a specific key
         * object as returned by {@link #instantiateItem(ViewGroup, int)}. This
         * method is required for a PagerAdapter to function properly.
         *
         * @param view
         * @param object
         * @return Returns true if view views the same key object returned by
         * {@link #instantiateItem(ViewGroup, int)}.
         */
        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The key from instantiateItem is the page view itself, so identity-based equality
            // matches a page to its own layout.
            return view.equals(object);
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {

        }

        @Override
        public Parcelable saveState() {
            // The adapter keeps no state of its own; the page position is restored by the activity
            // through STATE_POSITION instead.
            return null;
        }

        @Override
        public void startUpdate(View container) {

        }
    }

}
