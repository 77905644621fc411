/*
 * Keeps per-user shopping-cart lines in table_shopcart and computes totals from them. Every query
 * and change is scoped by the product_of_userid column. Each method opens a database handle
 * through MySQLite and closes it before returning. A cart line is identified either by its row _id
 * (delete) or by the triple of user, product id and property selection (update, findProduct).
 * getTotalSum, getTotalPrice and getDinnerNum return 0 without touching the database when the user
 * id is an empty string.
 */
package com.evroren.android.gfood.hk.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evroren.android.gfood.hk.bean.Product;

import java.util.ArrayList;

public class ShopCartMgr {

	MySQLite mySQLite = null;

	public ShopCartMgr(Context context) {
		super();
		mySQLite = new MySQLite(context);
	}

	/**
	 * save
	 */
	public int save(ContentValues cv) {
		SQLiteDatabase db = mySQLite.getWritableDatabase();
		long insertCode = db.insert(Product.TABLE, null, cv);
	   	db.close();
		// Returns the new row's _id cast to int, or -1 when SQLiteDatabase.insert fails.
		return (int) insertCode;
	}
	
	/**
	 * 根据用户ID删除
	 */
	public int delete(String orderOfUserId, int shopCartId) {
		SQLiteDatabase db = mySQLite.getWritableDatabase();
		int code = -1;

		// A shopCartId of -1 clears the user's whole cart. Any other value removes only the row
		// with that _id, and only when it belongs to this user. Returns the number of rows
		// deleted.
		if(shopCartId == -1){
			code = db.delete(Product.TABLE, Product.PRODUCT_OF_USERID + " = ? ", new String[]{orderOfUserId});
		}else{
			code = db.delete(Product.TABLE, Product.PRODUCT_OF_USERID + " = ? and " + Product.ID + " = ? ", new String[]{orderOfUserId, String.valueOf(shopCartId)});
		}
		
		db.close();
		return code;
	}

	/**
	 * update
	 */
	public int update(ContentValues cv, String orderOfUserId, int productId, String propertyselect) {
		SQLiteDatabase db = mySQLite.getWritableDatabase();
		// Changes every line that matches user, product and selection. Returns the number of rows
		// changed, 0 when none match.
		int code = db.update(Product.TABLE, cv, Product.PRODUCT_OF_USERID + " = ? and "+Product.PRODUCT_ID + " = ? and "+ Product.PROPERTY_SELECT + " = ? ", new String[]{orderOfUserId, String.valueOf(productId), propertyselect});
		db.close();
		return code;
	}

	/**
	 * 查询所有购物车商品
	 * @param orderOfUserId 用户ID
	 */
	public ArrayList<Product> getAllShopCart(String orderOfUserId) {
		SQLiteDatabase db = mySQLite.getReadableDatabase();

        Cursor cursor = db.query(Product.TABLE, null,  Product.PRODUCT_OF_USERID + " = ? ", new String[]{orderOfUserId}, null, null, null);
        ArrayList<Product> shopCartList = new ArrayList<Product>();
        while (cursor.moveToNext()) {
            Product product = new Product();
			
			product.sqlId = cursor.getInt(cursor.getColumnIndex(Product.ID));
			product.productId = cursor.getInt(cursor.getColumnIndex(Product.PRODUCT_ID));
			product.productName = cursor.getString(cursor.getColumnIndex(Product.PRODUCT_NAME));
			product.productImage = cursor.getString(cursor.getColumnIndex(Product.PRODUCT_IMAGE));
			product.productNo = cursor.getString(cursor.getColumnIndex(Product.PRODUCT_NO));
			product.productPrice = cursor.getDouble(cursor.getColumnIndex(Product.PRODUCT_PRICE));
			product.propertySelect = cursor.getString(cursor.getColumnIndex(Product.PROPERTY_SELECT));
			product.productBuyNum = cursor.getInt(cursor.getColumnIndex(Product.PRODUCT_BUYNUM));

			// Inserting at index 0 reverses the cursor's row order; the query sets no ORDER BY.
			shopCartList.add(0, product);
        }
        
        cursor.close();
        db.close();
        return shopCartList;
	}
	
