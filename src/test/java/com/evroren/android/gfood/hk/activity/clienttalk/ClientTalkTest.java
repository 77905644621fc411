/*
 * Robolectric tests of the customer comment screens: the comment list, which loads a second page
 * on scrolling, and the 我的評價 form with its purchase-option dialog, ratings, survey grid and answer
 * dialog. talks and myTalk open each screen and wait for their data. project, survey, rate and
 * submit drive the form, and dialogMessage reads the app's own dialog text. A successful comment
 * is checked by reopening the list, where it comes first. One test points the option and survey
 * URLs at an unreachable host and restores them in finally.
 */
package com.evroren.android.gfood.hk.activity.clienttalk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.evroren.android.gfood.hk.R;
import com.evroren.android.gfood.hk.Ui;
import com.evroren.android.gfood.hk.bean.ClientTalk;
import com.evroren.android.gfood.hk.net.HttpsUrl;
import com.evroren.android.gfood.hk.ui.LoadMoreListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class ClientTalkTest {

    /** Opens 客戶話語 from the home screen's left menu. */
    private static ClientTalkListActivity talks() {
        // Ui.menu opens the named entry of the home screen's left menu.
        ClientTalkListActivity list = Ui.follow(Ui.menu("客戶話語"), ClientTalkListActivity.class);
        Ui.until(() -> list.getListAdapter() != null);
        return list;
    }

    /** Opens 我的評價 from the comment list and waits for its options and survey items. */
    private static MyTalkActivity myTalk(ClientTalkListActivity list) {
        Ui.click(list, R.id.client_talk_btn_my_talk);
        MyTalkActivity my = Ui.follow(list, MyTalkActivity.class);
        GridView grid = (GridView) my.findViewById(R.id.my_talk_investigate_gridview);
        // The grid has children only after the survey items load.
        Ui.until(() -> grid.getChildCount() > 0);
        return my;
    }

    private static ClientTalk talk(ListAdapter a, int i) {
        return (ClientTalk) a.getItem(i);
    }

    /** Picks 選購 option i from the dialog the button opens. */
    private static void project(MyTalkActivity my, int i) {
        Ui.click(my, R.id.my_talk_project_name);
        ((ListView) ShadowDialog.getLatestDialog().findViewById(android.R.id.list)).performItemClick(null, i, i);
    }

    private static void survey(MyTalkActivity my, int i) {
        GridView grid = (GridView) my.findViewById(R.id.my_talk_investigate_gridview);
        // getChildAt counts visible children, so i matches the item position only while the grid
        // is scrolled to the top.
        grid.performItemClick(grid.getChildAt(i), i, i);
    }

    private static void rate(MyTalkActivity my, int id, float stars) {
        ((RatingBar) my.findViewById(id)).setRating(stars);
    }

    private static String submit(MyTalkActivity my) {
        Ui.click(my, R.id.my_talk_btn_submit);
        // Returns the toast left by the form's first failed check.
        return Ui.toast();
    }

    private static String dialogMessage() {
        TextView t = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message);
        // Gives "" when the latest dialog has no dialog_message view, such as a progress dialog,
        // so polling callers keep waiting.
        return t == null ? "" : t.getText().toString();
    }

    @Test
    public void commentsByPageAndMyComment() {
        ClientTalkListActivity list = talks();
        ListAdapter a = list.getListAdapter();
        // The first page holds 5 comments.
        assertEquals(5, a.getCount());
        View row = a.getView(0, null, list.getListView());
        assertEquals(talk(a, 0).companyName + " 話語", ((TextView) row.findViewById(R.id.item_client_talk_company_name)).getText().toString());

        // scrolling to the last row brings page 2 below; fetched off the main thread (at once
        // here), it joins the list only on the main thread, where the list view is told
        ClientTalk fifth = talk(a, 4);
        LoadMoreListView lv = (LoadMoreListView) list.getListView();
        // Touch scrolling, then 5 of 6 visible rows from row 0, puts the last row on screen, which
        // starts loading page 2.
        lv.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
        // AsyncTask work then runs at once on the calling thread.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        lv.onScroll(lv, 0, 5, 6);
        // Right after onScroll, the fetched rows have not joined the adapter yet.
        assertEquals(5, a.getCount());
        Ui.until(() -> a.getCount() > 5);
        // Page 2 is added after the first page and does not replace its rows.
        assertEquals(fifth, talk(a, 4));

        MyTalkActivity my = myTalk(list);
        assertEquals("請選擇選購項目/到會美食", submit(my));
        project(my, 1);
        assertEquals("精選美食", Ui.text(my, R.id.my_talk_project_name));
        Ui.type(my, R.id.my_talk_quoted_price_no, "Q-1001");
        rate(my, R.id.my_talk_service_ratingbar, 5);
        rate(my, R.id.my_talk_food_ratingbar, 4);
        Ui.type(my, R.id.my_talk_company_name, "測試公司");
        // nanoTime makes the text unique, so the comment read back at the top of the list can be
        // told apart from those of other runs.
        String words = "好味又準時 " + System.nanoTime();
        Ui.type(my, R.id.my_talk_comment_content, words);
        survey(my, 0);
        survey(my, 2);
        Ui.click(my, R.id.my_talk_btn_submit);
        Ui.until(() -> ShadowDialog.getLatestDialog() != null && "評論成功，等待管理員回覆！".equals(dialogMessage()));
        // The left button closes the success dialog and finishes the form.
        Ui.clickDialog(R.id.dialog_btn_left);
        assertTrue(my.isFinishing());

        // the comment list shows it first
        ListAdapter b = talks().getListAdapter();
        ClientTalk mine = talk(b, 0);
        assertEquals(words, mine.commentDescribe);
        assertEquals("測試公司", mine.companyName);
        assertEquals("精選美食", mine.clientFood);
        assertEquals(5, mine.serviceScore);
        assertEquals(4, mine.foodScore);
    }

    /** The survey has more items than the grid shows: one checked after scrolling down still counts once scrolled back. */
    @Test
    public void surveyItemCheckedBelowTheFold() {
        MyTalkActivity my = myTalk(talks());
        GridView grid = (GridView) my.findViewById(R.id.my_talk_investigate_gridview);
        // Scrolling by one grid height brings the last item on screen; its child index is its
        // position minus the first visible position.
        grid.scrollListBy(grid.getHeight());
        int last = grid.getCount() - 1;
        assertTrue(grid.getFirstVisiblePosition() > 0);
        grid.performItemClick(grid.getChildAt(last - grid.getFirstVisiblePosition()), last, last);
        // Scrolling back moves the checked item off screen before submit, and success shows the
        // check survived that.
        grid.scrollListBy(-grid.getHeight());
        assertEquals(0, grid.getFirstVisiblePosition());
        project(my, 0);
        Ui.type(my, R.id.my_talk_quoted_price_no, "Q-3003");
        rate(my, R.id.my_talk_service_ratingbar, 4);
        rate(my, R.id.my_talk_food_ratingbar, 4);
        Ui.type(my, R.id.my_talk_company_name, "捲動公司");
        Ui.type(my, R.id.my_talk_comment_content, "下面一項也算");
        Ui.click(my, R.id.my_talk_btn_submit);
        Ui.until(() -> ShadowDialog.getLatestDialog() != null && "評論成功，等待管理員回覆！".equals(dialogMessage()));
    }

    /** With no answer for the options and survey items, the form opens empty and its buttons still work. */
    @Test
    public void optionsThatFailToLoadLeaveAnEmptyForm() {
        ClientTalkListActivity list = talks();
        // The static URLs are saved so finally can restore them for the other tests.
        String buy = HttpsUrl.url12, questions = HttpsUrl.url13;
        // Port 1 on an example host gives no answer for options or survey items.
        HttpsUrl.url12 = HttpsUrl.url13 = "https://www.store.example:1/";   // the server can't be reached
        try {
            Ui.click(list, R.id.client_talk_btn_my_talk);
            MyTalkActivity my = Ui.follow(list, MyTalkActivity.class);
            Ui.until(() -> ((GridView) my.findViewById(R.id.my_talk_investigate_gridview)).getAdapter() != null);
            Ui.click(my, R.id.my_talk_project_name);
            // The option dialog opens with no rows.
            assertEquals(0, ((ListView) ShadowDialog.getLatestDialog().findViewById(android.R.id.list)).getCount());
            // Submit still runs its first check and shows its toast.
            assertEquals("請選擇選購項目/到會美食", submit(my));
        } finally {
            HttpsUrl.url12 = buy;
            HttpsUrl.url13 = questions;
        }
    }

    @Test
    public void myCommentChecksAndRetry() {
        MyTalkActivity my = myTalk(talks());
        project(my, 0);
        assertEquals("發票編號不能為空", submit(my));
        Ui.type(my, R.id.my_talk_quoted_price_no, "Q-2002");
        assertEquals("請選擇服務評分", submit(my));
        rate(my, R.id.my_talk_service_ratingbar, 3);
        assertEquals("請選擇食物評分", submit(my));
        rate(my, R.id.my_talk_food_ratingbar, 2);
        assertEquals("名稱/公司名稱不能為空", submit(my));
        Ui.type(my, R.id.my_talk_company_name, "重試公司");
        assertEquals("評語不能為空", submit(my));
        // blank words pass the app's check but the server refuses them
        Ui.type(my, R.id.my_talk_comment_content, "   ");
        // Blank words pass, so the survey check is the next one to fail.
        assertEquals("問卷調查至少選擇一項", submit(my));
        survey(my, 1);
        survey(my, 1);   // a second tap unchecks it
        assertEquals("問卷調查至少選擇一項", submit(my));
        survey(my, 3);
        Ui.click(my, R.id.my_talk_btn_submit);
        // The server refuses the blank comment, and the dialog says 評論失敗.
        Ui.until(() -> ShadowDialog.getLatestDialog() != null && "評論失敗".equals(dialogMessage()));

        // 重試 reads the corrected form again and sends it
        String words = "再試一次 " + System.nanoTime();
        Ui.type(my, R.id.my_talk_comment_content, words);
        // The right button, 重試, reads the form again with the new words and sends it.
        Ui.clickDialog(R.id.dialog_btn_right);
        Ui.until(() -> "評論成功，等待管理員回覆！".equals(dialogMessage()));
        assertEquals(words, talk(talks().getListAdapter(), 0).commentDescribe);
    }
}
