/*
 * Drives the contact screen reached from the home screen's left menu and checks the intent each of
 * its four rows starts. Every click is followed at once by reading the next started activity from
 * Robolectric's shadow, so each check sees only the intent that click produced.
 */
package com.evroren.android.gfood.hk.activity.contact_us;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.evroren.android.gfood.hk.R;
import com.evroren.android.gfood.hk.Ui;
import com.evroren.android.gfood.hk.activity.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ContactUsActivityTest {

    /** The left menu's 聯絡我們 row; each row starts the dialer, a mail chooser or the browser. */
    @Test
    public void rowsStartDialerMailAndBrowser() {
        MainActivity main = Ui.menu("聯絡我們");
        ContactUsActivity contact = Ui.follow(main, ContactUsActivity.class);
        // The header title confirms that the screen reached is the contact screen before any of
        // its rows are tapped.
        assertEquals("聯絡我們", Ui.text(contact, R.id.public_head_tv));

        Ui.click(contact, R.id.contact_us_btn_buy_phone);
        Intent dial = started(contact);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The row's visible text must end with the number given to the dialer, so the shown number
        // and the dialled one stay in step; getSchemeSpecificPart drops the scheme before the
        // comparison.
        assertTrue(Ui.text(contact, R.id.contact_us_btn_buy_phone).endsWith(dial.getData().getSchemeSpecificPart()));
        Ui.click(contact, R.id.contact_us_btn_query_phone);
        dial = started(contact);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertTrue(Ui.text(contact, R.id.contact_us_btn_query_phone).endsWith(dial.getData().getSchemeSpecificPart()));

        Ui.click(contact, R.id.contact_us_btn_email);
        Intent chooser = started(contact);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The mail intent sits inside the chooser under EXTRA_INTENT, and only its first recipient
        // is compared with the row text.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        String[] to = mail.getStringArrayExtra(Intent.EXTRA_EMAIL);
        assertTrue(Ui.text(contact, R.id.contact_us_btn_email).endsWith(to[0]));

        Ui.click(contact, R.id.contact_us_btn_company_url);
        Intent web = started(contact);
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("https", web.getData().getScheme());
        assertTrue(Ui.text(contact, R.id.contact_us_btn_company_url).endsWith(web.getDataString()));
    }

    /**
     * Fails the test with a message instead of returning null, so callers can read the intent's
     * action without a null check. getNextStartedActivity takes the intent off Robolectric's
     * queue, so each call returns the one after the last.
     */
    private static Intent started(Activity a) {
        Intent i = shadowOf(a).getNextStartedActivity();
        if (i == null) {
            fail("nothing started");
        }
        return i;
    }

}
