/*
 * Exercises the home screen, a two-page pager with a picture page and a category list page, along
 * with its header tabs, the cart badge, back-to-exit, and what each picture and slide opens. The
 * picture page has a three-slide slider that advances on its own. home() builds the activity and
 * waits until the slider holds three slides, and three of the four tests start from it. Page
 * fragments are found by the "android:switcher:<pager id>:<position>" tag that a
 * FragmentPagerAdapter gives them. Started intents are read one at a time from the shadow, so each
 * click is checked before the next.
 */
package com.evroren.android.gfood.hk.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.ListFragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.evroren.android.gfood.hk.R;
import com.evroren.android.gfood.hk.Ui;
import com.evroren.android.gfood.hk.activity.main.fragment.GfoodPagerMainFragment;
import com.evroren.android.gfood.hk.activity.news.NewsDetailActivity;
import com.evroren.android.gfood.hk.bean.CategoryMenu;
import com.evroren.android.gfood.hk.db.ShopCartMgr;
import com.evroren.android.gfood.hk.net.HttpUtil;
import com.evroren.android.gfood.hk.net.HttpsUrl;
import com.evroren.android.gfood.hk.util.BroadcastReceiverUtils;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** Lays the window out as the screen would, so the pagers build their pages. */
    static void layout(MainActivity main) {
        // Measures and lays out the decor view at a fixed 480 by 800 pixels. Without a layout pass
        // the ViewPagers create no child pages, so slides and page fragments would be missing.
        View root = main.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
    }

    static ViewPager slider(MainActivity main) {
        // The slider's ViewPager is the first child of the main_slider container, not the
        // container itself.
        return (ViewPager) ((ViewGroup) main.findViewById(R.id.main_slider)).getChildAt(0);
    }

    /** Opens the home screen and waits until index_app's slides are in the slider. */
    static MainActivity home() {
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The check lays the window out before reading the count, so a slider whose adapter filled
        // after the previous pass gets its pages built. Three is the number of slides index_app
        // gives.
        Ui.until(() -> {
            layout(main);
            return slider(main).getAdapter().getCount() == 3;
        });
        return main;
    }


    @Test
    public void homeShowsPagesTabsBadgeAndBackTwiceExits() {
        // The badge sums the last argument of the lines saved for the logged-in member, so the 2
        // and 1 below give 3.
        String id = Ui.member(Ui.phone(), "secret1");
        ShopCartMgr cart = new ShopCartMgr(RuntimeEnvironment.getApplication());
        cart.save(Ui.cartLine(id, 1, "p1", 10, "1份", 0, 0, 2));
        cart.save(Ui.cartLine(id, 2, "p2", 10, "1份", 0, 0, 1));
        final MainActivity main = home();
        TextView badge = (TextView) main.findViewById(R.id.main_head_cart_num);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("3", badge.getText().toString());

        // page one: the slider's three slides and the three pictures, loaded
        final int[] pics = {R.id.main_image01, R.id.main_image02, R.id.main_image03};
        // The pictures are not there yet when home() returns, so the test waits until each
        // ImageView holds a drawable.
        Ui.until(() -> {
            for (int p : pics) {
                if (((ImageView) main.findViewById(p)).getDrawable() == null) return false;
            }
            return true;
        });
        // the slider moves on by itself every 4 s
        int slide = slider(main).getCurrentItem();
        // Moving the main looper's clock on by four seconds runs the slider's timed step once.
        // Taking the result modulo 3 covers the wrap from the last slide back to the first, so
        // slide 2 goes to 0.
        ShadowLooper.idleMainLooper(4, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals((slide + 1) % 3, slider(main).getCurrentItem());
        // page two: menu_app's entries
        final ListFragment menu = (ListFragment) main.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.gfood_viewpager + ":1");
        // Page two is the fragment at pager position 1, found by the pager's tag. Its adapter is
        // null until menu_app's entries have been set, so the test waits for it.
        Ui.until(() -> menu.getListAdapter() != null);
        ListAdapter rows = menu.getListAdapter();
        List<String> names = new ArrayList<String>();
        // The names are read through the adapter, so the check covers the order of the loaded
        // CategoryMenu entries rather than what is drawn.
        for (int i = 0; i < rows.getCount(); i++) {
            names.add(((CategoryMenu) rows.getItem(i)).categoryMenuName);
        }
        assertEquals(Arrays.asList("精選美食", "到會美食", "家常小菜", "節日禮品"), names);

        // tabs switch pages
        ViewPager pager = (ViewPager) main.findViewById(R.id.gfood_viewpager);
        // The right tab moves the pager to page 1 and shows the view under that tab. The left tab
        // returns to page 0 and hides the view as INVISIBLE, which keeps its space in the layout.
        Ui.click(main, R.id.main_head_menu_btn_right);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(View.VISIBLE, main.findViewById(R.id.main_head_menu_right_bottom).getVisibility());
        Ui.click(main, R.id.main_head_menu_btn_left);
        assertEquals(0, pager.getCurrentItem());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.main_head_menu_right_bottom).getVisibility());

        // the badge follows the cart and hides at 0
        cart.delete(id, -1);
        main.sendBroadcast(new Intent(BroadcastReceiverUtils.CHANGE_SHOPCART_HEAD_SUM_AND_SHPOCART_LIST));
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, badge.getVisibility());

        // back: once warns, again after 2 s warns again, twice within 2 s exits
        main.onBackPressed();
        assertEquals("再按一次退出", Ui.toast());
        // Waiting a full 2000 ms of wall-clock time puts the second press outside the two-second
        // window, so it only warns again. The third press comes at once, and it both finishes the
        // activity and kills the process.
        final long first = System.currentTimeMillis();
        Ui.until(() -> System.currentTimeMillis() - first >= 2000);
        main.onBackPressed();
        assertEquals("再按一次退出", Ui.toast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    /**
     * Describes the next started intent as a string. An implicit intent gives its action and data.
     * An explicit one gives the target's simple class name followed by the categoryMainId and
     * categoryMenuId extras, with -1 where an extra is absent. For example, a category list opened
     * with only menu id 3 reads "CategoryListActivity -1 3".
     */
    private static String next(MainActivity main) {
        Intent i = shadowOf(main).getNextStartedActivity();
        if (i.getComponent() == null) return i.getAction() + " " + i.getDataString();
        return i.getComponent().getShortClassName().replaceAll(".*\\.", "") + " " + i.getIntExtra("categoryMainId", -1)
                + " " + i.getIntExtra("categoryMenuId", -1);
    }

    @Test
    public void homePicturesOpenTheArticleTheLinksAndTheLists() {
        final MainActivity main = home();
        // The first picture opens news article 4. Its title is waited on because the article's
        // content arrives after the screen opens.
        Ui.click(main, R.id.main_image01);
        final NewsDetailActivity news = Ui.follow(main, NewsDetailActivity.class);
        assertEquals(4, news.getIntent().getIntExtra("newsId", 0));
        Ui.until(() -> "會員積分計劃".equals(Ui.text(news, R.id.news_detail_title)));
        // The second and third pictures start view intents for their links, which are read back
        // through next.
        Ui.click(main, R.id.main_image02);
        assertEquals("android.intent.action.VIEW http://www.store.example/about.html", next(main));
        Ui.click(main, R.id.main_image03);
        assertEquals("android.intent.action.VIEW https://www.other.example/", next(main));

        // each slide opens the link of the Top entry whose picture it shows
        ViewPager slides = slider(main);
        Map<String, String> opened = new HashMap<String, String>();
        for (int i = 0; i < 3; i++) {
            // setCurrentItem without smooth scrolling, followed by a layout, puts the chosen page
            // at the pager's scroll offset. The child whose left edge equals getScrollX is
            // therefore the slide on screen.
            slides.setCurrentItem(i, false);
            layout(main);
            View slide = null;
            for (int c = 0; c < slides.getChildCount(); c++) {
                if (slides.getChildAt(c).getLeft() == slides.getScrollX()) slide = slides.getChildAt(c);
            }
            final ImageView pic = (ImageView) ((ViewGroup) slide).getChildAt(0);
            Ui.until(() -> pic.getDrawable() != null);
            Bitmap shown = ((BitmapDrawable) pic.getDrawable()).getBitmap();
            slide.performClick();
            for (String t : new String[] {"t1", "t2", "t3"}) {
                String uri = HttpsUrl.url + "/admin/../img/" + t + ".jpg";
                // The test matches on the exact Bitmap instance shown, so a cached bitmap of the
                // same picture under another size key still counts as a match, since all of them
                // are returned for the URI.
                if (MemoryCacheUtils.findCachedBitmapsForImageUri(uri, ImageLoader.getInstance().getMemoryCache()).contains(shown)) {
                    opened.put(t, next(main));
                }
            }
        }
        // The three entries open, in turn, a product list with both a main and a menu id, a
        // category list with only a menu id, and an outside link.
        assertEquals("ProdcutListActivity 2 22", opened.get("t1"));
        assertEquals("CategoryListActivity -1 3", opened.get("t2"));
        assertEquals("android.intent.action.VIEW https://www.other.example/", opened.get("t3"));
    }

    /** Before index_app answers, a tap on the left picture does nothing; once it answers, its loader thread ends. */
    @Test
    public void homeBeforeAndAfterTheIndexAnswers() {
        MainActivity main;
        synchronized (HttpUtil.class) { // index_app's request waits until this block ends
            main = Robolectric.buildActivity(MainActivity.class).setup().get();
            // Clearing the queue drops anything started while the activity was being set up, so
            // the null check sees only the tap's effect.
            shadowOf(main).clearNextStartedActivities();
            Ui.click(main, R.id.main_image01);
            // With no index answer yet, the left picture has no target, so the tap starts nothing.
            assertNull(shadowOf(main).getNextStartedActivity());
        }
        // Once the lock is released the request completes. The prefix is the fragment's class name
        // followed by "$", which is how Java names its nested and anonymous classes.
        Ui.until(() -> Ui.threadsEnded(GfoodPagerMainFragment.class.getName() + "$"));
    }

    /** Page one made again by the pager is filled again; page two's refresh swaps its list on the main thread. */
    @Test
    public void homePagesRemadeAndRefreshed() {
        final MainActivity main = home();
        FragmentManager fm = main.getSupportFragmentManager();
        // Detaching and reattaching page zero keeps the fragment but rebuilds its view. The slider
        // must then hold three slides again and the third picture must load again.
        Fragment page = fm.findFragmentByTag("android:switcher:" + R.id.gfood_viewpager + ":0");
        fm.beginTransaction().detach(page).commit(); // as the pager does when the page leaves and comes back
        fm.executePendingTransactions();
        fm.beginTransaction().attach(page).commit();
        fm.executePendingTransactions();
        layout(main);
        assertEquals(3, slider(main).getAdapter().getCount());
        Ui.until(() -> ((ImageView) main.findViewById(R.id.main_image03)).getDrawable() != null);

        final ListFragment menu = (ListFragment) fm.findFragmentByTag("android:switcher:" + R.id.gfood_viewpager + ":1");
        Ui.until(() -> menu.getListAdapter() != null);
        Object shown = menu.getListAdapter().getItem(0);
        // Once the pull-down's background work is done, the adapter still returns the same first
        // item object, which shows the new list has not been handed over yet. The four-entry list
        // appears only after the main-thread step that also shows the success toast.
        Ui.pullDown(menu.getListView());
        Ui.backgroundDone();
        assertSame(shown, menu.getListAdapter().getItem(0)); // the list view was not told of a new list yet
        Ui.until(() -> ShadowToast.showedToast("刷新成功"));
        assertEquals(4, menu.getListAdapter().getCount());
    }
}
