/*
 * Stores and reads notification rows in the table_mynotify table through the MySQLite helper. Each
 * method opens its own database handle and closes it before returning, so the calls do not depend
 * on one another and can run in any order. Rows are ordered by the autoincrement _id: deleteItem
 * removes from the smallest id upward, and getNotificationList returns the largest first. save
 * inserts only when no row already has the given id.
 */
package com.evroren.android.gfood.hk.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evroren.android.gfood.hk.bean.MyNotify;

import java.util.ArrayList;

public class MyNotifyMgr {

    MySQLite mySQLite = null;

    public MyNotifyMgr(Context context) {
        super();
        mySQLite = new MySQLite(context);
    }

    /**
     * 保存
     *
     * @param id   id
     * @param cv   内容
     */
    public void save(int id, ContentValues cv) {
        SQLiteDatabase db = mySQLite.getWritableDatabase();
        // 判断表中是否已存在此消息，存在则不存储
    	Cursor cursor = db.query(MyNotify.TABLE, null, MyNotify.ID + " = ?",
                new String[]{String.valueOf(id)}, null, null, MyNotify.ID + " asc ");
		// The existence check uses the id argument, not cv. The stored key is whatever cv holds
		// under _id, or a fresh autoincrement value when cv has none.
		if(!cursor.moveToNext()){
			db.insert(MyNotify.TABLE, null, cv);
		}
        if (cursor != null) {
            cursor.close();
        }
        db.close();
    }

    /**
     * 获取总数据数量
     *
     * @return 数量
     */
    public int getSum() {
        SQLiteDatabase db = mySQLite.getWritableDatabase();
        Cursor cursor = db.query(MyNotify.TABLE, null, null, null, null, null, null);
        // Loads every row into the cursor just to count them; an empty table gives 0.
        int sum = cursor.getCount();
        if (cursor != null) {
            cursor.close();
        }
        db.close();
        return sum;
    }

    /**
     * 删除最旧的deleteCount条数据
     */
    public void deleteItem(int deleteCount) {
        SQLiteDatabase db = mySQLite.getWritableDatabase();
        Cursor cursor = db.query(MyNotify.TABLE, new String[]{MyNotify.ID}, null, null, null, null, MyNotify.ID + " asc ");
        int i = 0;
        // Removes deleteCount rows, or fewer when the table holds fewer.
        while (cursor.moveToNext()) {
            // Deletes run while the cursor is still open on the ascending id list. For example,
            // with ids 4, 7 and 9 and a deleteCount of 2, rows 4 and 7 go and the loop breaks.
            db.delete(MyNotify.TABLE, MyNotify.ID + " == ?", new String[]{cursor.getInt(cursor.getColumnIndex(MyNotify.ID))
                    + ""});
            i++;
            // The check comes after the delete, so a deleteCount of 0 or less still removes the
            // first row.
            if (i < deleteCount){
            	
            }else{
            	break;
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        db.close();
    }

    /**
     * get Notification List
     *
     * @return 消息列表
     */
    public ArrayList<MyNotify> getNotificationList() {
        MyNotify notification = null;
        SQLiteDatabase sqdb = mySQLite.getReadableDatabase();

        ArrayList<MyNotify> notificationList = new ArrayList<MyNotify>();
        // Sorted by _id descending, so the most recently inserted notification comes first. An
        // empty table yields an empty list.
        Cursor cursor = sqdb.query(false, MyNotify.TABLE, new String[]{MyNotify.ID,
                MyNotify.MYNOTIFY_IMAGE, MyNotify.MYNOTIFY_TITLE, MyNotify.MYNOTIFY_CONTENT, MyNotify.SENDTIME,
                MyNotify.URL}, null, null, null, null, MyNotify.ID + " desc ", null);
        while (cursor.moveToNext()) {
            notification = new MyNotify();
            notification.myNotifyId = cursor.getInt(cursor.getColumnIndex(MyNotify.ID));
            notification.myNotifyImage = cursor.getString(cursor.getColumnIndex(MyNotify.MYNOTIFY_IMAGE));
            notification.myNotifyTitle = cursor.getString(cursor.getColumnIndex(MyNotify.MYNOTIFY_TITLE));
            notification.myNotifyContent = cursor.getString(cursor.getColumnIndex(MyNotify.MYNOTIFY_CONTENT));
            notification.sendTime = cursor.getString(cursor.getColumnIndex(MyNotify.SENDTIME));
            notification.url = cursor.getString(cursor.getColumnIndex(MyNotify.URL));

            notificationList.add(notification);
        }
        cursor.close();
        sqdb.close();
        return notificationList;
    }

}