	/**
	 * 获取商品总数
	 */
	public int getTotalSum(String orderOfUserId){
		int totalSum = 0;
		
		if(!"".equals(orderOfUserId)){
			SQLiteDatabase db = mySQLite.getReadableDatabase();
			Cursor cursor = db.query(Product.TABLE, null,  Product.PRODUCT_OF_USERID + " = ? ", new String[]{orderOfUserId}, null, null, null);
			 while (cursor.moveToNext()) {
				 int buyNum = cursor.getInt(cursor.getColumnIndex(Product.PRODUCT_BUYNUM));
				 // Adds up the buy counts over all of the user's lines; for example, lines of 2
				 // and 3 give 5.
				 totalSum += buyNum;
	        }
			 cursor.close();
		     db.close();
		}
		return totalSum;
	}
	
	/**
	 * 获取商品总价
	 */
	public double getTotalPrice(String orderOfUserId){
		double totalPrice = 0;
		if("".equals(orderOfUserId)){
			
		}else{
			SQLiteDatabase db = mySQLite.getReadableDatabase();
			Cursor cursor = db.query(Product.TABLE, null,  Product.PRODUCT_OF_USERID + " = ? ", new String[]{orderOfUserId}, null, null, null);
			 while (cursor.moveToNext()) {
				 double price = cursor.getDouble(cursor.getColumnIndex(Product.PRODUCT_PRICE));
				 int buyNum = cursor.getInt(cursor.getColumnIndex(Product.PRODUCT_BUYNUM));

				 // Adds price times quantity for each line as a double; for example, 12.5 x 2 plus
				 // 8.0 x 1 gives 33.0.
				 totalPrice += price * buyNum;
	        }
			cursor.close();
		    db.close();
		}
		return totalPrice;
	}
	
	/**
	 * 获取午餐总数
	 */
	public int getDinnerNum(String orderOfUserId) {
		int totalSum = 0;
		
		if("".equals(orderOfUserId)){
			
		}else{
			SQLiteDatabase db = mySQLite.getReadableDatabase();
			Cursor cursor = db.query(Product.TABLE, null,  Product.PRODUCT_OF_USERID + " = ? ", new String[]{orderOfUserId}, null, null, null);
			 while (cursor.moveToNext()) {
				 int productKind = cursor.getInt(cursor.getColumnIndex(Product.PRODUCT_KIND));
				 int productBuyNum = cursor.getInt(cursor.getColumnIndex(Product.PRODUCT_BUYNUM));

				 int dinnerNum = 0;

				 if(productKind == 0){// 单品 三份
					 // Each single item counts three meals, so buying 2 gives 6.
					 dinnerNum = 3 * productBuyNum;
				 }else if(productKind == 1){// 套餐
					 int productPersonNum = cursor.getInt(cursor.getColumnIndex(Product.PRODUCT_PERSON_NUM));
					 // A set meal counts persons times quantity plus 10%, rounded up. For example,
					 // 4 persons x 2 sets = 8, times 1.1 = 8.8, which rounds up to 9.
					 double tempDinnerNum = productPersonNum * productBuyNum * 1.1;// 套餐数量
					 dinnerNum = (int)Math.ceil(tempDinnerNum);// 向上取整
				 }
				 totalSum += dinnerNum;
	        }
			cursor.close();
		    db.close();
		}
		return totalSum;
	}
	
	/**
	 * 查询商品是否存在
	 */
	public int findProduct(String orderOfUserId, int productId, String propertySelect) {
		int findNum = 0;
		SQLiteDatabase db = mySQLite.getReadableDatabase();
		Cursor cursor = db.query(Product.TABLE, null,Product.PRODUCT_OF_USERID + " = ? and " + Product.PRODUCT_ID + " = ? and " + 
	Product.PROPERTY_SELECT + " = ? ", new String[]{orderOfUserId, String.valueOf(productId), propertySelect}, null, null, null);
		while (cursor.moveToNext()) {
			// When several rows match, the loop keeps the buy count of the last one. A result of 0
			// means either no matching line or a line whose stored count is 0.
			findNum = cursor.getInt(cursor.getColumnIndex(Product.PRODUCT_BUYNUM));
		}
		cursor.close();
	    db.close();
		return findNum;
	}
}
