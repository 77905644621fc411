/*
 * Drives the product screens under Robolectric: from the home menu into category, set meal, dish
 * and best food lists, checking rows, paging, adverts, the portion and quantity dialogs, buying,
 * and the cart that ShopCartMgr then reports. The private helpers at the bottom do the taps. pick
 * finds a row by its menu name, loadMore fakes a finger scroll to the list end, scrollToEnd also
 * waits for the page to arrive, and portion and quantity drive the latest dialog. Ui supplies
 * waiting, following started activities, member login and toasts. Buying relies on a logged-in
 * member; the cart queries are keyed by the id Ui.member returns.
 */
package com.evroren.android.gfood.hk.activity.product;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Intent;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evroren.android.gfood.hk.R;
import com.evroren.android.gfood.hk.Ui;
import com.evroren.android.gfood.hk.activity.main.MainActivity;
import com.evroren.android.gfood.hk.activity.personal.LoginActivity;
import com.evroren.android.gfood.hk.bean.CategoryMenu;
import com.evroren.android.gfood.hk.bean.Product;
import com.evroren.android.gfood.hk.db.ShopCartMgr;
import com.evroren.android.gfood.hk.image.ImagePagerActivity;
import com.evroren.android.gfood.hk.ui.LoadMoreListView;
import com.evroren.android.gfood.hk.util.StaticUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Browsing a category and the best food list, and the cart and dialog rules of their rows. */
@RunWith(RobolectricTestRunner.class)
public class ProductListTest {

    @Before
    public void freshProcess() {
        // adList is static, so it outlives each test's activities; without clearing, entries left
        // by an earlier test in the same JVM would still be in it.
        StaticUtils.adList.clear(); // a new app process has asked for no advert yet
    }

    @Test
    public void browseCategory() {
        // setup() runs create, start and resume, so the home screen's views exist before the menu
        // is tapped.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView menu = homeMenu(main);
        pick(menu, "節日禮品");
        // The tap starts a CategoryListActivity, which Ui.follow hands back so its views can be
        // read.
        CategoryListActivity gifts = Ui.follow(main, CategoryListActivity.class);
        TextView note = (TextView) gifts.findViewById(R.id.category_list_text_des);
        // The note is read only after it turns visible, since the category's content is not there
        // right after the activity starts.
        Ui.until(() -> note.getVisibility() == View.VISIBLE);
        assertEquals("節日禮品即將推出，敬請期待。", note.getText().toString());

        pick(menu, "到會美食");
        CategoryListActivity party = Ui.follow(main, CategoryListActivity.class);
        assertEquals("到會美食", Ui.text(party, R.id.public_cart_head_tv));
        Ui.until(() -> rows(party) == 2);
        // Position 1 of the adapter is the second entry; pick below matches by name instead,
        // because list positions also count header rows.
        assertEquals("到會散餐", ((CategoryMenu) party.getListAdapter().getItem(1)).categoryMenuName);

        // set meals: two pages, the channel's advert, quantity changes the price, buying needs a login
        pick(party.getListView(), "到會套餐");
        SetmealListActivity meals = Ui.follow(party, SetmealListActivity.class);
        // The first page holds five rows, and the channel's advert must be showing over the list
        // before the checks go on.
        Ui.until(() -> rows(meals) == 5 && advert(meals) != null);
        assertTrue(advert(meals).endsWith("/ad/party.jpg"));
        // The second page adds one row: 5 + 1 = 6.
        scrollToEnd(meals, 6);
        View meal = row(meals, 0);
        assertEquals("HK $680.0", text(meal, R.id.item_setmeal_price));
        quantity(meal, R.id.item_setmeal_btn_num, "2");
        // The price line is unit price times quantity: 680 x 2 = 1360.
        assertEquals("HK $1360.0", text(meal, R.id.item_setmeal_price));
        meal.findViewById(R.id.item_setmeal_btn_buy).performClick();
        // With no member logged in, buy starts LoginActivity instead of adding to the cart.
        assertEquals(LoginActivity.class.getName(), shadowOf(meals).getNextStartedActivity().getComponent().getClassName());
        String user = Ui.member(Ui.phone(), "secret1");
        meal.findViewById(R.id.item_setmeal_btn_buy).performClick();
        assertEquals("成功添加到購物車中", Ui.toast());
        Ui.until(() -> "2".equals(Ui.text(meals, R.id.public_cart_head_cart_num)));
        // 4 x 2 = 8 persons, plus 10% gives 8.8, which the cart rounds up to 9.
        assertEquals(9, new ShopCartMgr(meals).getDinnerNum(user)); // 4 persons x 2 sets + 10%

        // single dishes: portion and quantity dialogs, buy, share, picture
        pick(party.getListView(), "到會散餐");
        ProdcutListActivity dishes = Ui.follow(party, ProdcutListActivity.class);
        Ui.until(() -> rows(dishes) == 5);
        scrollToEnd(dishes, 6);
        // Item 5 is the only row of the second page.
        assertEquals("蒜蓉炒菜心", ((Product) dishes.getListAdapter().getItem(5)).productName);
        View dish = row(dishes, 0);
        assertEquals("1份($80)", text(dish, R.id.item_best_food_property));
        // Index 1 picks the second portion of the dialog, and the price line switches to that
        // portion's 150.
        portion(dish, 1);
        assertEquals("HK $150.0", text(dish, R.id.item_best_food_price));
        quantity(dish, R.id.item_best_food_btn_num, "3");
        assertEquals("HK $450.0", text(dish, R.id.item_best_food_price));
        dish.findViewById(R.id.item_best_food_btn_buy).performClick();
        assertEquals("成功添加到購物車中", Ui.toast());
        // The badge counts all items in the cart: 2 set meals + 3 dishes = 5.
        Ui.until(() -> "5".equals(Ui.text(dishes, R.id.public_cart_head_cart_num)));
        // findProduct returns the quantity on the line for product 101 with portion label 2份.
        assertEquals(3, new ShopCartMgr(dishes).findProduct(user, 101, "2份"));
        // 150 x 3 + 680 x 2 = 450 + 1360 = 1810.
        assertEquals(150 * 3 + 680 * 2, new ShopCartMgr(dishes).getTotalPrice(user), 1e-9);
        // For a category dish the shared text ends with a relative page link.
        shareAndPicture(dishes, dish, "咖喱雞", "/channel-2/class-22.html", "img/p101b.jpg");
    }

