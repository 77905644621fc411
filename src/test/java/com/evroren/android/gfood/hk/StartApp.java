package com.evroren.android.gfood.hk;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evroren.android.gfood.hk.activity.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app as a user meets it: Robolectric creates the manifest's launcher activity,
 * MainActivity, through onCreate to onResume with the app's own Application class; the home page
 * loads from the stand-in servers; then it prints what the home screen shows. Run by the README's
 * start command, not by the ordinary test run (its name is not a test name).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        // setup() runs create, start, post-create and resume, and makes the window visible.
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        List<String> menu = new ArrayList<String>();
        // Up to 100 passes of 100 ms (about 10 s) until a menu name appears. If none appears, an
        // empty menu is printed rather than a failure.
        for (int i = 0; i < 100 && menu.isEmpty(); i++) {
            Thread.sleep(100);
            // Runs whatever the app's threads have posted to the main thread in the meantime.
            ShadowLooper.idleMainLooper();
            View root = main.getWindow().getDecorView();
            // A fixed 480x800 measure and layout make the lists build their rows, so collect can
            // find them.
            root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 480, 800);
            collect(root, menu);
        }
        TextView cart = (TextView) main.findViewById(R.id.main_head_cart_num);
        System.out.println("gfood home screen");
        System.out.println("  tabs: " + ((TextView) main.findViewById(R.id.main_head_menu_btn_left)).getText()
                + " | " + ((TextView) main.findViewById(R.id.main_head_menu_btn_right)).getText());
        // A hidden badge is printed as 0.
        System.out.println("  cart: " + (cart.getVisibility() == View.VISIBLE ? cart.getText() : "0 (badge hidden)"));
        System.out.println("  home menu: " + menu);
    }

    private static void collect(View v, List<String> out) {
        // A matching view is not searched further; only its text is taken.
        if (v.getId() == R.id.item_main_category_menu_name) {
            out.add(((TextView) v).getText().toString());
        } else if (v instanceof ViewGroup) {
            // Depth-first in child order, so names come out in the order the rows are laid out.
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }
}
