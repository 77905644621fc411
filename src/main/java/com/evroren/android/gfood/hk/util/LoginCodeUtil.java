/*
 * Stores and reads the logged-in user's id, phone, name, password and area price in one private
 * SharedPreferences file whose file and key names come from SharedPreferencesUtils. Writes go
 * through the constructor, which picks one key by tag and commits at once. Each static getter
 * reopens the same file and returns the stored string, or an empty string when the key is absent.
 * The area price is kept as text and turned into a Double on read.
 */
package com.evroren.android.gfood.hk.util;

import android.content.Context;
import android.content.SharedPreferences;

public class LoginCodeUtil {

	/**改数据共同一个SAVE_LOGIN_USER_MSG_SHAREDPREFERENCES文件
	 **@param tag=1为改user_id**2为user_phone**3为user_name**4为删除user_pass(密码不保存)**/
	public LoginCodeUtil(int tag,String data,Context context) {
		// Constructing the object performs the write. Tags 1 to 3 choose the key, tag 4 removes the
		// password key and ignores data, and any other tag writes nothing. No tag writes the area
		// price key.
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				SharedPreferencesUtils.SAVE_LOGIN_USER_MSG_SHAREDPREFERENCES,
				Context.MODE_PRIVATE);
		android.content.SharedPreferences.Editor editor = sharedPreferences
				.edit();
		switch (tag) {
		case 1:
			// commit writes synchronously, so a getter called right after construction already
			// sees the new value.
			editor.putString(SharedPreferencesUtils.SAVE_LOGIN_USER_ID, data)
					.commit();
			break;
		case 2:
			editor.putString(SharedPreferencesUtils.SAVE_LOGIN_USER_PHONE,
					data).commit();
			break;
		case 3:
			editor.putString(SharedPreferencesUtils.SAVE_LOGIN_USER_NAME, data)
					.commit();
			break;
		case 4:
			editor.remove(SharedPreferencesUtils.SAVE_LOGIN_USER_PASSWORD)
					.commit();
			break;

		default:
			break;
		}
	}

	/**
	 * Returns an empty string when no id is stored, so callers can test the result with "".equals.
	 */
	public static String getUser_id(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(
				SharedPreferencesUtils.SAVE_LOGIN_USER_MSG_SHAREDPREFERENCES,
				Context.MODE_PRIVATE);
		return preferences.getString(
				SharedPreferencesUtils.SAVE_LOGIN_USER_ID, "");
	}

	public static String getUser_Phone(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(
				SharedPreferencesUtils.SAVE_LOGIN_USER_MSG_SHAREDPREFERENCES,
				Context.MODE_PRIVATE);
		return preferences.getString(
				SharedPreferencesUtils.SAVE_LOGIN_USER_PHONE, "");
	}

	public static String getUser_Name(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(
				SharedPreferencesUtils.SAVE_LOGIN_USER_MSG_SHAREDPREFERENCES,
				Context.MODE_PRIVATE);
		return preferences.getString(
				SharedPreferencesUtils.SAVE_LOGIN_USER_NAME, "");
	}

	/**
	 * After tag 4 in the constructor removes this key, this returns an empty string.
	 */
	public static String getUser_passWord(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(
				SharedPreferencesUtils.SAVE_LOGIN_USER_MSG_SHAREDPREFERENCES,
				Context.MODE_PRIVATE);
		return preferences.getString(
				SharedPreferencesUtils.SAVE_LOGIN_USER_PASSWORD, "");
	}

	/**areaPrice**/
	public static Double getUser_areaPrice(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(
				SharedPreferencesUtils.SAVE_LOGIN_USER_MSG_SHAREDPREFERENCES,
				Context.MODE_PRIVATE);
		String result = preferences.getString(
				SharedPreferencesUtils.SAVE_LOGIN_USER_AREAPRICE, "");
		// An empty or absent value gives 0.0, and "12.5" gives 12.5; text that is not a number
		// makes Double.parseDouble throw NumberFormatException, which is not caught here.
		if (!"".equals(result)) {
			return Double.parseDouble(result);
		}
		return 0.0;
	}

}