    @Test
    public void bestFood() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        pick(homeMenu(main), "精選美食");
        BestFoodActivity best = Ui.follow(main, BestFoodActivity.class);
        Ui.until(() -> rows(best) == 5 && advert(best) != null);
        assertTrue(advert(best).endsWith("/ad/best.jpg"));
        // The close button hides the whole advert layout, not just the web view.
        Ui.click(best, R.id.ad_webview_btn_close);
        assertEquals(View.GONE, best.findViewById(R.id.ad_webview_layout).getVisibility());
        View box = row(best, 0);
        assertEquals("鮑魚禮盒", text(box, R.id.item_best_food_name));
        assertEquals("銷量: 20", text(box, R.id.item_best_food_stocks));
        // Only starts the next page; unlike scrollToEnd it does not wait for the rows.
        loadMore(best);
        Ui.backgroundDone();
        // After the background fetch ends, the count is still 5 until the main thread runs the
        // step that appends the page.
        assertEquals(5, rows(best)); // the next page joins the rows on the main thread
        scrollToEnd(best, 6);
        // A second scroll to the end after the last page still leaves 6 rows.
        scrollToEnd(best, 6); // the last page was loaded: nothing more comes
        assertEquals(View.GONE, row(best, 5).findViewById(R.id.item_best_food_stocks).getVisibility());

