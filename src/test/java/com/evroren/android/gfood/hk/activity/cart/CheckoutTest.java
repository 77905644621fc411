/*
 * Robolectric tests that drive checkout from cart lines through the shipping address, transport
 * and settlement screens, ending at the order list or back at the main screen. Each test registers
 * a new member and writes cart lines straight into ShopCartMgr. The transport helper opens the
 * transport screen with the extras the address screen would pass. fill sets its date, time and
 * meeting type, next presses Next and takes the settlement intent, and answer waits for the
 * settlement's reply dialog. Results are checked on screen, in the cart database and through
 * ConnectWeb queries to the server.
 */
package com.evroren.android.gfood.hk.activity.cart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.View;
import android.widget.ListView;

import com.evroren.android.gfood.hk.R;
import com.evroren.android.gfood.hk.Ui;
import com.evroren.android.gfood.hk.activity.main.MainActivity;
import com.evroren.android.gfood.hk.activity.order.OrderListActivity;
import com.evroren.android.gfood.hk.activity.personal.RegisterAreaActivity;
import com.evroren.android.gfood.hk.bean.Order;
import com.evroren.android.gfood.hk.bean.Product;
import com.evroren.android.gfood.hk.db.ShopCartMgr;
import com.evroren.android.gfood.hk.net.ConnectWeb;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class CheckoutTest {
    /**
     * The application context, used both by the cart manager and by ConnectWeb.submitOrder.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Tests seed cart lines here instead of going through the product screens, and read the cart
     * back after a submit or cancel.
     */
    private final ShopCartMgr cart = new ShopCartMgr(app);

    /** Robolectric's screen clock starts in 1970 while the app's Calendar reads the real one: the date picker's
     *  today must not fall before the minimum date the app sets from its own clock. */
    @Before
    public void clock() {
        // 600000 ms puts the shadow clock ten minutes ahead of the host clock, so it is never
        // behind a minimum the app reads from Calendar during the test.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis() + 600000);
    }

    /** Picks a row of the list dialog shown last (DialogBuilder.setItems). */
    private static void pick(int position) {
        // android.R.id.list is the ListView of an AlertDialog built with setItems, so the latest
        // dialog must be a list dialog or this cast finds nothing.
        ListView items = (ListView) ShadowDialog.getLatestDialog().findViewById(android.R.id.list);
        // The row is taken from the adapter rather than from the list's children, so the click
        // works before layout; the position doubles as the row id.
        items.performItemClick(items.getAdapter().getView(position, null, items), position, position);
    }

    /** Tomorrow from the date picker, 12:30 from the time lists, 生日派對 from the meeting types. */
    private static String fill(TransportActivity t) {
        Ui.click(t, R.id.transport_select_date);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // This Calendar is today plus one day, and the same Calendar formats the return value, so
        // callers can compare it with the order's stored delivery date.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, 1);
        date.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        // The positive button hands the date to the screen's listener, and idling the main looper
        // runs any posted work before the hour list opens.
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Ui.click(t, R.id.transport_select_time_hour);
        // Hour row 3 and minute row 2 give the 12:30 that the first test finds in
        // orderDeliveryDate.
        pick(3);
        Ui.click(t, R.id.transport_select_time_minute);
        pick(2);
        Ui.click(t, R.id.transport_select_type);
        // The meeting types arrive after the click, so the list dialog is awaited before row 1 is
        // picked.
        Ui.until(() -> ShadowDialog.getLatestDialog().findViewById(android.R.id.list) != null);
        pick(1);
        assertEquals("生日派對", Ui.text(t, R.id.transport_select_type));
        // %tF formats as yyyy-MM-dd, for example 2030-01-02.
        return String.format("%tF", c);
    }

    /** The transport screen as the shipping address screen opens it, with its points loaded. */
    private TransportActivity transport(double areaPrice) {
        // areaPrice becomes the delivery fee the transport screen shows and forwards; the tests
        // pass 120 or 100.
        Intent intent = new Intent(app, TransportActivity.class).putExtra("deliverCall", "先生").putExtra("deliverLastName", "陳大")
                .putExtra("deliverFirstName", "文").putExtra("deliverCompany", "").putExtra("deliverArea", "旺角")
                .putExtra("deliverAreaPrice", areaPrice).putExtra("deliverAddress", "彌敦道1號")
                .putExtra("deliverTelPhone", "21234567").putExtra("deliverMobilePhone", "91234567");
        TransportActivity t = Ui.open(TransportActivity.class, intent);
        // The points label gets its 現有積分 prefix only once the member's points are loaded, so
        // waiting on it means the screen is ready to be filled.
        Ui.until(() -> Ui.text(t, R.id.transport_accumulate_point_now).startsWith("現有積分"));
        return t;
    }

    private static Intent next(TransportActivity t) {
        Ui.click(t, R.id.transport_btn_next);
        // Peek waits without taking the intent; the get then removes it from the queue, so a later
        // next on the same screen cannot see this one.
        Ui.until(() -> shadowOf(t).peekNextStartedActivity() != null);
        Intent settle = shadowOf(t).getNextStartedActivity();
        assertEquals(SettlementActivity.class.getName(), settle.getComponent().getClassName());
        return settle;
    }

    /** Waits for the settlement's answer dialog after a submit (not the progress dialog, not the one before). */
    private static AlertDialog answer(Dialog before) {
        // The before check tells a retry's new dialog from the one just pressed; ProgressDialog is
        // an AlertDialog, so it is excluded, and isShowing skips dialogs already dismissed.
        Ui.until(() -> {
            Dialog d = ShadowAlertDialog.getLatestAlertDialog();
            return d != null && d != before && !(d instanceof ProgressDialog) && d.isShowing();
        });
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void checksOutFromTheCartThroughAddressTransportAndSettlementToTheOrderList() {
        // A new phone number and member on each run keep other runs' cart lines and orders out of
        // this user's counts.
        String phone = Ui.phone(), user = Ui.member(phone, "secret1");
        cart.save(Ui.cartLine(user, 101, "咖喱雞", 80, "1份($80)", 0, 1, 2));     // 160, 6 meals
        cart.save(Ui.cartLine(user, 201, "四人套餐", 680, "四人套餐", 1, 4, 1));  // 680, ceil(4.4) = 5 meals
        // openCart(2) returns only once both lines are listed.
        ShopCartActivity shop = ShopCartActivityTest.openCart(2);
        Ui.click(shop, R.id.shopcart_go_btn_next);
        ShippingAddressActivity address = Ui.follow(shop, ShippingAddressActivity.class);

        // profile prefilled; a member without a saved area price picks the area
        Ui.until(() -> phone.equals(Ui.text(address, R.id.shipping_address_deliver_tel_phone)));
        // These fields come prefilled for the member; the test changes only the last name and the
        // area.
        assertEquals("中環", Ui.text(address, R.id.shipping_address_register_area));
        assertEquals("大文", Ui.text(address, R.id.shipping_address_deliver_firstname));
        assertEquals("皇后大道中1號", Ui.text(address, R.id.shipping_address_deliver_address));
        Ui.type(address, R.id.shipping_address_deliver_lastname, "陳大");
        Ui.click(address, R.id.shipping_address_btn_next);
        // Next is refused while no delivery area has been picked, even though a registered area is
        // shown.
        assertEquals("請選擇區!", Ui.toast());
        Ui.click(address, R.id.shipping_address_deliver_area);
        RegisterAreaActivity picker = Ui.follow(address, RegisterAreaActivity.class);
        ListView areas = (ListView) picker.findViewById(R.id.register_area_sosUniversalListView);
        Ui.until(() -> areas.getAdapter() != null);
        areas.performItemClick(areas.getAdapter().getView(3, null, areas), 3, 3);   // 九龍 旺角, $120
        // Robolectric does not pass a finished activity's result back by itself, so the picker's
        // result is delivered to the address screen by hand.
        shadowOf(address).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals("旺角", Ui.text(address, R.id.shipping_address_deliver_area));
        Ui.click(address, R.id.shipping_address_btn_next);
        TransportActivity transport = Ui.follow(address, TransportActivity.class);

        // points worth, delivery fee of the picked area, coupon, date, time, meeting type
        Ui.until(() -> Ui.text(transport, R.id.transport_accumulate_point_price).equals("積分價值：$0"));
        assertEquals("現有積分：0", Ui.text(transport, R.id.transport_accumulate_point_now));
        // The cart subtotal of 840 is under the 2700 free-delivery line, so the area's $120 fee
        // applies.
        assertTrue(Ui.text(transport, R.id.transport_btn_radio_deliver).startsWith("$120.0 (送貨"));
        String date = fill(transport);
        // Ticking the coupon box shows the code field; GF50 is checked when Next is pressed.
        Ui.click(transport, R.id.transport_has_preferential_boolean);
        Ui.type(transport, R.id.transport_preferential_context, "GF50");
        Intent toSettlement = next(transport);
        // The settlement is built from the captured intent with Ui.open, since next only takes the
        // intent.
        SettlementActivity settlement = Ui.open(SettlementActivity.class, toSettlement);

        // 11份 is the two lines' 6 + 5 meals.
        Ui.until(() -> Ui.text(settlement, R.id.settlement_dinner).equals("11份"));
        assertEquals("$840.0", Ui.text(settlement, R.id.settlement_dis_total));
        assertEquals("$50.0", Ui.text(settlement, R.id.settlement_dis_num));
        assertEquals("$0", Ui.text(settlement, R.id.settlement_point));
        assertEquals("$120.0", Ui.text(settlement, R.id.settlement_fare));
        // 840 − 50 coupon − 0 points + 120 fare = 910.
        assertEquals("$910.0", Ui.text(settlement, R.id.settlement_total_sum));
        Ui.type(settlement, R.id.settlement_remark, "請按門鈴");
        Ui.click(settlement, R.id.settlement_btn_submit);
        AlertDialog ok = answer(null);
        assertEquals("提交訂單成功", shadowOf(ok).getMessage().toString());
        ok.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the positive button's work (emptying the cart, finishing the screens,
        // opening the order list) before the checks below.
        ShadowLooper.idleMainLooper();

        assertEquals(0, cart.getAllShopCart(user).size());
        assertTrue(settlement.isFinishing() && transport.isFinishing() && address.isFinishing() && shop.isFinishing());
        OrderListActivity orders = Ui.follow(settlement, OrderListActivity.class);
        Ui.until(() -> orders.getListAdapter() != null && orders.getListAdapter().getCount() == 1);
        Order order = (Order) orders.getListAdapter().getItem(0);
        // The list gives the total as a string without decimals.
        assertEquals("910", order.orderTotalPrice);
        // The list row lacks the detail fields, so the order is fetched again by its id.
        order = new ConnectWeb().getOrderDetail(order.orderId);
        assertEquals("11", order.orderDinner);
        assertEquals("生日派對", order.meetingName);
        assertEquals(date + " 12:30", order.orderDeliveryDate);
        // The picked area comes before the profile's street address.
        assertEquals("旺角 皇后大道中1號", order.orderReceiverAddress);
    }

    @Test
    public void deliveryIsFreeFrom2700AndForPickup() {
        String user = Ui.member(Ui.phone(), "secret1");
        // 45 × 60 = 2700, exactly at the line, so delivery shows $0.00, the intent carries a 0 fee
        // and the method is "pay".
        cart.save(Ui.cartLine(user, 104, "揚州炒飯", 60, "1份($60)", 0, 1, 45));   // 2700
        TransportActivity t = transport(120.0);
        assertTrue(Ui.text(t, R.id.transport_btn_radio_deliver).startsWith("$0.00 (送貨"));
        fill(t);
        Intent settle = next(t);
        // The −1 default tells a missing extra apart from a real 0.
        assertEquals(0.0, settle.getDoubleExtra("deliverAreaPrice", -1), 0);
        assertEquals("pay", settle.getStringExtra("shippingMethod"));

        ContentValues less = new ContentValues();
        less.put(Product.PRODUCT_BUYNUM, 44);   // 2640
        // 44 portions = 2640, under 2700, so the $120 fee comes back.
        cart.update(less, user, 104, "1份($60)");
        t = transport(120.0);
        assertTrue(Ui.text(t, R.id.transport_btn_radio_deliver).startsWith("$120.0 (送貨"));
        // Choosing self-pickup sends a 0 fee and method "free" even below the line, and cartPrice
        // still carries the 2640 subtotal.
        Ui.click(t, R.id.transport_btn_radio_ziqu);
        fill(t);
        settle = next(t);
        assertEquals(0.0, settle.getDoubleExtra("deliverAreaPrice", -1), 0);
        assertEquals("free", settle.getStringExtra("shippingMethod"));
        assertEquals(2640.0, settle.getDoubleExtra("cartPrice", 0), 0);
    }

    @Test
    public void couponMustBeGivenWhenTickedAndValidElseUntickToGoOn() {
        Ui.member(Ui.phone(), "secret1");
        // No cart lines are needed here; the coupon checks run when Next is pressed.
        TransportActivity t = transport(100.0);
        fill(t);
        Ui.click(t, R.id.transport_has_preferential_boolean);
        assertEquals(View.VISIBLE, t.findViewById(R.id.transport_preferential_context).getVisibility());
        Ui.click(t, R.id.transport_btn_next);
        // A ticked box with no code and an unknown code each stop at a toast, and no activity is
        // started.
        assertEquals("請輪入推廣號碼", Ui.toast());
        Ui.type(t, R.id.transport_preferential_context, "NOPE");
        Ui.click(t, R.id.transport_btn_next);
        assertEquals("優惠號碼無效", Ui.toast());
        assertNull(shadowOf(t).getNextStartedActivity());

        // Unticking hides the field, and Next then forwards preferentialPrice 0 whatever code was
        // typed.
        Ui.click(t, R.id.transport_has_preferential_boolean);
        assertEquals(View.GONE, t.findViewById(R.id.transport_preferential_context).getVisibility());
        assertEquals(0.0, next(t).getDoubleExtra("preferentialPrice", -1), 0);
        Ui.click(t, R.id.transport_has_preferential_boolean);
        // Ticking again shows the field empty, so the refused code is not kept.
        assertEquals("", Ui.text(t, R.id.transport_preferential_context));
    }

    @Test
    public void pointsUsedMayNotExceedWhatTheyAreWorth() {
        String user = Ui.member(Ui.phone(), "secret1");
        cart.save(Ui.cartLine(user, 101, "咖喱雞", 80, "1份($80)", 0, 1, 1));
        // an order of $1000 earns 100 points, worth $10
        assertEquals("提交訂單成功", new ConnectWeb().submitOrder(app, user, 0, 80, 920, 1000, 3, "中環", "先生", "陳大", "文", "",
                "皇后大道中1號", "21234567", "91234567", "pay", "2030-01-02", "12", "30", 1, 0, ""));
        TransportActivity t = transport(100.0);
        assertEquals("現有積分：100", Ui.text(t, R.id.transport_accumulate_point_now));
        assertEquals("積分價值：$10", Ui.text(t, R.id.transport_accumulate_point_price));
        // 11 exceeds the $10 the points are worth, so a toast appears and the field is put back to
        // 0.
        Ui.type(t, R.id.transport_pay_price, "11");
        assertEquals("積分價值不夠!", Ui.toast());
        assertEquals("0", Ui.text(t, R.id.transport_pay_price));
        Ui.type(t, R.id.transport_pay_price, "10");
        fill(t);
        Intent settle = next(t);
        // The points used travel to the settlement as an int extra.
        assertEquals(10, settle.getIntExtra("pointPrice", -1));
        SettlementActivity s = Ui.open(SettlementActivity.class, settle);
        assertEquals("$10", Ui.text(s, R.id.settlement_point));
        assertEquals("$170.0", Ui.text(s, R.id.settlement_total_sum));   // 80 - 10 + 100
    }

    @Test
    public void aRefusedOrderOffersRetryAndCancelKeepsTheCart() {
        String user = Ui.member(Ui.phone(), "secret1");
        // Product 999 is in the local cart, but the server refuses it at submit.
        cart.save(Ui.cartLine(user, 999, "已下架", 50, "1份($50)", 0, 1, 1));   // no longer sold
        TransportActivity t = transport(100.0);
        fill(t);
        SettlementActivity s = Ui.open(SettlementActivity.class, next(t));
        // The single portion counts as 3份.
        Ui.until(() -> Ui.text(s, R.id.settlement_dinner).equals("3份"));
        Ui.click(s, R.id.settlement_btn_submit);
        AlertDialog refused = answer(null);
        assertEquals("商品不存在：999", shadowOf(refused).getMessage().toString());
        assertEquals("重試", refused.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        refused.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button, labelled 重試, submits again; answer(refused) waits for a new dialog
        // rather than the one pressed.
        AlertDialog again = answer(refused);
        assertEquals("商品不存在：999", shadowOf(again).getMessage().toString());

        // Cancelling finishes both screens and opens MainActivity, the cart keeps its line, and
        // the server holds no orders for this member.
        again.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(s.isFinishing() && t.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1, cart.getAllShopCart(user).size());
        assertNull(new ConnectWeb().getAllOrderList(user));
    }
}
