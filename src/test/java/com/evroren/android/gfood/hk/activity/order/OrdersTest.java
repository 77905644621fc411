package com.evroren.android.gfood.hk.activity.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evroren.android.gfood.hk.R;
import com.evroren.android.gfood.hk.Ui;
import com.evroren.android.gfood.hk.bean.Order;
import com.evroren.android.gfood.hk.bean.Product;
import com.evroren.android.gfood.hk.db.ShopCartMgr;
import com.evroren.android.gfood.hk.image.ImagePagerActivity;
import com.evroren.android.gfood.hk.net.ConnectWeb;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class OrdersTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** A fresh member, logged in, with one cart line of 咖喱雞 1份 x2. */
    private static String memberWithCart() {
        Application app = RuntimeEnvironment.getApplication();
        // Storage and camera are granted up front, so the picture steps below find them already
        // allowed.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        String user = Ui.member(Ui.phone(), "secret1");
        // 80 x 2 gives 160 of goods, the amount order() passes as the goods total.
        new ShopCartMgr(app).save(Ui.cartLine(user, 101, "咖喱雞", 80, "1份($80)", 0, 1, 2));
        return user;
    }

    /** Places an order of the member's cart through the app's own call. */
    private static void order(String user, double total) {
        // Goods are 160 and the rest of the total is the second fee: a total of 200 gives 40. The
        // returned message must match exactly.
        assertEquals("提交訂單成功", new ConnectWeb().submitOrder(RuntimeEnvironment.getApplication(), user, 0, 160, total - 160,
                total, 2, "中環", "先生", "陳", "大文", "好食公司", "皇后大道中1號", "21234567", "91234567",
                "pay", "2030-01-02", "12", "30", 0, 0, ""));
    }

    private static Order row(OrderListActivity list, int i) {
        return (Order) list.getListAdapter().getItem(i);
    }

    /** Opens the order list from the home screen's left menu. */
    private static OrderListActivity orderList() {
        return Ui.follow(Ui.menu("訂單/上存收據"), OrderListActivity.class);
    }

    /**
     * Any earlier toast with the same text also matches, which is why the tests reset ShadowToast
     * before an upload.
     */
    private static void toasted(String text) {
        Ui.until(() -> ShadowToast.showedToast(text));
    }

    /** A picture file as the album hands it back. */
    private File picture() throws Exception {
        File pic = tmp.newFile();
        try (FileOutputStream out = new FileOutputStream(pic)) {
            // A real 40x30 JPEG, so decoding it gives a bitmap.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return pic;
    }

    /** Taps 相冊 in the 上存收據 dialog shown last and returns the picker's intent. */
    private static Intent album(Activity screen) {
        ((ListView) ShadowDialog.getLatestDialog().findViewById(android.R.id.list)).performItemClick(null, 1, 1);
        return shadowOf(screen).getNextStartedActivityForResult().intent;
    }

    /** The system rebuilds the screen while the album is open: the picture comes back before onResume. */
    @SuppressWarnings("unchecked")
    private static <T extends Activity> T rebuiltWithPicture(ActivityController<T> shown, Intent pick, File pic) {
        Bundle state = new Bundle();
        // State is saved before destroy so that the new instance can be created from it.
        shown.pause().stop().saveInstanceState(state).destroy();
        ActivityController<T> again = Robolectric.buildActivity((Class<T>) shown.get().getClass(), shown.getIntent()).create(state).start();
        // The result arrives after start and before resume, so the rebuilt screen must already
        // know, from its saved state, which order the picture is for.
        shadowOf(again.get()).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(pic)));
        return again.resume().get();
    }

    @Test
    public void ordersDetailAndReceiptFromAlbum() throws Exception {
        String user = memberWithCart();
        OrderListActivity list;
        // a member with no orders pulls the list down before its first load has come in (held back
        // here, while the pull's request runs at once): it stays empty
        synchronized (Looper.getMainLooper().getQueue()) {
            // The pull's request runs inline while the main queue is held, so the first load
            // cannot be delivered yet.
            ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
            list = orderList();
            Ui.pull(list.getListView());
            // The override is cleared before the queue is released, so later loads use the default
            // executor.
            ShadowPausedAsyncTask.overrideExecutor(null);
        }
        ListView lv = list.getListView();
        // The held-back first load arrives later and still leaves the list empty.
        assertEquals(0, list.getListAdapter().getCount());

        // the orders placed since then appear after the next pull
        order(user, 200);
        order(user, 230);
        Ui.pull(lv);
        assertEquals(2, list.getListAdapter().getCount());
        // The list is newest first, so the 230 order placed second is row 0.
        assertEquals("230", row(list, 0).orderTotalPrice);
        Order first = row(list, 1);
        assertEquals("200", first.orderTotalPrice);
        View view = list.getListAdapter().getView(1, null, lv);
        assertEquals("訂單編號：" + first.orderNo, ((TextView) view.findViewById(R.id.item_order_no)).getText().toString());
        assertEquals("訂單狀態：未付款", ((TextView) view.findViewById(R.id.item_order_state)).getText().toString());

        // the second row (under the pull header) opens the first order with its line
        lv.performItemClick(view, 2, first.orderId);
        OrderDetailActivity detail = Ui.follow(list, OrderDetailActivity.class);
        Ui.until(() -> ("訂單編號：" + first.orderNo).equals(Ui.text(detail, R.id.order_detail_order_no)));
        assertEquals("200", Ui.text(detail, R.id.order_detail_order_total_price));
        assertEquals("送貨", Ui.text(detail, R.id.order_detail_shipping_method));
        assertEquals(1, detail.getListAdapter().getCount());
        assertEquals("咖喱雞", ((Product) detail.getListAdapter().getItem(0)).productName);
        assertEquals(View.GONE, detail.findViewById(R.id.order_detail_receipt).getVisibility());

        // 上存收據 -> 相冊: the picker hands back a picture file
        Ui.click(detail, R.id.order_detail_head_btn_showRight);
        Intent pick = album(detail);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());
        // a picked file that is no picture (decoding to null, as on a device) is not uploaded
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        File note = tmp.newFile("note.txt");
        Files.write(note.toPath(), "no picture".getBytes());
        shadowOf(detail).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(note)));
        // The reset comes after the rejected file, so the next wait matches only the real upload's
        // toast.
        ShadowToast.reset();
        shadowOf(detail).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture())));
        toasted("圖片上存成功");
        Ui.until(() -> Ui.threadsEnded(OrderListActivity.class.getPackage().getName())); // an upload's thread ends with the upload
        Ui.until(() -> detail.findViewById(R.id.order_detail_receipt).getVisibility() == View.VISIBLE);
        assertTrue(detail.order.annexUrl, detail.order.annexUrl.contains("/admin/../upload/" + first.orderId + "-"));
        // the uploaded receipt opens in the image viewer
        Ui.click(detail, R.id.order_detail_receipt);
        ImagePagerActivity viewer = Ui.follow(detail, ImagePagerActivity.class);
        assertEquals(detail.order.annexUrl, viewer.getIntent().getStringArrayListExtra(ImagePagerActivity.BIG_SMAIL_IMAGES).get(0));
        // the list heard of the upload and shows the receipt on the order's row
        toasted("刷新成功");
        assertEquals(detail.order.annexUrl, row(list, 1).annexUrl);
        // The other order is untouched; its annexUrl stays "".
        assertEquals("", row(list, 0).annexUrl);
    }

    @Test
    public void rowPictureUploadsForThatUnpaidOrderOnly() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        String user = memberWithCart();
        order(user, 200);
        order(user, 300);
        OrderListActivity list = orderList();
        Ui.until(() -> list.getListAdapter() != null && list.getListAdapter().getCount() == 2);
        ListView lv = list.getListView();

        // a paid order takes no receipt: its picture opens nothing
        Dialog before = ShadowDialog.getLatestDialog();
        // Only the adapter's item is changed; getView reads the state from it again.
        row(list, 0).orderState = "已付款";
        View paid = list.getListAdapter().getView(0, null, lv);
        assertEquals("訂單狀態：已付款", ((TextView) paid.findViewById(R.id.item_order_state)).getText().toString());
        paid.findViewById(R.id.item_order_image).performClick();
        // The same dialog is still the latest, so no new dialog was opened.
        assertSame(before, ShadowDialog.getLatestDialog());

        // the unpaid order's picture -> 拍照: the camera's picture goes to that order
        Order unpaid = row(list, 1);
        list.getListAdapter().getView(1, null, lv).findViewById(R.id.item_order_image).performClick();
        ((ListView) ShadowDialog.getLatestDialog().findViewById(android.R.id.list)).performItemClick(null, 0, 0);
        Intent shot = shadowOf(list).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.getAction());
        ShadowToast.reset();
        shadowOf(list).receiveResult(shot, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)));
        toasted("圖片上存成功");
        Ui.until(() -> Ui.threadsEnded(OrderListActivity.class.getPackage().getName())); // an upload's thread ends with the upload
        Ui.until(() -> !"".equals(row(list, 1).annexUrl));
        assertTrue(row(list, 1).annexUrl, row(list, 1).annexUrl.contains("/admin/../upload/" + unpaid.orderId + "-"));
        assertEquals(unpaid.orderId, row(list, 1).orderId);
        assertEquals("", row(list, 0).annexUrl);
    }

    @Test
    public void pictureBackInARebuiltScreenGoesToTheTappedOrder() throws Exception {
        String user = memberWithCart();
        order(user, 200);
        order(user, 300);
        // Index 1 is the older order, because the list is newest first.
        Order first = new ConnectWeb().getAllOrderList(user).get(1);
        ActivityController<OrderDetailActivity> detail = Robolectric.buildActivity(OrderDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), OrderDetailActivity.class).putExtra("orderId", first.orderId)).setup();
        Ui.until(() -> ("訂單編號：" + first.orderNo).equals(Ui.text(detail.get(), R.id.order_detail_order_no)));
        Ui.click(detail.get(), R.id.order_detail_head_btn_showRight);
        ShadowToast.reset();
        // The detail is rebuilt while the album is open. The order id must come back through its
        // saved state.
        rebuiltWithPicture(detail, album(detail.get()), picture());
        toasted("圖片上存成功");

        // the list: the newest order's picture -> 相冊
        ActivityController<OrderListActivity> list = Robolectric.buildActivity(OrderListActivity.class).setup();
        Ui.until(() -> list.get().getListAdapter() != null && list.get().getListAdapter().getCount() == 2);
        // Row 0's picture is tapped before the rebuild, and the upload after the rebuild must
        // still go to that row's order.
        list.get().getListAdapter().getView(0, null, list.get().getListView()).findViewById(R.id.item_order_image).performClick();
        ShadowToast.reset();
        OrderListActivity again = rebuiltWithPicture(list, album(list.get()), picture());
        toasted("圖片上存成功");
        Ui.until(() -> again.getListAdapter() != null && !"".equals(row(again, 0).annexUrl));
        assertTrue(row(again, 0).annexUrl, row(again, 0).annexUrl.contains("/admin/../upload/" + row(again, 0).orderId + "-"));
    }
}
