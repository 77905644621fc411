/*
 * Shows the final order summary. It reads delivery details and prices from the launching Intent,
 * computes and displays the total, and then loads the dinner count from the local cart database on
 * a worker thread. Submitting sends every collected field through ConnectWeb on another worker
 * thread. Each worker thread puts its result in a Message for a Handler created with the activity,
 * which updates views or shows dialogs. On success the cart is cleared, broadcasts go out and the
 * order list opens; on failure the user can retry or return to the main screen.
 */
package com.evroren.android.gfood.hk.activity.cart;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evroren.android.gfood.hk.R;
import com.evroren.android.gfood.hk.activity.main.MainActivity;
import com.evroren.android.gfood.hk.activity.order.OrderListActivity;
import com.evroren.android.gfood.hk.db.ShopCartMgr;
import com.evroren.android.gfood.hk.net.ConnectWeb;
import com.evroren.android.gfood.hk.util.BroadcastReceiverUtils;
import com.evroren.android.gfood.hk.util.LoginCodeUtil;
import com.evroren.android.gfood.hk.util.ManageApplication;
import com.evroren.android.gfood.hk.util.StaticUtils;

public class SettlementActivity extends Activity implements View.OnClickListener {

	/**
	 * 折扣价格
	 */
	TextView tvSettlementDisPrice;

	/**
	 * 购物车总价格
	 */
	TextView tvSettlementcartTotal;

	/**
	 * 积分
	 */
	TextView tvSettlementPoint;

	/**
	 * 送货费
	 */
	TextView tvSettlementDeliverAreaPrice;

	/**
	 * 总价格
	 */
	TextView tvSettlementTotalPrice;

	/**
	 * 用餐人数
	 */
	TextView tvSettlementDinner;

	/**
	 * 订单备注
	 */
	EditText edSettlementNote;

	String userId; // 用户ID

	/**
	 * Derived once in setValue from the Intent prices and never recomputed afterwards.
	 */
	double totalPrice; // 总价格

	double disPrice; // 折扣价格

	double deliverAreaPrice; // 送货费

	/**
	 * 积分价格
	 */
	int ponitPrice;

	/**
	 * 用餐人数
	 */
	int dinner;

	/**
	 * 称呼
	 */
	String call;

	/**
	 * 姓氏
	 */
	String lastName;

	/**
	 * 名字
	 */
	String firstName;

	/**
	 * 公司
	 */
	String company;

	/**
	 * 送货区域
	 */
	String area;

	/**
	 * 送货具体地址
	 */
	String address;

	/**
	 * 电话号码
	 */
	String telPhone;

	/**
	 * 手机号码
	 */
	String mobilePhone;

	/**
	 * 送货时间选择方式
	 */
	String shippingMethod;

	/**
	 * 送货日期
	 */
	String date;

	/**
	 * 送货时间小时
	 */
	String timeHour;

	/**
	 * 送货时间分钟
	 */
	String timeMinute;
	
	/**
	 * 订单备注
	 */
	String note;
	
	/**
	 * 选择会议类型的id
	 */
	int selectMettingId = -1;

	/**
	 * Shared by the loading and submitting threads; each start replaces it, and a finishing worker
	 * dismisses whichever dialog the field holds at that moment.
	 */
	private ProgressDialog progressDialog;

	ShopCartMgr shopCartMgr;

