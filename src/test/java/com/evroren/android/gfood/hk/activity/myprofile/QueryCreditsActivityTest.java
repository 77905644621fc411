/*
 * Checks the points screen. With a login id the server does not know, the load fails and a reload
 * button appears; restoring the real id and reloading shows integral_app's figures. The points
 * come from an 850 order placed first: 850 / 10 gives 85 points, and at 10 points per HKD 1 those
 * are worth HKD 8, with the remainder dropped.
 */
package com.evroren.android.gfood.hk.activity.myprofile;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;

import com.evroren.android.gfood.hk.R;
import com.evroren.android.gfood.hk.Ui;
import com.evroren.android.gfood.hk.db.ShopCartMgr;
import com.evroren.android.gfood.hk.net.ConnectWeb;
import com.evroren.android.gfood.hk.util.LoginCodeUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.LocalDate;

@RunWith(RobolectricTestRunner.class)
public class QueryCreditsActivityTest {

    /** A failed load offers reload; reloading shows integral_app's figures (one point per HKD 10 spent). */
    @Test
    public void pointsShownAndReloadAfterFailure() {
        Context c = RuntimeEnvironment.getApplication();
        String phone = Ui.phone(), id = Ui.member(phone, "pass123");
        new ShopCartMgr(c).save(Ui.cartLine(id, 101, "咖喱雞", 850, "1份", 0, 1, 1));
        // The reply text must report the order as accepted before any points can be expected. The
        // delivery date is set three days ahead of today.
        assertEquals("提交訂單成功", new ConnectWeb().submitOrder(c, id, 0, 850, 0, 850, 10, "中環", "先生", "陳", "大文", "",
                "皇后大道中1號", phone, phone, "send", LocalDate.now().plusDays(3).toString(), "12", "00", 1, 0, ""));

        new LoginCodeUtil(1, "x" + phone, c);   // the server does not know this id: the load fails
        MyProfileActivity account = MyProfileDetailActivityTest.myAccount();
        Ui.click(account, R.id.my_profile_change_score);
        QueryCreditsActivity points = Ui.follow(account, QueryCreditsActivity.class);
        View reload = points.findViewById(R.id.my_profile_accumulate_points_btn_load_again);
        Ui.until(() -> reload.getVisibility() == View.VISIBLE);
        // While the load has failed, the points sum stays empty.
        assertEquals("", Ui.text(points, R.id.my_profile_accumulate_points_sum));

        new LoginCodeUtil(1, id, c);
        reload.performClick();
        Ui.until(() -> reload.getVisibility() == View.GONE);
        assertEquals("85", Ui.text(points, R.id.my_profile_accumulate_points_sum));
        assertEquals("每消費HKD10,即可獲贈1點積分", Ui.text(points, R.id.my_profile_accumulate_points_give_ratio));
        assertEquals("每10點積分可況換HKD1", Ui.text(points, R.id.my_profile_accumulate_points_change_ratio));
        // The expiry is the last day of next year, computed from today so the expected value stays
        // correct as years pass.
        assertEquals((LocalDate.now().getYear() + 1) + "-12-31", Ui.text(points, R.id.my_profile_accumulate_points_date));
        assertEquals("HKD8", Ui.text(points, R.id.my_profile_accumulate_points_price));
    }
}
