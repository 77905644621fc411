/*
 * Checks ShopCartMgr's per-member sums over three lines, two for member "7" and one for "8", and
 * that deleting with -1 clears one member's cart and leaves the other's.
 */
package com.evroren.android.gfood.hk.db;

import static org.junit.Assert.assertEquals;



import com.evroren.android.gfood.hk.Ui;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ShopCartMgrTest {


    @Test
    public void sumsPricesCountsAndMealsPerUser() {
        ShopCartMgr mgr = new ShopCartMgr(RuntimeEnvironment.getApplication());
        mgr.save(Ui.cartLine("7", 1, "p1", 12.5, "1份", 0, 0, 3));   // single dish: 3 meals each
        mgr.save(Ui.cartLine("7", 2, "p2", 100, "1份", 1, 4, 2));    // set meal for 4, twice: ceil(8.8) = 9
        mgr.save(Ui.cartLine("8", 3, "p3", 50, "1份", 0, 0, 1));     // another member's line

        // 3 + 2 items = 5.
        assertEquals(5, mgr.getTotalSum("7"));
        // 12.5 x 3 + 100 x 2 = 37.5 + 200 = 237.5.
        assertEquals(237.5, mgr.getTotalPrice("7"), 1e-9);
        // 3 x 3 + 9 = 18.
        assertEquals(18, mgr.getDinnerNum("7"));
        assertEquals(0, mgr.getTotalSum(""));
        assertEquals(3, mgr.findProduct("7", 1, "1份"));

        // -1 removes every line of member "7".
        mgr.delete("7", -1);
        assertEquals(0, mgr.getAllShopCart("7").size());
        assertEquals(1, mgr.getAllShopCart("8").size());
    }
}
