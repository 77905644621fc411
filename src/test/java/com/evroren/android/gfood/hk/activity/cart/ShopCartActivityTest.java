/*
 * Robolectric tests of the cart screen: rows listed from ShopCartMgr, the subtotal line, the
 * quantity dialog, deleting and refusing an empty checkout. openCart reaches the cart from
 * MainActivity's header button and is also used by CheckoutTest. Quantity changes and deletes take
 * effect after a delay, so the tests wait on the database and on updateRightCartHandler before
 * checking the screen.
 */
package com.evroren.android.gfood.hk.activity.cart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.database.DataSetObserver;
import android.view.View;
import android.widget.TextView;

import com.evroren.android.gfood.hk.R;
import com.evroren.android.gfood.hk.Ui;
import com.evroren.android.gfood.hk.activity.main.MainActivity;
import com.evroren.android.gfood.hk.db.ShopCartMgr;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ShopCartActivityTest {
    /**
     * Seeds and reads the cart database directly, next to what the screen shows.
     */
    private final ShopCartMgr cart = new ShopCartMgr(RuntimeEnvironment.getApplication());


    /** Opens the cart from the home screen's header cart button and waits for its rows. */
    static ShopCartActivity openCart(int rows) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);   // granted at first start
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Ui.click(main, R.id.main_head_btn_showRight);
        ShopCartActivity shop = Ui.follow(main, ShopCartActivity.class);
        // With rows 0 the adapter may never fill, so the empty view becoming visible is the signal
        // instead.
        Ui.until(() -> rows == 0 ? shop.findViewById(R.id.shopcart_none).getVisibility() == View.VISIBLE
                : shop.getListAdapter() != null && shop.getListAdapter().getCount() == rows);
        return shop;
    }

    private static View row(ShopCartActivity shop, int i) {
        // Each call builds a fresh row view from the adapter; tests hold on to one and read it
        // again after the dialog changes it.
        return shop.getListAdapter().getView(i, null, shop.getListView());
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Taps the row's quantity, types a number into the dialog and submits it. */
    private static void quantity(View row, String num) {
        row.findViewById(R.id.item_shopcart_num).performClick();
        ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_num_dialog)).setText(num);
        // The dialog's right button submits the typed number.
        Ui.clickDialog(R.id.dialog_btn_right);
    }

    @Test
    public void listsLinesChangesQuantityDeletesAndRefusesAnEmptyCheckout() throws Exception {
        String user = Ui.member(Ui.phone(), "secret1");
        cart.save(Ui.cartLine(user, 101, "咖喱雞", 80, "1份($80)", 0, 1, 2));
        cart.save(Ui.cartLine(user, 201, "四人套餐", 680, "四人套餐", 1, 4, 1));
        ShopCartActivity shop = openCart(2);
        assertEquals(View.GONE, shop.findViewById(R.id.shopcart_none).getVisibility());
        // 80 × 2 + 680 = 840 and 2 + 1 = 3 items, separated by three non-breaking spaces.
        assertEquals("總計:HKD840.00\u00a0\u00a0\u00a0数量: 3", Ui.text(shop, R.id.shopcart_subtotal));
        View set = row(shop, 0), dish = row(shop, 1);   // newest line first
        assertEquals("四人套餐", text(set, R.id.item_shopcart_name));
        assertEquals("HKD680.00", text(set, R.id.item_shopcart_unitprice));
        assertEquals("咖喱雞", text(dish, R.id.item_shopcart_name));
        // The price column shows the line total: 80 × 2 = 160.
        assertEquals("HKD160.00", text(dish, R.id.item_shopcart_unitprice));
        assertEquals("2", text(dish, R.id.item_shopcart_num));

        quantity(dish, "3");
        // 3 × 80 + 680 = 920; the update is applied later, so the subtotal is awaited.
        Ui.until(() -> Ui.text(shop, R.id.shopcart_subtotal).contains("HKD920.00"));
        assertEquals(3, cart.findProduct(user, 101, "1份($80)"));
        assertEquals("3", text(dish, R.id.item_shopcart_num));

        row(shop, 1).findViewById(R.id.item_shopcart_delete).performClick();
        // until the main thread takes the worker's result, the adapter still holds the rows the list view knows
        for (int i = 0; i < 600 && !shop.updateRightCartHandler.hasMessages(1); i++) {
            Thread.sleep(50);
        }
        // At that moment the list view's count and the adapter's must still agree; if the adapter
        // changed off the main thread they would differ.
        assertEquals(shop.getListView().getCount(), shop.getListAdapter().getCount());
        Ui.until(() -> shop.getListAdapter().getCount() == 1);
        assertEquals("四人套餐", cart.getAllShopCart(user).get(0).productName);
        // An array, so the anonymous observer can set the flag.
        boolean[] told = {false};   // the list view is told that the last row went
        shop.getListAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                told[0] = true;
            }
        });
        row(shop, 0).findViewById(R.id.item_shopcart_delete).performClick();
        Ui.until(() -> shop.findViewById(R.id.shopcart_none).getVisibility() == View.VISIBLE);
        assertEquals(0, cart.getAllShopCart(user).size());
        // An empty cart shows a shorter total with no currency or item count.
        assertEquals("總計: 0", Ui.text(shop, R.id.shopcart_subtotal));
        assertTrue(told[0]);

        Ui.click(shop, R.id.shopcart_go_btn_next);
        // An empty checkout is refused with a toast, and no screen is started.
        assertEquals("購物車內沒有商品", Ui.toast());
        assertNull(shadowOf(shop).getNextStartedActivity());
    }

    @Test
    public void quantityOutside1To100IsPutBackAndTheMinusStopsAt1() {
        String user = Ui.member(Ui.phone(), "secret1");
        cart.save(Ui.cartLine(user, 102, "豉汁蒸排骨", 90, "1份($90)", 0, 1, 2));
        ShopCartActivity shop = openCart(1);
        View dish = row(shop, 0);
        // 0 and 101 fall outside 1–100, and 99999999999 is beyond int range; each one leaves both
        // the row and the database at 2.
        for (String bad : new String[]{"0", "101", "99999999999"}) {
            quantity(dish, bad);
            assertEquals("2", text(dish, R.id.item_shopcart_num));
            assertEquals(2, cart.findProduct(user, 102, "1份($90)"));
        }
        // 100 is the top of the accepted range.
        quantity(dish, "100");
        Ui.until(() -> cart.findProduct(user, 102, "1份($90)") == 100);
        assertEquals("100", text(dish, R.id.item_shopcart_num));

        dish.findViewById(R.id.item_shopcart_num).performClick();
        TextView num = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_num_dialog);
        num.setText("2");
        // Starting from 2, two taps on minus end at 1, not 0.
        Ui.clickDialog(R.id.dialog_btn_minus);
        Ui.clickDialog(R.id.dialog_btn_minus);
        assertEquals("1", num.getText().toString());
        // a cleared field is left as it is by plus and minus
        num.setText("");
        Ui.clickDialog(R.id.dialog_btn_plus);
        Ui.clickDialog(R.id.dialog_btn_minus);
        assertEquals("", num.getText().toString());
    }
}
