/*
 * Tests the change-password screen against the server: local checks turn down a short or
 * mismatched password, and the server's reply codes map to toasts. submit types all three fields,
 * taps confirm and returns the toast shown, so each check reads one message. A fresh login through
 * ConnectWeb shows whether the stored password really changed.
 */
package com.evroren.android.gfood.hk.activity.myprofile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.evroren.android.gfood.hk.R;
import com.evroren.android.gfood.hk.Ui;
import com.evroren.android.gfood.hk.net.ConnectWeb;
import com.evroren.android.gfood.hk.util.LoginCodeUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ChangePasswordActivityTest {

    private static final int OLD = R.id.my_profile_change_password_old_password,
            NEW = R.id.my_profile_change_password_new_password, AGAIN = R.id.my_profile_change_password_new_password_again;

    private static String submit(ChangePasswordActivity a, String old, String pwd, String again) {
        Ui.type(a, OLD, old);
        Ui.type(a, NEW, pwd);
        Ui.type(a, AGAIN, again);
        Ui.click(a, R.id.my_profile_change_password_btn_sure);
        return Ui.toast();
    }

    /** 我的帳戶 -> 修改密碼; a missing repeat is refused, then the server changes the password. */
    @Test
    public void changesPassword() {
        String phone = Ui.phone();
        Ui.member(phone, "pass123");
        MyProfileActivity account = MyProfileDetailActivityTest.myAccount();
        Ui.click(account, R.id.my_profile_change_password);
        ChangePasswordActivity a = Ui.follow(account, ChangePasswordActivity.class);
        // An empty repeat fails the length check before the two new values are compared.
        assertEquals("密碼不能為空且至少6个字符", submit(a, "pass123", "newpass1", ""));
        assertEquals("更改帳戶密碼成功", submit(a, "pass123", "newpass1", "newpass1"));
        // A success clears all three fields, so their joined text is empty.
        assertEquals("", Ui.text(a, OLD) + Ui.text(a, NEW) + Ui.text(a, AGAIN));
        // The test takes a login reply starting with "2," as acceptance of the new password.
        assertTrue(new ConnectWeb().loginNetWork(phone, "newpass1").startsWith("2,"));
    }

    /** Length (after trimming) and match checks, then memberinfo_pwd's codes 1 and 0 and any other code. */
    @Test
    public void passwordRulesAndServerCodes() {
        String phone = Ui.phone();
        Ui.member(phone, "pass123");
        ChangePasswordActivity a = Ui.open(ChangePasswordActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ChangePasswordActivity.class));
        String tooShort = "密碼不能為空且至少6个字符";
        // Trimming applies to every field: " 12345 " keeps five characters, and "  abcde  " in the
        // repeat fails on length, not on mismatch.
        assertEquals(tooShort, submit(a, " 12345 ", "newpass1", "newpass1"));
        assertEquals(tooShort, submit(a, "pass123", "abcde", "abcde"));
        assertEquals(tooShort, submit(a, "pass123", "newpass1", "  abcde  "));
        assertEquals("新密碼2次不一致", submit(a, "pass123", "newpass1", "newpass2"));

        // A wrong old password clears only the old field and leaves the new one in place.
        assertEquals("舊密碼錯誤。請重新輸入", submit(a, "wrong12", "newpass1", "newpass1"));
        assertEquals("", Ui.text(a, OLD));
        assertEquals("newpass1", Ui.text(a, NEW));
        new LoginCodeUtil(1, "x" + phone, a);   // an id the server does not know
        assertEquals("帳戶不存在", submit(a, "pass123", "newpass1", "newpass1"));
        // A code the screen does not handle is reached by posting a what-0 message with arg1 3
        // straight to its handler.
        a.changePwdHandler.sendMessage(a.changePwdHandler.obtainMessage(0, 3, 0));
        assertEquals("更改帳戶密碼失敗，請稍後再試", Ui.toast());
        // After every failed attempt the original password still logs in.
        assertTrue(new ConnectWeb().loginNetWork(phone, "pass123").startsWith("2,"));
    }
}
