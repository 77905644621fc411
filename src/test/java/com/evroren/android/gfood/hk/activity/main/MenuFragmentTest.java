/*
 * Checks the home screen's sliding left menu: its header and row count follow the login state,
 * each row starts its own screen, and the exit row asks before ending the process. Login is
 * simulated by saving a member and sending the login-state broadcast, then idling the looper so
 * the receiver runs. Rows are tapped through tapRow, which takes the row view from the adapter, so
 * no layout pass is needed.
 */
package com.evroren.android.gfood.hk.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evroren.android.gfood.hk.R;
import com.evroren.android.gfood.hk.Ui;
import com.evroren.android.gfood.hk.activity.clienttalk.ClientTalkListActivity;
import com.evroren.android.gfood.hk.activity.contact_us.ContactUsActivity;
import com.evroren.android.gfood.hk.activity.myprofile.MyProfileActivity;
import com.evroren.android.gfood.hk.activity.news.NewsListActivity;
import com.evroren.android.gfood.hk.activity.notify.NotifyListActivity;
import com.evroren.android.gfood.hk.activity.order.OrderListActivity;
import com.evroren.android.gfood.hk.activity.personal.LoginActivity;
import com.evroren.android.gfood.hk.util.BroadcastReceiverUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class MenuFragmentTest {

    /** Taps the menu row at position, as the user does, and returns its text. */
    static String tapRow(MainActivity main, int position) {
        // The row view comes from the adapter rather than from the screen, so the tap works
        // whether or not the list has been laid out. performItemClick receives the position as
        // both the position and the id.
        ListView rows = (ListView) main.findViewById(R.id.left_menu_list);
        View row = rows.getAdapter().getView(position, null, rows);
        rows.performItemClick(row, position, position);
        return ((TextView) row.findViewById(R.id.item_left_menu_text)).getText().toString();
    }

    private static String started(MainActivity main) {
        // Expects an explicit intent. If nothing was started, or the intent has no component, this
        // throws instead of making an assertion.
        return shadowOf(main).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void menuFollowsTheLoginOpensEachScreenAndExitsAfterAsking() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Ui.click(main, R.id.main_head_btn_showLeft);
        // The left header button opens the sliding menu, and the menu's rows are then read from
        // its ListView.
        assertTrue(main.getSlidingMenu().isMenuShowing());
        ListView rows = (ListView) main.findViewById(R.id.left_menu_list);

        // logged out: the login button and the six rows without orders
        assertEquals(View.VISIBLE, main.findViewById(R.id.left_menu_login_btn_login).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.left_menu_login_user_name).getVisibility());
        assertEquals(6, rows.getAdapter().getCount());
        Ui.click(main, R.id.left_menu_login_btn_login);
        assertEquals(LoginActivity.class.getName(), started(main));

        // logged in (the login screen saves the member and broadcasts): greeting and name
        Ui.member(Ui.phone(), "secret1");
        main.sendBroadcast(new Intent(BroadcastReceiverUtils.USER_LOGIN_STATE_CHANGE));
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, main.findViewById(R.id.left_menu_login_btn_login).getVisibility());
        assertEquals("您好", Ui.text(main, R.id.left_menu_login_user_name));
        assertEquals("陳  大文", Ui.text(main, R.id.left_menu_login_user_phone));
        Ui.click(main, R.id.left_menu_login_user_name);
        assertEquals(MyProfileActivity.class.getName(), started(main));

        // each row opens its screen
        Class<?>[] screens = {MyProfileActivity.class, OrderListActivity.class, NotifyListActivity.class,
                ClientTalkListActivity.class, NewsListActivity.class, ContactUsActivity.class};
        String[] names = {"我的帳戶", "訂單/上存收據", "通知", "客戶話語", "最新消息", "聯絡我們"};
        // Logging in adds the orders row, so the count grows from six to seven. Rows 0 to 5 match,
        // in order, the screens and titles above, and row 6 is exit.
        assertEquals(7, rows.getAdapter().getCount());
        MyProfileActivity profile = null;
        for (int i = 0; i < screens.length; i++) {
            assertEquals(names[i], tapRow(main, i));
            Intent next = shadowOf(main).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            // The account screen is actually opened here, so the exit step can later show that
            // confirming also finishes screens already open.
            if (i == 0) profile = Ui.open(MyProfileActivity.class, next);
            // The orders screen learns through its "from" extra that it was opened from the left
            // menu.
            if (i == 1) assertEquals("left", next.getStringExtra("from"));
        }

        // 退出 asks: cancel keeps the app, confirm closes its screens and ends the process
        int pid = android.os.Process.myPid();
        assertEquals("退出", tapRow(main, 6));
        // The dialog is Robolectric's record of the latest AlertDialog. Its negative button must
        // leave the process alive, and the second tap on the row raises a new dialog whose
        // positive button ends it.
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("您確定要退出gfood嗎?", shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(ShadowProcess.wasKilled(pid));
        tapRow(main, 6);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(ShadowProcess.wasKilled(pid));
        assertTrue(profile.isFinishing());
    }
}
