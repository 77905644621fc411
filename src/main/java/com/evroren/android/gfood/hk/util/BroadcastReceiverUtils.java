/*
 * Names the intent action strings the app broadcasts for login state changes, login requests,
 * profile counters, the cart total and list, the address list, closing the order pages after an
 * order is submitted, and a general refresh.
 */
package com.evroren.android.gfood.hk.util;

/**
 * Android matches an intent action by its exact string, so a sender and its receiver must use the
 * same field here.
 */
public class BroadcastReceiverUtils {
	//-------------用户登录状态改变广播---------------------
	public static String USER_LOGIN_STATE_CHANGE = "user_login_state_change";
	//-------------用户去登录的广播---------------------
	public static String USER_To_LOGIN = "user_to_login";
	//-------------通过广播改变我的页面前上面四个按钮的显示的数字的广播action---------------------
	public static String CHANGE_MYPROFILE_VALUE_TO_FRESHEN = "change_myprofile_value_to_freshen";
	//-------------通过广播改变购物车头上的总金额---------------------
	public static String CHANGE_SHOPCART_HEAD_SUM_AND_SHPOCART_LIST = "change_shopcart_head_sum_and_shpocart_list";
	//-------------通过广播改变我的收货地址列表刷新---------------------
	public static String MYSHIPPING_ADDRESS_LIST_REFURBISH ="myshipping_address_list_refurbish";
	//-------------通过广播根据提交订单成功,关闭所有提交订单页面的Activity---------------------
	public static String SUBMIT_ORDER_OK_FINISH_ALL_ACTIVITY ="submit_order_ok_finish_all_activity";
	//-------------刷新全部的广播-------------------------------------------
	public static String REFRESH_BROADCAST = "refreshBroadcast";
}