	double cartPrice;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ManageApplication.getInstance().addActivity(this);
		setContentView(R.layout.layout_shopcart_settlement);
		initViews();
	}

	/**
	 * 初始化控件
	 */
	private void initViews() {
		StaticUtils.getScreen(this);
		shopCartMgr = new ShopCartMgr(this);
		userId = LoginCodeUtil.getUser_id(this);

		findViewById(R.id.public_head_btn_right).setVisibility(View.GONE);
		findViewById(R.id.public_head_btn_left).setOnClickListener(this);
		((TextView) findViewById(R.id.public_head_tv)).setText("結算");

		// 折扣价格
		tvSettlementDisPrice = (TextView) findViewById(R.id.settlement_dis_num);
		// 购物车总价格
		tvSettlementcartTotal = (TextView) findViewById(R.id.settlement_dis_total);
		// 积分
		tvSettlementPoint = (TextView) findViewById(R.id.settlement_point);
		// 送货费
		tvSettlementDeliverAreaPrice = (TextView) findViewById(R.id.settlement_fare);
		// 总价格
		tvSettlementTotalPrice = (TextView) findViewById(R.id.settlement_total_sum);
		// 用餐人数
		tvSettlementDinner = (TextView) findViewById(R.id.settlement_dinner);
		// 订单备注
		edSettlementNote = (EditText) findViewById(R.id.settlement_remark);

		// 提交
		findViewById(R.id.settlement_btn_submit).setOnClickListener(this);

		// Must run after the views above are found, because setValue writes straight into them.
		setValue();
	}

	/**
	 * 设置值
	 */
	private void setValue() {

		Intent intent = getIntent();
		call = intent.getStringExtra("deliverCall");
		lastName = intent.getStringExtra("deliverLastName");
		firstName = intent.getStringExtra("deliverFirstName");
		company = intent.getStringExtra("deliverCompany");
		area = intent.getStringExtra("deliverArea");
		address = intent.getStringExtra("deliverAddress");
		telPhone = intent.getStringExtra("deliverTelPhone");
		mobilePhone = intent.getStringExtra("deliverMobilePhone");
		// Missing numeric extras fall back to 0, and missing string extras become null, which is
		// passed on unchanged to submitOrder.
		deliverAreaPrice = intent.getDoubleExtra("deliverAreaPrice", 0.00);

		disPrice = intent.getDoubleExtra("preferentialPrice", 0.00);
		cartPrice = intent.getDoubleExtra("cartPrice", 0.00);
		ponitPrice = intent.getIntExtra("pointPrice", 0);

		shippingMethod = intent.getStringExtra("shippingMethod");
		date = intent.getStringExtra("deliverDate");
		timeHour = intent.getStringExtra("deliverTimeHour");
		timeMinute = intent.getStringExtra("deliverTimeMinute");
		// The Intent value replaces the -1 initial value; when "typeId" is absent the field
		// becomes 0, not -1.
		selectMettingId = intent.getIntExtra("typeId", 0);

		// Concatenating a double uses Java's default formatting, so 12.5 shows as "$12.5" and 12.0
		// as "$12.0", not two decimals.
		tvSettlementDisPrice.setText("$" + disPrice);

		tvSettlementcartTotal.setText("$" + cartPrice);

		tvSettlementPoint.setText("$" + ponitPrice);

		tvSettlementDeliverAreaPrice.setText("$" + deliverAreaPrice);

		// Points count as dollars off. For example, cart 100.0, discount 10.0, points 5 and
		// delivery 20.0 give 100.0 - 10.0 - 5 + 20.0 = 105.0.
		totalPrice = cartPrice - disPrice - ponitPrice + deliverAreaPrice;

		tvSettlementTotalPrice.setText("$" + totalPrice);

		// Started last; dinner stays 0 until the handler below runs, so a submit made before then
		// sends 0 diners.
		getDinnerBySQL();

	}

	/**
	 * 获取用餐人数 getDinnerBySQL
	 */
	private void getDinnerBySQL() {
		progressDialog = ProgressDialog
				.show(SettlementActivity.this, "", getResources().getString(R.string.loading),
						false);
		progressDialog.setCancelable(false);
		new Thread() {
			@Override
			public void run() {
				// If getDinnerNum throws, arg1 keeps its default of 0 and the screen shows 0份.
				Message m = new Message();
				try {
					// 数据库操作
					m.arg1 = shopCartMgr.getDinnerNum(userId);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					progressDialog.dismiss();
					// Sent in finally, so the view is updated even after a failed query.
					getDinnerBySQLHandler.sendMessage(m);
				}
			}
		}.start();
	}

	/**
	 * 用餐人数 Handler
	 */
	Handler getDinnerBySQLHandler = new Handler() {
		// Runs on the thread that created the Handler, the main thread during activity
		// construction, so it may touch views.
		public void handleMessage(android.os.Message msg) {
			dinner = msg.arg1;
			tvSettlementDinner.setText(dinner + "份");
		};
	};

	// ////////////////OnClickListener/////////////////////////////////////////////////////////////

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		// The header's left button leaves with the same slide animation as the system back key.
		if (v.getId() == R.id.public_head_btn_left) {
			finish();
			overridePendingTransition(R.anim.left_to_right_activity, R.anim.right_to_right_activity);
		} else if (v.getId() == R.id.settlement_btn_submit) {
			// 提交报价单
			submitOrder();
		}
	}

	/**
	 * 询问 showSureOrderDialog
	 */
	private void showSureOrderDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				SettlementActivity.this);
		builder.setTitle("溫馨提示");
		builder.setMessage("確定提交報價單嗎？");
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.setPositiveButton("確定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// 提交报价单
				submitOrder();
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * 提交报价单
	 */
	private void submitOrder() {
		// The note is re-read and trimmed on every attempt, including retries.
		note = edSettlementNote.getText().toString().trim();
		progressDialog = ProgressDialog.show(SettlementActivity.this, "",
				"正在處理請求", false);
		progressDialog.setCancelable(false);
		new Thread() {
			@Override
			public void run() {
				Message m = new Message();
				try {
					// On an exception m.obj stays null.
					m.obj = new ConnectWeb().submitOrder(SettlementActivity.this, userId,
							disPrice, cartPrice, deliverAreaPrice,
							totalPrice, dinner, area, call, lastName, firstName, company, address,
							telPhone, mobilePhone, shippingMethod, date,
							timeHour, timeMinute, selectMettingId, ponitPrice,
							note);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					progressDialog.dismiss();
					submitOrderHandler.sendMessage(m);
				}
			}
		}.start();
	}

	Handler submitOrderHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// A null result turns into the text "null" and takes the failure branch, showing
			// "null" as the message.
			final String result = msg.obj + "";
			// Success is recognised only by an exact match with this server text; any other reply
			// is treated as a failure.
			if ("提交訂單成功".equals(result)) {

				AlertDialog.Builder builder = new AlertDialog.Builder(
						SettlementActivity.this);
				// Not cancelable, so the user has to press confirm, which is the only path that
				// clears the cart.
				builder.setCancelable(false);
				builder.setTitle("溫馨提示");
				builder.setMessage(result);
				builder.setPositiveButton("確定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
					
								// The delete runs before the broadcasts, so listeners that refresh
								// the cart count see the state after the delete.
								shopCartMgr.delete(userId, -1);

								finish();
								sendBroadcast(new Intent(
										BroadcastReceiverUtils.SUBMIT_ORDER_OK_FINISH_ALL_ACTIVITY));
								sendBroadcast(new Intent(
										BroadcastReceiverUtils.CHANGE_SHOPCART_HEAD_SUM_AND_SHPOCART_LIST));
								Intent intent = new Intent(
										SettlementActivity.this,
										OrderListActivity.class);
								// Tags the launch with from=submit for OrderListActivity.
								intent.putExtra("from", "submit");
								startActivity(intent);
								overridePendingTransition(R.anim.fade_in,
										R.anim.fade_in);
							}
						});
				AlertDialog dialog = builder.create();
				dialog.show();
			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						SettlementActivity.this);
				builder.setTitle("溫馨提示");
				builder.setMessage(result);
				builder.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Cancelling leaves without touching the cart, finishes this
								// screen with the same broadcast as success, and opens
								// MainActivity instead of the order list.
								finish();
								sendBroadcast(new Intent(
										BroadcastReceiverUtils.SUBMIT_ORDER_OK_FINISH_ALL_ACTIVITY));
								startActivity(new Intent(
										SettlementActivity.this,
										MainActivity.class));
								overridePendingTransition(R.anim.fade_in,
										R.anim.fade_in);
							}
						});
				builder.setPositiveButton("重試",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Retrying runs the whole submit again with a new progress dialog
								// and the same prices and delivery fields.
								submitOrder();
							}
						});
				AlertDialog dialog = builder.create();
				dialog.show();
			}
		};
	};

	@Override
	public void onBackPressed() {
		// Uses the same exit animation as the header's back button.
		finish();
		overridePendingTransition(R.anim.left_to_right_activity, R.anim.right_to_right_activity);
	}

}
