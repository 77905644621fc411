package com.evroren.android.gfood.hk.db;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;

import com.evroren.android.gfood.hk.bean.Product;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ShopCartMgrTest {

    private static ContentValues line(String user, int productId, double price, int kind, int persons, int num) {
        ContentValues cv = new ContentValues();
        cv.put(Product.PRODUCT_ID, productId);
        cv.put(Product.PRODUCT_NAME, "p" + productId);
        cv.put(Product.PRODUCT_PRICE, price);
        cv.put(Product.PROPERTY_SELECT, "1份");
        cv.put(Product.PRODUCT_KIND, kind);
        cv.put(Product.PRODUCT_PERSON_NUM, persons);
        cv.put(Product.PRODUCT_OF_USERID, user);
        cv.put(Product.PRODUCT_BUYNUM, num);
        return cv;
    }

    @Test
    public void sumsPricesCountsAndMealsPerUser() {
        ShopCartMgr mgr = new ShopCartMgr(RuntimeEnvironment.getApplication());
        mgr.save(line("7", 1, 12.5, 0, 0, 3));   // single dish: 3 meals each
        mgr.save(line("7", 2, 100, 1, 4, 2));    // set meal for 4, twice: ceil(8.8) = 9
        mgr.save(line("8", 3, 50, 0, 0, 1));     // another member's line

        assertEquals(5, mgr.getTotalSum("7"));
        assertEquals(237.5, mgr.getTotalPrice("7"), 1e-9);
        assertEquals(18, mgr.getDinnerNum("7"));
        assertEquals(0, mgr.getTotalSum(""));
        assertEquals(3, mgr.findProduct("7", 1, "1份"));

        mgr.delete("7", -1);
        assertEquals(0, mgr.getAllShopCart("7").size());
        assertEquals(1, mgr.getAllShopCart("8").size());
    }
}
