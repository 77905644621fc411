/*
 * Checks MyNotifyMgr against the app database: a second copy of a stored id is ignored,
 * deleteItem(n) removes the n oldest messages, and an id removed that way can be stored again.
 */
package com.evroren.android.gfood.hk.db;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;

import com.evroren.android.gfood.hk.bean.MyNotify;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MyNotifyMgrTest {

    /**
     * Builds the row that save stores, with only the id and title set.
     */
    private static ContentValues msg(int id, String title) {
        ContentValues cv = new ContentValues();
        cv.put(MyNotify.ID, id);
        cv.put(MyNotify.MYNOTIFY_TITLE, title);
        return cv;
    }

    @Test
    public void keepsFirstCopyOfAnIdAndDropsOldestFirst() {
        MyNotifyMgr mgr = new MyNotifyMgr(RuntimeEnvironment.getApplication());
        for (int id = 1; id <= 4; id++) {
            mgr.save(id, msg(id, "m" + id));
        }
        mgr.save(2, msg(2, "again"));   // an id already stored is not stored twice
        assertEquals(4, mgr.getSum());

        mgr.deleteItem(2);              // the two oldest go
        List<MyNotify> left = mgr.getNotificationList();
        assertEquals(2, left.size());
        // Of ids 1..4, with 1 and 2 dropped, the list reads 4 then 3.
        assertEquals(4, left.get(0).myNotifyId);
        assertEquals(3, left.get(1).myNotifyId);
        mgr.save(2, msg(2, "again"));
        // Id 2 is accepted again now that it is gone, and lists after 4 and 3.
        assertEquals("again", mgr.getNotificationList().get(2).myNotifyTitle);
    }
}
