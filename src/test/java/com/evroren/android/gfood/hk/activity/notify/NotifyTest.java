/*
 * Covers the notification screens. The list loads messages, keeps them in the local database and
 * shows them; a row opens a detail screen whose web button starts a browser intent, and a row
 * added to the database later shows up after a pull to refresh. Detail screens opened directly
 * with extras check how a link gets its scheme and how the link button and picture hide when their
 * values are empty. A detail screen opened with no extras loads the top message itself, and its
 * back button goes to the list.
 */
package com.evroren.android.gfood.hk.activity.notify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evroren.android.gfood.hk.R;
import com.evroren.android.gfood.hk.Ui;
import com.evroren.android.gfood.hk.bean.MyNotify;
import com.evroren.android.gfood.hk.db.MyNotifyMgr;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NotifyTest {

    @Test
    public void messagesStoredListedAndShown() {
        NotifyListActivity list = Ui.follow(Ui.menu("通知"), NotifyListActivity.class);
        // The adapter exists only once the first load has finished, so the database is read after
        // the messages were saved.
        Ui.until(() -> list.getListAdapter() != null);
        // the stand-in holds 22 messages: the 20 newest are kept in the database, newest first
        List<MyNotify> stored = new MyNotifyMgr(RuntimeEnvironment.getApplication()).getNotificationList();
        // Of 22 messages only 20 are kept, with ids 22 down to 3, so the two oldest (ids 2 and 1)
        // are dropped.
        assertEquals(20, stored.size());
        assertEquals(22, stored.get(0).myNotifyId);
        assertEquals(3, stored.get(19).myNotifyId);
        ListAdapter a = list.getListAdapter();
        assertEquals(20, a.getCount());
        ListView lv = list.getListView();
        // Adapter index 1 is the second-newest message, the one whose link, message_21, is checked
        // below.
        View row = a.getView(1, null, lv);
        assertEquals("冬季火鍋", ((TextView) row.findViewById(R.id.item_my_notify_title)).getText().toString());
        assertEquals("火鍋套餐登場。", ((TextView) row.findViewById(R.id.item_my_notify_content)).getText().toString());

        // the list's header row is position 0, so the second message is at position 2
        lv.performItemClick(row, 2, a.getItemId(1));
        NotifyDetailActivity detail = Ui.follow(list, NotifyDetailActivity.class);
        assertEquals("冬季火鍋", Ui.text(detail, R.id.my_notify_detail_title));
        assertEquals("火鍋套餐登場。", Ui.text(detail, R.id.my_notify_detail_content));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.my_notify_detail_btn_web_details).getVisibility());
        Ui.click(detail, R.id.my_notify_detail_btn_web_details);
        Intent web = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("http://www.store.example/message_21.html", web.getDataString());

        // a message stored since (as GetMsg's sync stores it) shows after a pull
        ContentValues cv = new ContentValues();
        // Stores id 23 with only a title, the same way a sync would add a newer message.
        cv.put(MyNotify.ID, 23);
        cv.put(MyNotify.MYNOTIFY_TITLE, "新春盆菜");
        new MyNotifyMgr(RuntimeEnvironment.getApplication()).save(23, cv);
        Ui.pull(lv);
        // Item id 23 at position 0 shows that the pull reloads from the database, newest first.
        assertEquals(23, list.getListAdapter().getItemId(0));
    }

    /**
     * Opens the detail screen directly with the extras a list row would pass: id 7, an empty image
     * and the given link.
     */
    private static NotifyDetailActivity stored(String url) {
        return Ui.open(NotifyDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(), NotifyDetailActivity.class)
                .putExtra("myNotifyId", 7).putExtra("myNotifyTitle", "t").putExtra("myNotifyContent", "c")
                .putExtra("myNotifyImage", "").putExtra("webDetailsUrl", url));
    }

    @Test
    public void webLinkGetsSchemeAndHidesWhenMissing() {
        NotifyDetailActivity detail = stored("www.store.example/message_7.html");
        Ui.click(detail, R.id.my_notify_detail_btn_web_details);
        assertEquals("http://www.store.example/message_7.html", shadowOf(detail).getNextStartedActivity().getDataString());
        // The empty myNotifyImage extra hides the picture view.
        assertEquals(View.GONE, detail.findViewById(R.id.my_notify_detail_image).getVisibility());
        detail = stored("https://www.store.example/message_7.html");   // a link with its scheme is kept
        Ui.click(detail, R.id.my_notify_detail_btn_web_details);
        assertEquals("https://www.store.example/message_7.html", shadowOf(detail).getNextStartedActivity().getDataString());
        // An empty link hides the web button altogether.
        assertEquals(View.GONE, stored("").findViewById(R.id.my_notify_detail_btn_web_details).getVisibility());
    }

    @Test
    public void detailWithoutIdFetchesTopMessage() {
        // With no myNotifyId extra, the screen fetches the newest message itself, so the test
        // waits for its title to appear.
        NotifyDetailActivity detail = Ui.open(NotifyDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(), NotifyDetailActivity.class));
        Ui.until(() -> "聖誕預訂".equals(Ui.text(detail, R.id.my_notify_detail_title)));
        assertEquals("聖誕大餐接受預訂。", Ui.text(detail, R.id.my_notify_detail_content));
        // opened from a push, its back button leads to the list and closes the detail
        Ui.click(detail, R.id.public_head_btn_left);
        Intent next = shadowOf(detail).getNextStartedActivity();
        assertEquals(NotifyListActivity.class.getName(), next.getComponent().getClassName());
        // The list is started with isPush set to true, and the detail screen finishes, so pressing
        // back from the list does not return to the detail screen.
        assertTrue(next.getBooleanExtra("isPush", false));
        assertTrue(detail.isFinishing());
    }
}
