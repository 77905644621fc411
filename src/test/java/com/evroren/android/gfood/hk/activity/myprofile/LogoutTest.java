/*
 * Runs logout from the account screen, reached through the home screen's left menu, and checks its
 * effects across screens. The cart holds two lines for the member and one for another id. The
 * badge's 4 counts only the member's two lines of quantity 2, and after logout only those lines
 * are gone. Once logout is confirmed, the stored login fields read back empty and the main
 * screen's badge and menu switch to their logged-out form.
 */
package com.evroren.android.gfood.hk.activity.myprofile;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evroren.android.gfood.hk.R;
import com.evroren.android.gfood.hk.Ui;
import com.evroren.android.gfood.hk.activity.main.MainActivity;
import com.evroren.android.gfood.hk.db.ShopCartMgr;
import com.evroren.android.gfood.hk.util.LoginCodeUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LogoutTest {


    @Test
    public void logoutAsksEmptiesTheCartClearsTheLoginAndTheMenuAndBadgeFollow() {
        String id = Ui.member(Ui.phone(), "secret1");
        ShopCartMgr cart = new ShopCartMgr(RuntimeEnvironment.getApplication());
        cart.save(Ui.cartLine(id, 1, "p1", 10, "1份", 0, 0, 2));
        cart.save(Ui.cartLine(id, 2, "p2", 10, "1份", 0, 0, 2));
        cart.save(Ui.cartLine("999999", 3, "p3", 10, "1份", 0, 0, 2));
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("4", Ui.text(main, R.id.main_head_cart_num));

        // 我的帳戶 in the menu opens the account screen
        ListView rows = (ListView) main.findViewById(R.id.left_menu_list);
        // When a member is logged in, row 0 of the menu is the account row.
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        final MyProfileActivity profile = Ui.follow(main, MyProfileActivity.class);
        assertEquals("帳戶登出", Ui.text(profile, R.id.my_profile_login_exit));

        // it asks first: 取消 keeps the member logged in
        Ui.click(profile, R.id.my_profile_login_exit);
        assertEquals("您確定要退出當前帳戶嗎?", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message)).getText().toString());
        Ui.clickDialog(R.id.dialog_btn_left);
        assertEquals(id, LoginCodeUtil.getUser_id(profile));

        Ui.click(profile, R.id.my_profile_login_exit);
        Ui.clickDialog(R.id.dialog_btn_right);
        // The button's change to the login label is awaited before the stored fields are read.
        Ui.until(() -> "帳戶登入".equals(Ui.text(profile, R.id.my_profile_login_exit)));
        // Joining the four stored fields checks in one step that all of them are empty.
        assertEquals("", LoginCodeUtil.getUser_id(profile) + LoginCodeUtil.getUser_Phone(profile)
                + LoginCodeUtil.getUser_Name(profile) + LoginCodeUtil.getUser_passWord(profile));
        assertEquals(0, cart.getAllShopCart(id).size());
        assertEquals(1, cart.getAllShopCart("999999").size());

        // the menu shows the login button again and the badge hides
        Ui.until(() -> main.findViewById(R.id.main_head_cart_num).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, main.findViewById(R.id.left_menu_login_btn_login).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.left_menu_login_user_name).getVisibility());
        assertEquals(6, rows.getAdapter().getCount());
    }
}
