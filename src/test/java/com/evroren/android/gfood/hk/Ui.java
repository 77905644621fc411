package com.evroren.android.gfood.hk;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evroren.android.gfood.hk.activity.main.MainActivity;
import com.evroren.android.gfood.hk.bean.Product;
import com.evroren.android.gfood.hk.net.ConnectWeb;
import com.evroren.android.gfood.hk.util.LoginCodeUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/** What the tests share: waiting for the app's worker threads, following its intents, a member. */
public final class Ui {
    /**
     * Seeded from the clock so numbers differ between runs, not only within one run.
     */
    private static long phones = System.currentTimeMillis() / 10;

    /** Idles the main looper until the condition holds, giving the app's threads up to 60 s. */
    public static void until(Callable<Boolean> condition) {
        // 60 s deadline. A condition that throws fails the test with its exception as the cause.
        long end = System.currentTimeMillis() + 60000;
        try {
            while (System.currentTimeMillis() < end) {
                // Idling before each check runs what worker threads have posted to the main
                // thread.
                ShadowLooper.idleMainLooper();
                if (Boolean.TRUE.equals(condition.call())) {
                    return;
                }
                // The sleep gives the app's worker threads time to run between checks.
                Thread.sleep(50);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        // Reached only when the deadline passes without the condition ever holding.
        fail("timed out waiting");
    }

    /** Waits until the app shows a toast and returns its text. */
    public static String toast() {
        until(() -> ShadowToast.getTextOfLatestToast() != null);
        String text = ShadowToast.getTextOfLatestToast().toString();
        // Cleared so the next toast() waits for a new toast instead of returning this one again.
        ShadowToast.reset();
        return text;
    }

    /** Creates, as Robolectric, the activity that the given one started last, from the app's own intent. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T follow(Activity from, Class<T> expected) {
        // getNextStartedActivity consumes the intent, so a second follow sees the next activity
        // started.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        if (!intent.getComponent().getClassName().equals(expected.getName())) {
            fail("started " + intent.getComponent().getClassName());
        }
        // Built from the app's own intent, so its extras reach the new activity.
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** Pulls a refresh list down (a row may take the first steps) and waits for its 刷新成功 toast. */
    public static void pull(ListView lv) {
        pullDown(lv);
        // The text must match the app's toast exactly. pullDown has already cleared older toasts.
        until(() -> ShadowToast.showedToast("刷新成功"));
    }

    /** Pulls the list down as a finger does, so its refresh starts; waits for nothing. */
    public static void pullDown(ListView lv) {
        // Clears older toasts so a waiting caller sees only one shown after this pull.
        ShadowToast.reset();
        // Pairs of action and y, with x fixed at 50: down at 10, moves to 200, 210 and 600, and up
        // at 600, a 590 px pull.
        int[][] steps = {{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 200}, {MotionEvent.ACTION_MOVE, 210},
                {MotionEvent.ACTION_MOVE, 600}, {MotionEvent.ACTION_UP, 600}};
        for (int[] step : steps) {
            long t = SystemClock.uptimeMillis();
            // Down time and event time are both now, and the events are sent one after another
            // with no delay.
            lv.dispatchTouchEvent(MotionEvent.obtain(t, t, step[0], 50, step[1], 0));
        }
    }

    /** Opens the home screen and clicks the left menu's row with the given name. */
    public static MainActivity menu(String name) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView lv = (ListView) main.findViewById(R.id.left_menu_list);
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            // A fresh row is built just to read its label. The click is then given that row,
            // position i and id i.
            View row = lv.getAdapter().getView(i, null, lv);
            if (name.equals(((TextView) row.findViewById(R.id.item_left_menu_text)).getText().toString())) {
                lv.performItemClick(row, i, i);
                return main;
            }
        }
        throw new AssertionError("no menu row " + name);
    }

    public static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    public static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    public static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    /** Clicks a view of the dialog shown last (DialogBuilder's dialog_btn_left / right, say). */
    public static void clickDialog(int id) {
        Dialog d = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", d);
        d.findViewById(id).performClick();
    }

    /** A new unique 8-digit phone number. */
    public static String phone() {
        // % binds before +, so the result runs from 60000000 to 89999999: always 8 digits, which
        // checkPhone accepts. Numbers repeat only after 30000000 calls.
        return String.valueOf(60000000 + ++phones % 30000000);
    }

    /** Registers a new member with the stand-in (through the app's ConnectWeb) and saves its login as the app does. */
    public static String member(String phone, String password) {
        Context c = RuntimeEnvironment.getApplication();
        ConnectWeb web = new ConnectWeb();
        // The phone number is used in the e-mail address and in two more fields of the form.
        web.registernetWork("先生", "陳", "大文", phone + "@mail.example", phone, phone, "", "好食公司", "中環", "皇后大道中1號", password, false, "");
        // The login reply is comma separated and fields 1 and 2 are used, so a reply with fewer
        // than three fields throws here.
        String[] login = web.loginNetWork(phone, password).split(",");
        // Stored under keys 1 to 4: login field 1, the phone, login field 2 and the password.
        new LoginCodeUtil(1, login[1], c);
        new LoginCodeUtil(2, phone, c);
        new LoginCodeUtil(3, login[2], c);
        new LoginCodeUtil(4, password, c);
        return login[1];
    }

    /** A cart line as the product screens store it (single dish: kind 0, set meal: kind 1 with its persons). */
    public static ContentValues cartLine(String user, int productId, String name, double price, String portion, int kind, int persons, int num) {
        ContentValues cv = new ContentValues();
        cv.put(Product.PRODUCT_OF_USERID, user);
        cv.put(Product.PRODUCT_NAME, name);
        cv.put(Product.PRODUCT_ID, productId);
        cv.put(Product.PRODUCT_IMAGE, "");
        // For example, product 12 gets number "GF12". The image is left empty.
        cv.put(Product.PRODUCT_NO, "GF" + productId);
        cv.put(Product.PRODUCT_PRICE, price);
        cv.put(Product.PROPERTY_SELECT, portion);
        cv.put(Product.PRODUCT_KIND, kind);
        cv.put(Product.PRODUCT_PERSON_NUM, persons);
        cv.put(Product.PRODUCT_BUYNUM, num);
        return cv;
    }

    /** Whether no thread is alive whose class name starts with the prefix (the app's own worker threads). */
    public static boolean threadsEnded(String classPrefix) {
        // Compares the class of each Thread object, not the thread name. Only Thread subclasses
        // whose class name has the prefix count, so a plain Thread running a Runnable never
        // matches the app's package prefix.
        return Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getClass().getName().startsWith(classPrefix));
    }

    /** Waits until the AsyncTasks started so far have done their background step; what they hand the main thread waits there. */
    public static void backgroundDone() {
        java.util.concurrent.CountDownLatch done = new java.util.concurrent.CountDownLatch(1);
        // SERIAL_EXECUTOR runs one task at a time in order, so this count-down runs only after
        // every task queued before it. Tasks started on another executor are not waited for.
        android.os.AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        try {
            // Same 60 s limit as until().
            if (!done.await(60, java.util.concurrent.TimeUnit.SECONDS)) fail("timed out waiting");
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
