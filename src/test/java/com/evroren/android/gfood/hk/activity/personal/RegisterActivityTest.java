/*
 * Tests registration across its screens: the privacy policy gate, the personal details form with
 * its field checks, the area picker with sectioned rows and a pinned header, and the password
 * screen with the news subscription, e-mail format and terms. A finished registration closes the
 * form and the password screen and leaves the new phone in the login form, where logging in stores
 * the chosen area's price. The fill helper enters valid values, so each check can break one field
 * at a time.
 */
package com.evroren.android.gfood.hk.activity.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.evroren.android.gfood.hk.R;
import com.evroren.android.gfood.hk.Ui;
import com.evroren.android.gfood.hk.ui.SosUniversalListView;
import com.evroren.android.gfood.hk.util.LoginCodeUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Enters a valid value in every field except the area; callers then overwrite one field to
     * test its check.
     */
    private static void fill(Activity form, String phone) {
        Ui.type(form, R.id.register_name, "先生");
        Ui.type(form, R.id.register_last_name, "大文");
        Ui.type(form, R.id.register_first_name, "陳");
        Ui.type(form, R.id.register_email, "chan@mail.example");
        Ui.type(form, R.id.register_tele_phone, phone);
        Ui.type(form, R.id.register_mobile_phone, "91234567");
        Ui.type(form, R.id.register_address, "彌敦道1號");
    }

    /** Password, news subscription with its e-mail format, terms agreed; then 立即註冊. */
    private static String register(Activity safe) {
        // Both password entries match and have at least 6 characters, so the server's answer alone
        // decides the toast.
        Ui.type(safe, R.id.register_safe_ed_password, "secret1");
        Ui.type(safe, R.id.register_safe_ed_password_again, "secret1");
        Ui.click(safe, R.id.register_safe_btn_subscribe_news);
        assertEquals(View.VISIBLE, safe.findViewById(R.id.register_safe_email_format).getVisibility());
        Ui.click(safe, R.id.register_safe_email_format);
        ListView formats = (ListView) ShadowDialog.getLatestDialog().findViewById(android.R.id.list);
        // Row 1 of the format dialog is Plain Text, as the assert after it confirms.
        formats.performItemClick(formats.getAdapter().getView(1, null, formats), 1, 1);
        assertEquals("Plain Text", Ui.text(safe, R.id.register_safe_email_format));
        Ui.click(safe, R.id.register_safe_btn_term_agree);
        Ui.click(safe, R.id.register_safe_btn_register);
        return Ui.toast();
    }

    /** Opens the area picker from the form, picks the row at position (or backs out when -1), hands the result back. */
    private static RegisterAreaActivity pick(RegisterActivity form, int position) {
        Ui.click(form, R.id.register_area);
        RegisterAreaActivity picker = Ui.follow(form, RegisterAreaActivity.class);
        // The adapter is set only after the areas load, so the wait makes sure rows exist before
        // one is clicked.
        Ui.until(() -> picker.adapter != null);
        if (position < 0) {
            Ui.click(picker, R.id.public_head_btn_left);
        } else {
            ListView list = (ListView) picker.findViewById(R.id.register_area_sosUniversalListView);
            list.performItemClick(null, position, position);
        }
        assertTrue(picker.isFinishing());
        // The picker's result code and intent are passed to the form by hand, as onActivityResult
        // would receive them, because the two screens are separate Robolectric activities.
        shadowOf(form).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        return picker;
    }

    /**
     * Reaches the password screen with a fresh phone, so that the form's checks pass.
     */
    private RegisterSafeActivity safeScreen() {
        RegisterActivity form = Ui.open(RegisterActivity.class, new Intent(app, RegisterActivity.class));
        fill(form, Ui.phone());
        Ui.click(form, R.id.public_head_btn_right);
        return Ui.follow(form, RegisterSafeActivity.class);
    }

    @Test
    public void registersThroughPolicyFormAreaAndPasswordThenLogsIn() throws Exception {
        LoginActivity login = Ui.open(LoginActivity.class, new Intent(app, LoginActivity.class));
        Ui.click(login, R.id.login_to_register);
        PrivacyPolicyActivity policy = Ui.follow(login, PrivacyPolicyActivity.class);
        View next = policy.findViewById(R.id.register_privacy_policy_bottom_btn_next);
        // Next starts disabled and is enabled once the agreement text is ticked.
        assertFalse(next.isEnabled());
        Ui.click(policy, R.id.register_privacy_policy_bottom_text_check);
        assertTrue(next.isEnabled());
        Ui.click(policy, R.id.register_privacy_policy_bottom_btn_next);
        RegisterActivity form = Ui.follow(policy, RegisterActivity.class);
        assertTrue(policy.isFinishing());

        fill(form, "90000000");
        // A one-character given name fails the rule of at least 2 characters; the full name is put
        // back after the toast.
        Ui.type(form, R.id.register_last_name, "文");
        Ui.click(form, R.id.public_head_btn_right);
        assertEquals("名字不能為空且至少2个字符", Ui.toast());
        Ui.type(form, R.id.register_last_name, "大文");

        // Position 3 is 旺角, the first row of the 九龍 section.
        RegisterAreaActivity picker = pick(form, 3);
        SosUniversalListView list = (SosUniversalListView) picker.findViewById(R.id.register_area_sosUniversalListView);
        RegisterAreaActivity.SectionComposerAdapter rows = picker.adapter;
        // Seven rows in three sections; row 3 opens 九龍 and so shows its header, while row 4 is in
        // the same section and hides it.
        assertEquals(7, rows.getCount());
        assertEquals("香港島,九龍,新界", String.join(",", rows.getSections()));
        View row = rows.getView(3, null, list);
        assertEquals("旺角", ((TextView) row.findViewById(R.id.item_register_area_sosUniversalListView_name_tv)).getText().toString());
        assertEquals("九龍", ((TextView) row.findViewById(R.id.item_register_area_sosUniversalListView_header)).getText().toString());
        assertEquals(View.GONE, rows.getView(4, null, list).findViewById(R.id.item_register_area_sosUniversalListView_header).getVisibility());
        // the pinned header follows the first visible row's section
        list.setSelection(3);
        // The list needs a measure and a layout at 480x100 to place its children, which is what
        // moves the pinned header.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 100);
        // The pinned header is a private field, so reflection reads it.
        Field header = SosUniversalListView.class.getDeclaredField("header");
        header.setAccessible(true);
        assertEquals("九龍", ((TextView) header.get(list)).getText().toString());
        assertEquals("旺角", Ui.text(form, R.id.register_area));

        Ui.click(form, R.id.public_head_btn_right);
        RegisterSafeActivity safe = Ui.follow(form, RegisterSafeActivity.class);
        assertEquals("旺角", safe.getIntent().getStringExtra("sArea"));
        // The chosen area carries a price of 120, which is passed on to the password screen.
        assertEquals(120.0, safe.getIntent().getDoubleExtra("areaPrice", 0), 0);
        // 90000000 is already registered, so the server refuses it; the back button then returns
        // to the form to change the number.
        assertEquals("號碼已存在，不能重複註冊", register(safe));
        Ui.click(safe, R.id.public_head_btn_left);

        pick(form, -1); // back out of the picker: the area stays, name and price
        assertEquals("旺角", Ui.text(form, R.id.register_area));
        String phone = Ui.phone();
        Ui.type(form, R.id.register_tele_phone, phone);
        Ui.click(form, R.id.public_head_btn_right);
        safe = Ui.follow(form, RegisterSafeActivity.class);
        assertEquals("註冊成功", register(safe));
        assertTrue(safe.isFinishing());
        // The form closes after the password screen does, so the test waits for it.
        Ui.until(form::isFinishing);
        assertEquals(phone, Ui.text(login, R.id.login_phone));

        Ui.type(login, R.id.login_password, "secret1");
        Ui.click(login, R.id.login_btn_login);
        assertEquals(app.getString(R.string.login_successful), Ui.toast());
        // The stored name is the last-name field, then the first-name field, joined by two spaces.
        assertEquals("大文  陳", LoginCodeUtil.getUser_Name(app));
        assertEquals(120.0, LoginCodeUtil.getUser_areaPrice(app), 0);
    }

    @Test
    public void termsOpenFromRegistration() {
        RegisterSafeActivity safe = safeScreen();
        Ui.click(safe, R.id.register_safe_btn_term);
        TermServiceActivity terms = Ui.follow(safe, TermServiceActivity.class);
        assertEquals("免責聲明興條款", Ui.text(terms, R.id.public_head_tv));
        WebView web = (WebView) terms.findViewById(R.id.register_term_service_webshow);
        // The terms are loaded as HTML data with a base URL, so the check reads the content of the
        // last such load.
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("gfood 服務條款"));
        Ui.click(terms, R.id.public_head_btn_left);
        assertTrue(terms.isFinishing());
    }

    @Test
    public void formAndPasswordChecksStopRegistration() {
        RegisterActivity form = Ui.open(RegisterActivity.class, new Intent(app, RegisterActivity.class));
        // fields, values and toasts line up by index; last name and e-mail appear twice, each with
        // two different bad values.
        int[] fields = {R.id.register_name, R.id.register_last_name, R.id.register_last_name, R.id.register_first_name,
                R.id.register_email, R.id.register_email, R.id.register_tele_phone, R.id.register_mobile_phone};
        String[] values = {" ", "", "文", "", "", "chan.mail.example", "1234567", "9123456a"};
        String[] toasts = {"稱呼不能為空，請輸入稱呼(先生/太太/小姐)", "名字不能為空且至少2个字符", "名字不能為空且至少2个字符",
                "姓氏不能為空且至少1个字符", "郵箱格式不正確", "郵箱格式不正確", "電話不能為空且至少8个字符", "手提電話不能為空且至少8个字符"};
        for (int i = 0; i < fields.length; i++) {
            // The whole form is refilled each round, so only field i holds a bad value.
            fill(form, "61234567");
            Ui.type(form, fields[i], values[i]);
            Ui.click(form, R.id.public_head_btn_right);
            assertEquals(toasts[i], Ui.toast());
            // No next screen is started for any failed check.
            assertNull(shadowOf(form).getNextStartedActivity());
        }

        RegisterSafeActivity safe = safeScreen();
        // The pairs are: 5 characters; " secre ", which trims to 5; two different passwords; and
        // matching passwords with the terms unticked.
        String[][] passwords = {{"12345", "12345"}, {"secret1", " secre "}, {"secret1", "secret2"}, {"secret1", "secret1"}};
        String[] answers = {"密碼不能為空且至少6个字符", "密碼不能為空且至少6个字符", "2次密碼不一致", "必須免責聲明與條款"};
        Ui.click(safe, R.id.register_safe_btn_term_agree);
        Ui.click(safe, R.id.register_safe_btn_term_agree); // agreed, then unticked again
        for (int i = 0; i < passwords.length; i++) {
            Ui.type(safe, R.id.register_safe_ed_password, passwords[i][0]);
            Ui.type(safe, R.id.register_safe_ed_password_again, passwords[i][1]);
            Ui.click(safe, R.id.register_safe_btn_register);
            assertEquals(answers[i], Ui.toast());
        }
        // None of the failed attempts showed a dialog.
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(safe.isFinishing());
    }
}
