/*
 * Robolectric tests of GCM registration handling. deliver sends a registration broadcast to the
 * app's package, checks that the manifest's receiver started GCMIntentService, and then creates
 * and runs that service. One test checks that a token extra ends up saved with a numeric device ID
 * in shared preferences. The other checks that each error extra is shown as a toast with its text.
 */
package com.evroren.android.gfood.hk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.evroren.android.gfood.hk.util.SharedPreferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class GCMIntentServiceTest {

    /** GCM delivers a registration broadcast; the manifest's receiver starts the app's service, run here as the host would. */
    private static void deliver(String extra, String value) {
        Application app = RuntimeEnvironment.getApplication();
        // setPackage limits the broadcast to this app's receivers.
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.REGISTRATION")
                .setPackage(app.getPackageName()).putExtra(extra, value));
        // Broadcasts are delivered on the main looper, so it must be idled before the receiver has
        // run and started the service.
        ShadowLooper.idleMainLooper();
        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull("no service started", started);
        assertEquals(GCMIntentService.class.getName(), started.getComponent().getClassName());
        // Runs the service's onStartCommand with flags 0 and start ID 1, as the system would after
        // startService.
        Robolectric.buildService(GCMIntentService.class, started).create().startCommand(0, 1);
    }

    @Test
    public void registrationKeepsDevidAndToken() {
        SharedPreferences share = RuntimeEnvironment.getApplication().getSharedPreferences(
                SharedPreferencesUtils.DEVID_TAG_MSG_SHAREDPREFERENCES, Context.MODE_PRIVATE);
        // A new number each run, so the saved value cannot be left over from an earlier run.
        String token = "tok-" + Ui.phone();
        deliver("registration_id", token);
        // The service may save from another thread, so this polls for up to 60 s instead of
        // checking once.
        Ui.until(() -> token.equals(share.getString(SharedPreferencesUtils.REGISTRATIONID_VALUE, "")));
        // On failure the assertion message is the saved device ID, which must be all digits.
        assertTrue(share.getString(SharedPreferencesUtils.DEVID_VALUE, ""), share.getString(SharedPreferencesUtils.DEVID_VALUE, "").matches("\\d+"));
    }

    @Test
    public void gcmErrorsAreShown() {
        deliver("error", "ACCOUNT_MISSING");
        assertEquals("ACCOUNT_MISSING", Ui.toast());
        // Ui.toast resets the toast record, so this second read sees only the new error's toast.
        deliver("error", "SERVICE_NOT_AVAILABLE");   // the error GCM would retry
        assertEquals("SERVICE_NOT_AVAILABLE", Ui.toast());
    }
}