        // The member logs in only after browsing, so this buy goes straight to the cart.
        String user = Ui.member(Ui.phone(), "secret1");
        portion(box, 1);
        quantity(box, R.id.item_best_food_btn_num, "2");
        // The box's second portion costs 760, so 760 x 2 = 1520.
        assertEquals("HK $1520.0", text(box, R.id.item_best_food_price));
        box.findViewById(R.id.item_best_food_btn_buy).performClick();
        assertEquals("成功添加到購物車中", Ui.toast());
        Ui.until(() -> "2".equals(Ui.text(best, R.id.public_cart_head_cart_num)));
        assertEquals(760 * 2, new ShopCartMgr(best).getTotalPrice(user), 1e-9);
        assertEquals(2, new ShopCartMgr(best).findProduct(user, 301, "2盒"));
        // Here the shared link is an absolute address, not a relative one.
        shareAndPicture(best, box, "鮑魚禮盒", "http://www.sample-store.example/index.html", "img/p301b.jpg");
    }

    /** The quantity dialogs of both row kinds keep 1..100, put the old number back otherwise. */
    @Test
    public void quantityDialogKeepsOneToHundred() {
        // Category 21 is a set meal list and 22 a dish list; both are opened directly through
        // lists() instead of through the menus.
        SetmealListActivity meals = Ui.open(SetmealListActivity.class, lists(SetmealListActivity.class, 21));
        ProdcutListActivity dishes = Ui.open(ProdcutListActivity.class, lists(ProdcutListActivity.class, 22));
        Ui.until(() -> rows(meals) == 5 && rows(dishes) == 5);
        View[] rows = {row(meals, 1), row(dishes, 1)};
        int[] num = {R.id.item_setmeal_btn_num, R.id.item_best_food_btn_num};
        int[] price = {R.id.item_setmeal_price, R.id.item_best_food_price};
        // Unit prices of row 1 on each screen, used to build the expected price text.
        double[] unit = {980, 90};
        for (int i = 0; i < 2; i++) {
            rows[i].findViewById(num[i]).performClick();
            Ui.clickDialog(R.id.dialog_btn_minus); // stays at 1
            assertEquals("1", text(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_num_dialog)));
            // 1 becomes 2, then 3, then minus brings it back to 2 before confirming.
            Ui.clickDialog(R.id.dialog_btn_plus);
            Ui.clickDialog(R.id.dialog_btn_plus);
            Ui.clickDialog(R.id.dialog_btn_minus);
            Ui.clickDialog(R.id.dialog_btn_right);
            assertEquals("2", text(rows[i], num[i]));
            quantity(rows[i], num[i], "100");
            // The double concatenates with a decimal part: 980 x 100 gives "HK $98000.0".
            assertEquals("HK $" + unit[i] * 100, text(rows[i], price[i]));
            // Above 100, zero and an empty field are each refused; the number goes back to 100 and
            // the price stays.
            for (String bad : new String[] {"101", "0", ""}) {
                quantity(rows[i], num[i], bad);
                assertEquals("100", text(rows[i], num[i]));
                assertEquals("HK $" + unit[i] * 100, text(rows[i], price[i]));
            }
            rows[i].findViewById(num[i]).performClick(); // minus and plus leave an emptied field as it is
            ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_num_dialog)).setText("");
            Ui.clickDialog(R.id.dialog_btn_minus);
            Ui.clickDialog(R.id.dialog_btn_plus);
            assertEquals("", text(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_num_dialog)));
        }
    }

    /** A portion's price comes from its label; the same product and portion bought again adds to its cart line. */
    @Test
    public void repeatBuysAddToTheSameCartLine() {
        // Logging in first lets every buy below go straight to the cart.
        String user = Ui.member(Ui.phone(), "secret1");
        // Category 31's list has two rows; row 1 is product 112.
        ProdcutListActivity dishes = Ui.open(ProdcutListActivity.class, lists(ProdcutListActivity.class, 31));
        SetmealListActivity meals = Ui.open(SetmealListActivity.class, lists(SetmealListActivity.class, 21));
        Ui.until(() -> rows(dishes) == 2 && rows(meals) == 5);
        View chicken = row(dishes, 1), meal = row(meals, 0);
        assertEquals("半隻($120)", text(chicken, R.id.item_best_food_property));
        // Each pass buys one chicken at the default portion and one set meal, so both lines reach
        // quantity 2.
        for (int i = 0; i < 2; i++) {
            chicken.findViewById(R.id.item_best_food_btn_buy).performClick();
            assertEquals("成功添加到購物車中", Ui.toast());
            meal.findViewById(R.id.item_setmeal_btn_buy).performClick();
            assertEquals("成功添加到購物車中", Ui.toast());
        }
        // The second portion's price, 220, comes from its label, like 120 for the first.
        portion(chicken, 1);
        assertEquals("HK $220.0", text(chicken, R.id.item_best_food_price));
        chicken.findViewById(R.id.item_best_food_btn_buy).performClick();
        assertEquals("成功添加到購物車中", Ui.toast());
        ShopCartMgr cart = new ShopCartMgr(dishes);
        assertEquals(2, cart.findProduct(user, 112, "半隻"));
        assertEquals(1, cart.findProduct(user, 112, "1隻"));
        assertEquals(2, cart.findProduct(user, 201, ""));
        // Same product and portion merge into one line: half chicken, whole chicken and the set
        // meal make 3 lines.
        assertEquals(3, cart.getAllShopCart(user).size());
        // 120 x 2 + 220 + 680 x 2 = 240 + 220 + 1360 = 1820.
        assertEquals(120 * 2 + 220 + 680 * 2, cart.getTotalPrice(user), 1e-9);
    }

    /** A next page joins the rows on the main thread, right before the list view is told. */
    @Test
    public void nextPageJoinsTheRowsOnTheMainThread() {
        // Both list kinds page the same way, so each runs through the loop below.
        ListActivity[] screens = {Ui.open(SetmealListActivity.class, lists(SetmealListActivity.class, 21)),
                Ui.open(ProdcutListActivity.class, lists(ProdcutListActivity.class, 22))};
        for (ListActivity a : screens) {
            Ui.until(() -> rows(a) == 5);
            loadMore(a);
            Ui.backgroundDone();
            // The background work is done but the rows have not grown yet; they are added later on
            // the main thread.
            assertEquals(5, rows(a));
            // Ui.until lets the main thread run the posted step, after which the sixth row is
            // there.
            Ui.until(() -> rows(a) == 6);
        }
    }

    private static Intent lists(Class<?> type, int classId) {
        // categoryMainId is the integer division classId / 10, so 21 gives main id 2 and menu id
        // 21.
        return new Intent().setClassName("com.evroren.android.gfood.hk", type.getName())
                .putExtra("categoryMainId", classId / 10).putExtra("categoryMenuId", classId);
    }

    private static ListView homeMenu(MainActivity main) {
        // The right head button moves the home pager to the menu page.
        Ui.click(main, R.id.main_head_menu_btn_right);
        // FragmentPagerAdapter tags each page's fragment "android:switcher:<pager id>:<position>",
        // so this finds the fragment at position 1.
        ListFragment page = (ListFragment) main.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.gfood_viewpager + ":1");
        // The menu fills in later; the list view is returned only once all four entries are in.
        Ui.until(() -> page.getListAdapter() != null && page.getListAdapter().getCount() == 4);
        return page.getListView();
    }

    /** Taps the list row whose entry has this name (list positions count the header rows). */
    private static void pick(ListView list, String name) {
        for (int i = 0; i < list.getCount(); i++) {
            // getItemAtPosition counts header rows, so entries that are not CategoryMenu are
            // skipped.
            Object o = list.getItemAtPosition(i);
            if (o instanceof CategoryMenu && name.equals(((CategoryMenu) o).categoryMenuName)) {
                // A fresh row view is built for the click, since the list under Robolectric may
                // not have laid out child views.
                list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getItemIdAtPosition(i));
                return;
            }
        }
        // A missing name fails the test here instead of tapping a wrong row.
        throw new AssertionError("no row " + name);
    }

    private static int rows(ListActivity a) {
        ListAdapter adapter = a.getListAdapter();
        // A null adapter counts as no rows, so Ui.until can poll before the list has data.
        return adapter == null ? 0 : adapter.getCount();
    }

    private static View row(ListActivity a, int position) {
        // Each call builds a new view, so tests keep the returned reference to read back changes
        // made through its buttons.
        return a.getListAdapter().getView(position, null, a.getListView());
    }

    /** Scrolls as a finger does until the last row shows; the list starts loading its next page. */
    private static LoadMoreListView loadMore(ListActivity a) {
        LoadMoreListView list = (LoadMoreListView) a.getListView();
        // Touch scroll, then a scroll where the visible rows run from 0 to the end, then idle: the
        // sequence a finger produces at the list's bottom.
        list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
        list.onScroll(list, 0, list.getCount(), list.getCount());
        list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        return list;
    }

    /** Scrolls to the last row and waits until the list has loaded its next page. */
    private static void scrollToEnd(ListActivity a, int expected) {
        LoadMoreListView list = loadMore(a);
        // The last adapter position is the footer; its first child is hidden again once the page
        // has loaded, which the wait keys on.
        ViewGroup footer = (ViewGroup) list.getAdapter().getView(list.getCount() - 1, null, list);
        Ui.until(() -> footer.getChildAt(0).getVisibility() == View.GONE);
        assertEquals(expected, rows(a));
    }

    /** The advert page shown over the list, or null while none shows. */
    private static String advert(Activity a) {
        // Reads the URL the shadow WebView last loaded, and only while the advert layout is
        // visible.
        return a.findViewById(R.id.ad_webview_layout).getVisibility() != View.VISIBLE ? null
                : shadowOf((WebView) a.findViewById(R.id.ad_webview)).getLastLoadedUrl();
    }

    private static void portion(View row, int which) {
        row.findViewById(R.id.item_best_food_property).performClick();
        // The portion dialog is a list dialog; its list uses the platform id android.R.id.list.
        ListView items = (ListView) ShadowDialog.getLatestDialog().findViewById(android.R.id.list);
        // A null view is passed; position and id are both the chosen index.
        items.performItemClick(null, which, which);
    }

    private static void quantity(View row, int button, String number) {
        row.findViewById(button).performClick();
        ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_num_dialog)).setText(number);
        Ui.clickDialog(R.id.dialog_btn_right);
    }

    private static void shareAndPicture(Activity a, View row, String name, String link, String picture) {
        row.findViewById(R.id.item_best_food_btn_share).performClick();
        // Sharing starts a chooser, so the actual send intent is the one carried in EXTRA_INTENT.
        Intent send = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        String shared = send.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(shared, shared.startsWith(name) && shared.endsWith(link));
        row.findViewById(R.id.item_best_food_img).performClick();
        Intent viewer = shadowOf(a).getNextStartedActivity();
        assertEquals(ImagePagerActivity.class.getName(), viewer.getComponent().getClassName());
        // The first entry of the big picture list must be this product's picture.
        assertTrue(viewer.getStringArrayListExtra(ImagePagerActivity.BIG_SMAIL_IMAGES).get(0).endsWith(picture));
    }

    private static String text(View row, int id) {
        return text(row.findViewById(id));
    }

    /**
     * Throws ClassCastException if the view is not a TextView.
     */
    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }
}
