/*
 * Covers the profile detail screen and its edit screen. The detail screen shows the member data
 * from memberinfo_app, the edit screen checks each field before sending, and a save returns to the
 * detail screen with reloaded values and an updated stored name. myAccount is also the way in for
 * the other myprofile tests. In the first test the area is set through the picker screen, and the
 * test hands the picker's result to the edit screen itself.
 */
package com.evroren.android.gfood.hk.activity.myprofile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.evroren.android.gfood.hk.R;
import com.evroren.android.gfood.hk.Ui;
import com.evroren.android.gfood.hk.activity.personal.RegisterAreaActivity;
import com.evroren.android.gfood.hk.bean.Member;
import com.evroren.android.gfood.hk.net.ConnectWeb;
import com.evroren.android.gfood.hk.util.LoginCodeUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyProfileDetailActivityTest {

    /** Opens 我的帳戶 from the home screen's left menu, as a logged-in user does. */
    static MyProfileActivity myAccount() {
        return Ui.follow(Ui.menu("我的帳戶"), MyProfileActivity.class);
    }

    /** Details from memberinfo_app; edit with the area picker and checks; saved and reloaded. */
    @Test
    public void profileShownEditedAndReloaded() {
        String phone = Ui.phone();
        Ui.member(phone, "pass123");
        MyProfileActivity account = myAccount();
        Ui.click(account, R.id.my_profile_profile);
        MyProfileDetailActivity detail = Ui.follow(account, MyProfileDetailActivity.class);
        // The details arrive after the screen opens, so the phone field is awaited before the
        // other fields are read.
        Ui.until(() -> phone.equals(Ui.text(detail, R.id.myprofile_detail_mobile_phone)));
        assertEquals("陳", Ui.text(detail, R.id.myprofile_detail_last_name));
        assertEquals("大文", Ui.text(detail, R.id.myprofile_detail_first_name));
        assertEquals(phone + "@mail.example", Ui.text(detail, R.id.myprofile_detail_email));
        assertEquals("中環", Ui.text(detail, R.id.myprofile_detail_area));
        assertEquals("皇后大道中1號", Ui.text(detail, R.id.myprofile_detail_address));
        // The reload button stays hidden after a successful load.
        assertEquals(View.GONE, detail.findViewById(R.id.myprofile_detail_btn_load_again).getVisibility());

        Ui.click(detail, R.id.public_head_btn_right);
        MyProfileDetailEditActivity edit = Ui.follow(detail, MyProfileDetailEditActivity.class);
        assertEquals("好食公司", Ui.text(edit, R.id.myprofile_detail_edit_company));
        Ui.click(edit, R.id.my_profile_detail_btn_sure);   // the one-character 陳 is too short here
        assertEquals("名字不能為空且至少2个字符", Ui.toast());
        // A two-character surname meets the minimum that the one-character 陳 did not.
        Ui.type(edit, R.id.myprofile_detail_edit_last_name, "歐陽");
        Ui.type(edit, R.id.myprofile_detail_edit_address, "彌敦道2號");

        Ui.click(edit, R.id.myprofile_detail_edit_area);
        RegisterAreaActivity picker = Ui.follow(edit, RegisterAreaActivity.class);
        ListView areas = (ListView) picker.findViewById(R.id.register_area_sosUniversalListView);
        Ui.until(() -> areas.getAdapter() != null);
        // Picking a row finishes the picker with its result.
        areas.performItemClick(areas.getAdapter().getView(3, null, areas), 3, 3);   // 九龍's first row
        assertTrue(picker.isFinishing());
        // receiveResult passes the picker's result code and intent to the edit screen, just as
        // onActivityResult would get them.
        shadowOf(edit).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals("旺角", Ui.text(edit, R.id.myprofile_detail_edit_area));

        Ui.click(edit, R.id.my_profile_detail_btn_sure);
        assertEquals("個人資料更改成功", Ui.toast());
        assertTrue(edit.isFinishing());
        // The detail screen reloads after the edit screen finishes, so the new area is awaited.
        // The stored name joins the last and first names with two spaces.
        Ui.until(() -> "旺角".equals(Ui.text(detail, R.id.myprofile_detail_area)));
        assertEquals("歐陽", Ui.text(detail, R.id.myprofile_detail_last_name));
        assertEquals("彌敦道2號", Ui.text(detail, R.id.myprofile_detail_address));
        assertEquals("歐陽  大文", LoginCodeUtil.getUser_Name(detail));
    }

    /** The edit screen's checks, each stopping before any request, and memberinfo_update's codes. */
    @Test
    public void editChecksAndServerCodes() {
        String phone = Ui.phone();
        String id = Ui.member(phone, "pass123");
        // The edit screen gets its Member through the "member" extra. A two-character lastName
        // lets every field the loop leaves alone pass, so each case fails only on the field it
        // changes.
        Member m = new ConnectWeb().getMyProfileDetailNetWeb(id);
        m.lastName = "歐陽";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyProfileDetailEditActivity.class).putExtra("member", m);
        MyProfileDetailEditActivity edit = Ui.open(MyProfileDetailEditActivity.class, intent);
        String[][] cases = {
                {"" + R.id.myprofile_detail_edit_call, " ", "稱呼不能為空，請輸入稱呼(先生/太太/小姐)"},
                {"" + R.id.myprofile_detail_edit_last_name, " 歐 ", "名字不能為空且至少2个字符"},
                {"" + R.id.myprofile_detail_edit_first_name, "", "姓氏不能為空且至少1个字符"},
                {"" + R.id.myprofile_detail_edit_mobile_phone, "1234567", "手提電話不能為空且至少8个字符"},
                {"" + R.id.myprofile_detail_edit_area, "", "请选择區!"}};
        // Each case types one bad value, expects its message, then puts back the field's earlier
        // text so the next case starts valid. For example, " 歐 " trims to one character, and
        // "1234567" is seven digits, one short of eight. The typed value is the assertion message,
        // so a failure shows which input broke.
        for (String[] c : cases) {
            int field = Integer.parseInt(c[0]);
            String before = Ui.text(edit, field);
            Ui.type(edit, field, c[1]);
            Ui.click(edit, R.id.my_profile_detail_btn_sure);
            assertEquals(c[1], c[2], Ui.toast());
            Ui.type(edit, field, before);
        }
        // No case reached the server: the screen is still open and the server still has 陳.
        assertFalse(edit.isFinishing());
        assertEquals("陳", new ConnectWeb().getMyProfileDetailNetWeb(id).lastName);

        new LoginCodeUtil(1, "x" + phone, edit);   // an id the server does not know
        Ui.click(edit, R.id.my_profile_detail_btn_sure);
        assertEquals("會員不存在", Ui.toast());
        // A code the screen does not handle is posted straight to its handler. The failure toast
        // leaves the screen open.
        edit.changeMyProfileHandler.sendMessage(edit.changeMyProfileHandler.obtainMessage(0, 9, 0));
        assertEquals("個人資料更改失敗", Ui.toast());
        assertFalse(edit.isFinishing());
    }
}
