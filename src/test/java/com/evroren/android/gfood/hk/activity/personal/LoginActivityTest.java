/*
 * Tests the login screen. It checks the phone and password input rules, then a successful login
 * that stores the member's id, phone and name, keeps no password and updates the home menu. It
 * also checks the message shown for each failure code and the forgotten-password flow, which hands
 * the phone number back to the login form. The login helper types both fields, taps the button and
 * returns the latest toast, so each assert reads the message of one attempt.
 */
package com.evroren.android.gfood.hk.activity.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.evroren.android.gfood.hk.R;
import com.evroren.android.gfood.hk.Ui;
import com.evroren.android.gfood.hk.activity.main.MainActivity;
import com.evroren.android.gfood.hk.net.ConnectWeb;
import com.evroren.android.gfood.hk.net.HttpsUrl;
import com.evroren.android.gfood.hk.util.LoginCodeUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    /**
     * Application context, used both to read string resources and as the store that LoginCodeUtil
     * reads from.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /** Tries to log in and returns the toast shown. */
    private static String login(Activity a, String phone, String password) {
        Ui.type(a, R.id.login_phone, phone);
        Ui.type(a, R.id.login_password, password);
        Ui.click(a, R.id.login_btn_login);
        return Ui.toast();
    }

    @Test
    public void logsInFromTheMenuAndTheMenuGreetsTheMember() {
        String phone = Ui.phone();
        // Registers a fresh number through the same network call the app uses, so a real account
        // exists; the number is passed as both the telephone and the mobile.
        new ConnectWeb().registernetWork("先生", "陳", "大文", phone + "@mail.example", phone, phone, "", "", "中環", "皇后大道中1號", "secret1", false, "");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Ui.click(main, R.id.left_menu_login_btn_login);
        LoginActivity login = Ui.follow(main, LoginActivity.class);

        // An empty phone fails the phone check, and so does a seven-digit one on the next line.
        assertEquals(app.getString(R.string.phone_is_not_correct), login(login, "", "secret1"));
        assertEquals(app.getString(R.string.phone_is_not_correct), login(login, "1234567", "secret1"));
        // A password of a single space fails the password check.
        assertEquals(app.getString(R.string.password_is_not_correct), login(login, phone, " "));
        // Failed checks leave the login screen open.
        assertFalse(login.isFinishing());

        // A leading space on the phone still logs in, so the phone is trimmed before use.
        assertEquals(app.getString(R.string.login_successful), login(login, " " + phone, "secret1"));
        assertTrue(login.isFinishing());
        assertFalse(LoginCodeUtil.getUser_id(app).isEmpty());
        assertEquals(phone, LoginCodeUtil.getUser_Phone(app));
        // The name is the registration's second and third arguments joined by two spaces, in that
        // order.
        assertEquals("陳  大文", LoginCodeUtil.getUser_Name(app));
        assertEquals("", LoginCodeUtil.getUser_passWord(app));   // the password is not kept on the device
        // The menu updates after the login screen closes, so the test waits for the greeting view
        // to become visible.
        Ui.until(() -> main.findViewById(R.id.left_menu_login_user_name).getVisibility() == View.VISIBLE);
        assertEquals("您好", Ui.text(main, R.id.left_menu_login_user_name));
        assertEquals("陳  大文", Ui.text(main, R.id.left_menu_login_user_phone));
        // Once a member is logged in, the menu's login button is hidden.
        assertEquals(View.GONE, main.findViewById(R.id.left_menu_login_btn_login).getVisibility());
    }

    @Test
    public void eachFailedLoginCodeHasItsMessageAndSavesNothing() {
        LoginActivity login = Ui.open(LoginActivity.class, new Intent(app, LoginActivity.class));
        // 0: the seeded member is disabled; 1: its password is wrong; 3 (other): unknown phone
        assertEquals(app.getString(R.string.logon_failed_user_disabled), login(login, "90000000", "123456"));
        // Each failed login clears the password field.
        assertEquals("", Ui.text(login, R.id.login_password));
        assertEquals(app.getString(R.string.logon_failed_wrong_password), login(login, "90000000", "654321"));
        assertEquals("", Ui.text(login, R.id.login_password));
        assertEquals(app.getString(R.string.logon_failure), login(login, "59999999", "123456"));
        assertEquals("", Ui.text(login, R.id.login_password));
        assertFalse(login.isFinishing());
        // No user id is stored after any of the three failures.
        assertEquals("", LoginCodeUtil.getUser_id(app));
    }

    @Test
    public void forgotPasswordShowsTheAnswerAndFillsThePhoneAtLogin() {
        LoginActivity login = Ui.open(LoginActivity.class, new Intent(app, LoginActivity.class));
        Ui.click(login, R.id.login_to_forgot_password);
        ResetPasswordActivity reset = Ui.follow(login, ResetPasswordActivity.class);
        // Seven digits fail the phone check on the reset screen too, and that screen stays open.
        Ui.type(reset, R.id.reset_password_phone, "9000000");
        Ui.click(reset, R.id.reset_password_btn_ok);
        assertEquals(app.getString(R.string.phone_is_not_correct), Ui.toast());
        assertFalse(reset.isFinishing());

        // no answer (the server can't be reached): a failure is shown and the screen stays
        String url = HttpsUrl.url03;
        // Points the reset request at port 1 so that no answer comes back; the finally block
        // restores the URL so later steps and tests use the real one.
        HttpsUrl.url03 = "https://www.store.example:1/forgotpass_app.html";
        try {
            Ui.type(reset, R.id.reset_password_phone, "90000000");
            Ui.click(reset, R.id.reset_password_btn_ok);
            assertEquals("找回密碼失敗，請稍後再試", Ui.toast());
            assertFalse(reset.isFinishing());
        } finally {
            HttpsUrl.url03 = url;
        }

        // The trailing space is trimmed, because the login form later shows "90000000" without it.
        Ui.type(reset, R.id.reset_password_phone, "90000000 ");
        Ui.click(reset, R.id.reset_password_btn_ok);
        assertEquals("此電話號碼已註冊，密碼已發送至註冊電郵 stop@mail.example", Ui.toast());
        assertTrue(reset.isFinishing());
        // The phone reaches the login form after the reset screen finishes, so the test waits for
        // it.
        Ui.until(() -> "90000000".equals(Ui.text(login, R.id.login_phone)));
    }
}
