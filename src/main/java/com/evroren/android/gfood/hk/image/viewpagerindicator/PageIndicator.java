/*
 * Defines what a page indicator bound to a HackyViewPager offers: binding with an optional start
 * page, jumping pages, an extra page-change listener and refresh.
 */
package com.evroren.android.gfood.hk.image.viewpagerindicator;

import android.support.v4.view.ViewPager;

public interface PageIndicator extends ViewPager.OnPageChangeListener {

	void setViewPager(HackyViewPager view);

	void setViewPager(HackyViewPager view, int initialPosition);

    void setCurrentItem(int item);

    void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

    void notifyDataSetChanged();

}
