package com.evroren.android.gfood.hk.bean;

import java.util.ArrayList;

/**
 * Order summary with amounts kept as text; the detail list starts empty, never null.
 */
public class Order {

	public int orderId;// 订单id

	public String orderNo;// 订单号码

	public String orderState;// 订单状态

	public String orderInputDate;// 下单的时间

	public String orderPayDate;// 支付时间

	public String orderDeliveryDate;// 发货时间

	public String orderReceiverName;// 收货人的名称

	public String orderReceiverAddress;// 收货人收货地址

	public String orderPrice;// 商品金额

	public String orderSendPrice;// 送货金额

	public String orderTotalPrice;// 总金额

	public String orderIntegralPrice;// 积分抵金额

	public String orderDiscount;// 优惠金额

	public String orderReceiverMobilePhone;// 收货人的手机

	public String orderReceiverTelPhone;// 收货人的电话

	public String orderDinner;// 订单中中餐数量

	public String shippingMethod;//配送方式

	public String dealFlag;//交收状态
	
	public String meetingName;	//会议名称
	
	public String meetingId;	//会议ID
	
	public String annexUrl;//附件地址
	
	public ArrayList<Product> orderDetailProductList = new ArrayList<Product>();// 订单商品详情
}
