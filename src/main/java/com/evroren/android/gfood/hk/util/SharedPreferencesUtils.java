/*
 * Gathers the SharedPreferences file names and the key names stored in them; the file constants
 * end in SHAREDPREFERENCES. LoginCodeUtil opens SAVE_LOGIN_USER_MSG_SHAREDPREFERENCES and uses the
 * five SAVE_LOGIN_USER keys. Changing a value changes which stored entry is read, so data saved
 * under the old string is no longer found.
 */
package com.evroren.android.gfood.hk.util;

public class SharedPreferencesUtils {

	/* 未登录极光推送的设备Key值 */
	/* 极光推送设备value */
	public static final String DEVID_VALUE = "DEVID_VALUE";

	/* 极光推送设备tag */
	public static final String DEVID_TAG_MSG_SHAREDPREFERENCES = "DEVID_TAG_MSG_SHAREDPREFERENCES";

	/* 登录成功之后极光推送的Key值 */
	/* 极光推送设备value */
	public static final String REGISTRATIONID_VALUE = "REGISTRATIONID_VALUE";

	/* 用来保存上一次关闭应用时最后的通知消息在本地数据库当前的最大ID值（用来比较最新的消息ID值） */
	public static String SAVE_NOTICE_DB_MAX_ID_SHAREDPREFERENCES = "Save_Notice_DB_Max_Id_SharedPreferences";
	public static String Save_NOTICE_DB_Max_Id = "Save_Notice_DB_Max_Id";

	/* 推送消息的使用方式 />>小米(1)友盟推送(2)极光(3)<<*/
	public static String NOTIFIACATION_MSG_METHOD_SHAREDPREFERENCES = "Notifiacation_msg_method_SharedPreferences";
	public static String NOTIFIACATION_MSG_METHOD = "Notifiacation_msg_method";

	/* 当前用户是否在手机上允许接受push消息（0为不接收，1为接收） */
	public static String USER_NOTIFY_STATE_SHAREDPREFERENCES = "user_notify_state_sharedpreferences";
	public static String USER_NOTIFY_STATE = "user_notify_state";

	/* 保存到本地用户的信息(user_id,user_name,user_phone) */
	public static String SAVE_LOGIN_USER_MSG_SHAREDPREFERENCES = "save_login_user_msg_sharedpreferences";
	public static String SAVE_LOGIN_USER_ID = "save_login_user_id";
	public static String SAVE_LOGIN_USER_PHONE = "save_login_user_phone";
	public static String SAVE_LOGIN_USER_NAME = "save_login_user_name";
	/**
	 * LoginCodeUtil only removes this key, with tag 4, and reads it with getUser_passWord.
	 */
	public static String SAVE_LOGIN_USER_PASSWORD = "save_login_user_password";
	/**
	 * Held as text; getUser_areaPrice parses it to a Double and returns 0.0 when it is empty.
	 */
	public static String SAVE_LOGIN_USER_AREAPRICE = "save_login_user_areaprice";

	/* 判断软件是否是第一次打开 */
	public static String ISFIRST_OPEN_SOFTWARE_SHAREDPREFERENCES = "isFirst_Open_SoftWare_SharedPreferences";
	/* 判断软件是第几次打开 */
	public static String ISFIRST_OPEN_SOFTWARE_COUNT = "isFirst_Open_SoftWare_Count";

}
