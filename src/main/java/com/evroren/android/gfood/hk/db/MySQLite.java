/*
 * SQLite open helper for the local gfood.db database, which holds two tables: notifications and
 * shopping-cart lines. Their table and column names come from the MyNotify and Product constants.
 * onCreate builds both tables the first time the database is opened. onUpgrade drops both and
 * recreates them, discarding every stored notification and cart row. MyNotifyMgr and ShopCartMgr
 * each create their own instance and open database handles through it.
 */
package com.evroren.android.gfood.hk.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.evroren.android.gfood.hk.bean.MyNotify;
import com.evroren.android.gfood.hk.bean.Product;

public class MySQLite extends SQLiteOpenHelper {

	// 数据库名
	public final static String DATABASE_NAME = "gfood.db";
	
	// 数据库版本
	private final static int DATABASE_VERSION = 1;
	
	public MySQLite(Context context) {
		// Passes version 1 to the framework; raising DATABASE_VERSION makes the framework call
		// onUpgrade on the next open.
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		System.out.println("SQL-->"+DATABASE_NAME+"onCreate开始");
		StringBuffer sql_notification = new StringBuffer("create table ");
		sql_notification.append(MyNotify.TABLE).append("(")
						.append(MyNotify.ID).append(" integer primary key autoincrement, ")
						.append(MyNotify.MYNOTIFY_IMAGE).append(" text, ")
						.append(MyNotify.MYNOTIFY_TITLE).append(" text, ")
						.append(MyNotify.MYNOTIFY_CONTENT).append(" text, ")
						.append(MyNotify.SENDTIME).append(" text, ")
						.append(MyNotify.URL).append(" text); ");
		
		// product_of_userid is a text column, so ShopCartMgr compares user ids as strings. Price
		// is real, to match the double in Product.
		StringBuffer sql_shopcart = new StringBuffer("create table ");
		sql_shopcart.append(Product.TABLE).append("(")
						.append(Product.ID).append(" integer primary key autoincrement, ")
						.append(Product.PRODUCT_ID).append(" integer, ")
						.append(Product.PRODUCT_NAME).append(" text, ")
						.append(Product.PRODUCT_NO).append(" text, ")
						.append(Product.PRODUCT_IMAGE).append(" text, ")
						.append(Product.PRODUCT_PRICE).append(" real, ")
						.append(Product.PROPERTY_SELECT).append(" text, ")
						.append(Product.PRODUCT_KIND).append(" integer, ")
						.append(Product.PRODUCT_PERSON_NUM).append(" integer, ")
						.append(Product.PRODUCT_OF_USERID).append(" text, ")
						.append(Product.PRODUCT_BUYNUM).append(" integer); ");

		// The notification table is created before the cart table. Neither statement uses IF NOT
		// EXISTS, so this runs only on a fresh database.
		db.execSQL(sql_notification.toString());
		db.execSQL(sql_shopcart.toString());
		
		System.out.println("SQL-->"+DATABASE_NAME+"onCreate结束");
	}
	@Override	
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		String sql_notification = " DROP TABLE IF EXISTS "+MyNotify.TABLE;
		String sql_shopcart = " DROP TABLE IF EXISTS "+Product.TABLE;
		
		db.execSQL(sql_notification);
		db.execSQL(sql_shopcart);

		// Recreating after the drops gives the current schema, but every row from the older
		// version is lost.
		onCreate(db);
	}
}
