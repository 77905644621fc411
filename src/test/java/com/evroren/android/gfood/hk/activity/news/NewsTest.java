/*
 * Drives the news feature end to end: it opens the news list from the home menu and checks the
 * first page of five items, then scrolls to the end so that a sixth item loads. It then opens an
 * article from the list and taps its picture to reach the image pager. The Ui.until waits hold
 * each assert back until the asynchronous load it depends on has landed.
 */
package com.evroren.android.gfood.hk.activity.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.evroren.android.gfood.hk.R;
import com.evroren.android.gfood.hk.Ui;
import com.evroren.android.gfood.hk.bean.News;
import com.evroren.android.gfood.hk.image.ImagePagerActivity;
import com.evroren.android.gfood.hk.ui.LoadMoreListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class NewsTest {

    /**
     * Casts the adapter's row to News, so the helper only works on adapters that hold News items.
     */
    private static String title(ListAdapter a, int i) {
        return ((News) a.getItem(i)).newsTitle;
    }

    @Test
    public void newsPagesArticleAndPicture() {
        NewsListActivity list = Ui.follow(Ui.menu("最新消息"), NewsListActivity.class);
        Ui.until(() -> list.getListAdapter() != null);
        ListAdapter a = list.getListAdapter();
        assertEquals(5, a.getCount());
        assertEquals("新春到會預訂開始", title(a, 0));
        assertEquals("公司聚餐之選", title(a, 4));

        // the user scrolls to the last row: the next page is added below; fetched off the main
        // thread (at once here), it joins the list only on the main thread, where the list view is told
        LoadMoreListView lv = (LoadMoreListView) list.getListView();
        lv.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
        // AsyncTask bodies then run on the calling thread, so the page fetch that onScroll starts
        // finishes inside that call.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The first visible row is 0, with 5 visible rows out of 6 in total, so the last visible
        // row reaches the end of the list; that is the case that asks for the next page.
        lv.onScroll(lv, 0, 5, 6);
        // The count is still 5 straight after onScroll, because the new item is added only when
        // the main looper runs the posted result.
        assertEquals(5, a.getCount());
        Ui.until(() -> a.getCount() == 6);
        assertEquals("送貨服務範圍", title(a, 5));
        View row = a.getView(5, null, lv);
        assertEquals("送貨服務範圍", ((TextView) row.findViewById(R.id.item_my_notify_title)).getText().toString());

        // The clicked position and the adapter index are both 1, the second article, whose detail
        // title is awaited below.
        lv.performItemClick(a.getView(1, null, lv), 1, a.getItemId(1));
        NewsDetailActivity detail = Ui.follow(list, NewsDetailActivity.class);
        Ui.until(() -> "夏日清新菜式".equals(Ui.text(detail, R.id.news_detail_title)));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.news_detail_image).getVisibility());

        Ui.click(detail, R.id.news_detail_image);
        Intent viewer = shadowOf(detail).getNextStartedActivity();
        assertEquals(ImagePagerActivity.class.getName(), viewer.getComponent().getClassName());
        ArrayList<String> pics = viewer.getStringArrayListExtra(ImagePagerActivity.BIG_SMAIL_IMAGES);
        assertEquals(1, pics.size());
        // Only the path's ending is checked, so the host prefix is left free; the message argument
        // prints the full path if the check fails.
        assertTrue(pics.get(0), pics.get(0).endsWith("/admin/../img/n2b.jpg"));
        ImagePagerActivity pager = Ui.open(ImagePagerActivity.class, viewer);
        assertEquals(1, ((android.support.v4.view.ViewPager) pager.findViewById(R.id.image_big_smail_pager)).getAdapter().getCount());
    }
}
