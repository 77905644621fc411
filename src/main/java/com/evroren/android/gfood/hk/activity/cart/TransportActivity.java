/*
 * Collects the delivery choices for a cart order and passes them, with the address extras it was
 * started with, to SettlementActivity. On creation a worker thread loads the user's points and the
 * cart total, and a Handler on the main thread then fills in the labels. Taps on the page select
 * self-pickup or delivery, a date, hour and minute, a meeting type fetched from the server, an
 * optional promotion code and the points to spend. Each network call follows one pattern: a worker
 * thread writes shared fields or Message.obj, then a Handler reacts on the main thread. The "next"
 * button runs checkUpLegal, then an optional promotion check, then toNextActivity.
 */
package com.evroren.android.gfood.hk.activity.cart;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.evroren.android.gfood.hk.R;
import com.evroren.android.gfood.hk.bean.GetPoint;
import com.evroren.android.gfood.hk.bean.TextValue;
import com.evroren.android.gfood.hk.db.ShopCartMgr;
import com.evroren.android.gfood.hk.net.ConnectWeb;
import com.evroren.android.gfood.hk.net.HttpsUrl;
import com.evroren.android.gfood.hk.ui.DialogBuilder;
import com.evroren.android.gfood.hk.util.BroadcastReceiverUtils;
import com.evroren.android.gfood.hk.util.LoginCodeUtil;
import com.evroren.android.gfood.hk.util.ManageApplication;
import com.evroren.android.gfood.hk.util.StaticUtils;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Registered with ManageApplication and finished by a broadcast once an order is submitted, so the
 * whole checkout stack can close together.
 */
public class TransportActivity extends Activity implements View.OnClickListener {

	Intent intentUp;
	ShopCartMgr shopCartMgr;
	DatePickerDialog datePickerDialog;
	TextView btnRadioZiqu, btnRadioDeliver, accumulatePointNow,
			accumulatePointPrice, hasPreferentialBoolean, preferentialTitle,
			preferentialContext, selectDate, selectTimeHour, selectTimeMinute,
			tvMetting;
	EditText payPrice;
	/**
	 * Parallel to meetingList: index i of this array is the label shown for meetingList.get(i), so
	 * a dialog position maps straight to a textId.
	 */
	String[] mettingStrs;
	ArrayList<TextValue> meetingList = new ArrayList<TextValue>();
	/**
	 * -1 means nothing chosen and blocks toNextActivity; -2 means the server listed no types; any
	 * other value is a server textId.
	 */
	int selectMettingId = -1;
	GetPoint getPoint;
	/**
	 * shippingMethod starts as "pay" (delivery) and becomes "free" when self-pickup is tapped;
	 * toNextActivity checks for "free" to zero the delivery fee.
	 */
	String userId, shippingMethod = "pay", sPreferentialResult, sSelectDate,
			sSelectTimeHour;
	/**
	 * Both are written before getPointHandler runs: cartPrice by the worker thread,
	 * deliverAreaPrice by the handler from the starting Intent.
	 */
	double deliverAreaPrice, cartPrice;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ManageApplication.getInstance().addActivity(TransportActivity.this);
		setContentView(R.layout.layout_shopcart_transport);
		
		initViews();
		
		setDate();
		
		// Paired with the unregisterReceiver in onDestroy; the receiver must stay registered for
		// the activity's whole life.
		registerReceiver(submit_order_ok_finish_all_activity, new IntentFilter(BroadcastReceiverUtils.SUBMIT_ORDER_OK_FINISH_ALL_ACTIVITY));
	}

	private void setDate(){
	    // Adding zero days leaves the calendar at now, so the dialog opens on today.
	    Calendar calendar = Calendar.getInstance();
	    calendar.add(Calendar.DAY_OF_MONTH, 0);
	    
	    int year = calendar.get(Calendar.YEAR);
	    int monthOfYear = calendar.get(Calendar.MONTH);
	    int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
	    
	    datePickerDialog = new DatePickerDialog(TransportActivity.this, new MyDatePickerListener(), year, monthOfYear, dayOfMonth);
	    // Using today's time as the minimum keeps earlier days out of the picker, so no past
	    // delivery date can be chosen.
	    datePickerDialog.getDatePicker().setMinDate(calendar.getTimeInMillis());
	}
	
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(submit_order_ok_finish_all_activity);
	}
	
	private void initViews() {
		intentUp = this.getIntent();
		StaticUtils.getScreen(TransportActivity.this);
		shopCartMgr = new ShopCartMgr(this);
		userId = LoginCodeUtil.getUser_id(this);
		
		findViewById(R.id.public_head_btn_right).setVisibility(View.GONE);
		findViewById(R.id.public_head_btn_left).setOnClickListener(this);
		((TextView) findViewById(R.id.public_head_tv)).setText("運送方式");

		btnRadioZiqu = ((TextView) findViewById(R.id.transport_btn_radio_ziqu));
		btnRadioZiqu.setOnClickListener(this);
		btnRadioDeliver = ((TextView) findViewById(R.id.transport_btn_radio_deliver));
		btnRadioDeliver.setOnClickListener(this);
		
		accumulatePointNow = (TextView) findViewById(R.id.transport_accumulate_point_now);
		accumulatePointPrice = (TextView) findViewById(R.id.transport_accumulate_point_price);
		payPrice = (EditText) findViewById(R.id.transport_pay_price);
		
		hasPreferentialBoolean = ((TextView) findViewById(R.id.transport_has_preferential_boolean));
		hasPreferentialBoolean.setOnClickListener(this);
		preferentialTitle = (TextView) findViewById(R.id.transport_preferential_title);
		preferentialContext = (TextView) findViewById(R.id.transport_preferential_context);
		
		selectDate = (TextView) findViewById(R.id.transport_select_date);
		selectDate.setOnClickListener(this);
		selectTimeHour = (TextView) findViewById(R.id.transport_select_time_hour);
		selectTimeHour.setOnClickListener(this);
		selectTimeMinute = (TextView) findViewById(R.id.transport_select_time_minute);
		selectTimeMinute.setOnClickListener(this);
		tvMetting = (TextView) findViewById(R.id.transport_select_type);
		tvMetting.setOnClickListener(this);
		findViewById(R.id.transport_btn_next).setOnClickListener(this);
		
		// Validates the points amount on every edit. A value above the user's points value, or
		// anything that does not parse, including an empty field or points not yet loaded, is
		// replaced with "0". Setting "0" fires this watcher again, but "0" parses and passes as
		// long as the points value is not negative.
		payPrice.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				try {
					int payPriceInt = Integer.parseInt(payPrice.getText().toString().trim());
					if (payPriceInt > Integer.parseInt(getPoint.integralMoney)) {
						Toast.makeText(TransportActivity.this, "積分價值不夠!", Toast.LENGTH_SHORT).show();
						payPrice.setText("0");
					}
				} catch (Exception e) {
					Toast.makeText(TransportActivity.this, "積分價值請輸入非負整數", Toast.LENGTH_SHORT).show();
					payPrice.setText("0");
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		// Runs last, after every view field is assigned, because getPointHandler writes to those
		// views.
		getPointNetWeb();
	}
	
	private void getPointNetWeb() {
		final ProgressDialog progressDialog = ProgressDialog.show(TransportActivity.this,"", "正在處理請求",false);
		progressDialog.setCancelable(false);
		// Cart totals and points are read off the main thread. Sending the message from finally
		// makes the handler run even when a call throws, so the progress dialog never blocks the
		// screen for good.
		new Thread() {
			public void run() {
				Message m = new Message();
				try {
					getPoint = new ConnectWeb().getPointNetWork(LoginCodeUtil.getUser_id(TransportActivity.this));
					shopCartMgr.getTotalSum(userId);
					cartPrice = shopCartMgr.getTotalPrice(userId);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					progressDialog.dismiss();
					getPointHandler.sendMessage(m);
				}
			}
		}.start();
	}
	
	/**
	 * Created during field initialisation on the main thread, so handleMessage runs there and may
	 * touch views.
	 */
	Handler getPointHandler = new Handler() {
		public void handleMessage(Message msg) {
			// The area fee is read even without points data; only the labels then stay unset.
			deliverAreaPrice = intentUp.getDoubleExtra("deliverAreaPrice", 0.0);
			if (getPoint != null) {
				accumulatePointNow.setText("現有積分：" + getPoint.integral);
				accumulatePointPrice.setText("積分價值：$" + getPoint.integralMoney);
				
				// At or above 2700 the fee shown is zero, for example 2700.0 shows $0.00 while
				// 2699.5 shows the area fee from the Intent. toNextActivity applies the same
				// threshold to the fee it sends.
				if (cartPrice >= 2700.0) {
					btnRadioDeliver.setText("$0.00 (送貨,購物滿$2700免運費（折實計），大嶼山、愉景灣另議)");
				}else{
					btnRadioDeliver.setText("$" + deliverAreaPrice + " (送貨,購物滿$2700免運費（折實計），大嶼山、愉景灣另議)");
				}
			}
		};
	};

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.public_head_btn_left) {
			finish();
			overridePendingTransition(R.anim.left_to_right_activity,R.anim.right_to_right_activity);
		} else if (v.getId() == R.id.transport_btn_next) {
			checkUpLegal();
		} else if (v.getId() == R.id.transport_btn_radio_ziqu) {
			// The two radio TextViews are kept exclusive by hand: each branch sets its own pressed
			// icon and resets the other one.
			shippingMethod = "free";
			btnRadioZiqu.setCompoundDrawablesWithIntrinsicBounds(getResources()
					.getDrawable(R.drawable.btn_radio_pressed), null,null, null);
			btnRadioDeliver.setCompoundDrawablesWithIntrinsicBounds(getResources()
					.getDrawable(R.drawable.btn_radio_default), null,null, null);
		} else if (v.getId() == R.id.transport_btn_radio_deliver) {
			shippingMethod = "pay";
			btnRadioZiqu.setCompoundDrawablesWithIntrinsicBounds(getResources()
					.getDrawable(R.drawable.btn_radio_default), null, null,null);
			btnRadioDeliver.setCompoundDrawablesWithIntrinsicBounds(getResources()
					.getDrawable(R.drawable.btn_radio_pressed), null, null,null);
		} else if (v.getId() == R.id.transport_has_preferential_boolean) {
			// The view's tag records the checkbox state. It starts with no tag, so the first tap
			// takes the else branch and checks the box. Unchecking also clears the code so an old
			// value cannot be sent later.
			if ("1".equals(hasPreferentialBoolean.getTag())) {
				hasPreferentialBoolean.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.btn_checkbox_unchecked), null,null, null);
				preferentialTitle.setVisibility(View.GONE);
				preferentialContext.setVisibility(View.GONE);
				preferentialContext.setText("");
				hasPreferentialBoolean.setTag("0");
			} else {
				hasPreferentialBoolean.setCompoundDrawablesWithIntrinsicBounds(
				getResources().getDrawable(R.drawable.btn_checkbox_checked),null, null, null);
				hasPreferentialBoolean.setTag("1");	
				preferentialTitle.setVisibility(View.VISIBLE);
				preferentialContext.setVisibility(View.VISIBLE);
			}
		}else if (v.getId() == R.id.transport_select_date) {
			datePickerDialog.show();
		}else if (v.getId() == R.id.transport_select_time_hour) {
		    final String[] selectTimeHours = getResources().getStringArray(R.array.hour_class);
			new DialogBuilder(TransportActivity.this,
					StaticUtils.sysWidth * 4 / 5, StaticUtils.sysHeight * 3 / 5)
					.setTitle("請選擇")
					.setItems(selectTimeHours,
							new DialogBuilder.OnDialogItemClickListener() {
								public void onDialogItemClick(
										Context context, DialogBuilder d,
										Dialog dialog, int position) {
									selectTimeHour.setText(selectTimeHours[position]);
								}
							}).create().show();
		}else if (v.getId() == R.id.transport_select_time_minute) {
		    final String[] selectTimeMinutes = getResources().getStringArray(R.array.min_class);
			new DialogBuilder(TransportActivity.this,
					StaticUtils.sysWidth * 4 / 5, StaticUtils.sysHeight * 3 / 5)
					.setTitle("請選擇")
					.setItems(selectTimeMinutes,
							new DialogBuilder.OnDialogItemClickListener() {
								public void onDialogItemClick(
										Context context, DialogBuilder d,
										Dialog dialog, int position) {
									selectTimeMinute.setText(selectTimeMinutes[position]);
								}
							}).create().show();
		}else if (v.getId() == R.id.transport_select_type) {
			// The first tap fetches the list and meetingHandler opens the dialog; later taps reuse
			// the cached list and array.
			if (meetingList == null || meetingList.size() == 0) {
				getMeetingNetWeb();
			}else{
				new DialogBuilder(TransportActivity.this,
						StaticUtils.sysWidth * 4 / 5, StaticUtils.sysHeight * 3 / 5)
						.setTitle("請選擇到會形式")
						.setItems(mettingStrs,
								new DialogBuilder.OnDialogItemClickListener() {
									public void onDialogItemClick(
											Context context, DialogBuilder d,
											Dialog dialog, int position) {
										tvMetting.setText(mettingStrs[position]);
										// Reads the id from meetingList at the same position as
										// the label, which relies on the two being built in the
										// same order.
										selectMettingId = meetingList.get(position).textId;
									}
								}).create().show();
			}
		}
	}
	
	private void getMeetingNetWeb() {
		final ProgressDialog progressDialog = ProgressDialog.show(TransportActivity.this,"", "正在請求數據",false);
		progressDialog.setCancelable(false);
		new Thread() {
			public void run() {
				Message m = new Message();
				try {
					// If this call throws, meetingList keeps its earlier value (at first the empty
					// list) and the handler treats it as empty.
					meetingList = new ConnectWeb().getWebTextList(HttpsUrl.url23);
					// Label array rebuilt from the fetched list so index positions stay aligned
					// with meetingList.
					mettingStrs = new String[meetingList.size()];
					for (int i = 0; i < meetingList.size(); i++) {
						mettingStrs[i] = meetingList.get(i).textValue;
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					progressDialog.dismiss();
					meetingHandler.sendMessage(m);
				}
			}
		}.start();
	}
	
	Handler meetingHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (meetingList == null || meetingList.size() == 0) {
				// Setting -2 rather than leaving -1 lets toNextActivity proceed when the server
				// offers no meeting types. A failed request (null list) leaves -1, and the next tap
				// asks again.
				if (meetingList == null) {
					Toast.makeText(TransportActivity.this, getResources().getString(R.string.load_again), Toast.LENGTH_SHORT).show();
					return;
				}
				selectMettingId = -2;
				Toast.makeText(TransportActivity.this, "沒有可供選擇的到會形式", Toast.LENGTH_SHORT).show();
			}else{
				new DialogBuilder(TransportActivity.this,
						StaticUtils.sysWidth * 4 / 5, StaticUtils.sysHeight * 3 / 5)
						.setTitle("請選擇到會形式")
						.setItems(mettingStrs,
								new DialogBuilder.OnDialogItemClickListener() {
									public void onDialogItemClick(
											Context context, DialogBuilder d,
											Dialog dialog, int position) {
										tvMetting.setText(mettingStrs[position]);
										selectMettingId = meetingList.get(position).textId;
									}
								}).create().show();
			}
		}
	};
	
	/**
	 * With the promotion box unchecked the discount is 0.0 and no server check is made. With it
	 * checked, an empty code stops here and any other code is sent to the server first.
	 */
	private void checkUpLegal() {
		if ("1".equals(hasPreferentialBoolean.getTag())) {
			final String sPreferential = preferentialContext.getText().toString();
			if ("".equals(sPreferential)) {
				Toast.makeText(this, "請輪入推廣號碼", Toast.LENGTH_SHORT).show();
			}else {
				checkPreferential(sPreferential);
			}
		}else{
			toNextActivity(0.0);
		}
	}
	
	private void checkPreferential(final String sPreferentialItem) {
		final ProgressDialog progressDialog = ProgressDialog.show(TransportActivity.this,"", "正在處理請求",false);
		progressDialog.setCancelable(false);
		new Thread() {
			public void run() {
				Message m = new Message();
				try {
					// The server's reply text goes to the handler in m.obj; the handler checks it
					// for a validity phrase.
					m.obj = new ConnectWeb().checkPreferential(sPreferentialItem);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					progressDialog.dismiss();
					checkPreferentialHandler.sendMessage(m);
				}
			}
		}.start();
	}
	
	Handler checkPreferentialHandler = new Handler() {
		public void handleMessage(Message msg) {
			// obj stays null when the request failed
			String result = msg.obj == null ? "" : msg.obj.toString();
			// Any reply without the validity phrase is shown to the user as it came back, so the
			// server's own message explains the rejection.
			if ("".equals(result) || !result.contains("優惠號碼有效")) {
				Toast.makeText(TransportActivity.this, result, Toast.LENGTH_SHORT).show();
			}else{
				// The discount is parsed from everything after the first six characters, which is
				// the length of the phrase checked above. For example "優惠號碼有效50" gives 50.0, and a
				// non-numeric tail would make parseDouble throw.
				toNextActivity(Double.parseDouble(result.substring(6)));
			}
		}
	};
	
	/**
	 * The date, hour and meeting type are required; the minute is passed on even if it is empty.
	 * The checks run in order, so only the first missing field is reported.
	 */
	private void toNextActivity(double preferentialPrice) {
		sSelectDate = selectDate.getText().toString();
		sSelectTimeHour = selectTimeHour.getText().toString();
		
		if ("".equals(sSelectDate)) {
			Toast.makeText(this, "請選擇送貨日期", Toast.LENGTH_SHORT).show();
		}else if ("".equals(sSelectTimeHour)) {
			Toast.makeText(this, "請選擇送貨時間", Toast.LENGTH_SHORT).show();
		}else if (selectMettingId == -1) {
			Toast.makeText(this, "請選擇到會形式", Toast.LENGTH_SHORT).show();
		}else{
			Intent intent = new Intent(TransportActivity.this,SettlementActivity.class);
			
			intent.putExtra("deliverCall", intentUp.getStringExtra("deliverCall"));
			intent.putExtra("deliverLastName", intentUp.getStringExtra("deliverLastName"));
			intent.putExtra("deliverFirstName", intentUp.getStringExtra("deliverFirstName"));
			intent.putExtra("deliverCompany", intentUp.getStringExtra("deliverCompany"));
			intent.putExtra("deliverArea", intentUp.getStringExtra("deliverArea"));
			intent.putExtra("deliverAddress", intentUp.getStringExtra("deliverAddress"));
			intent.putExtra("deliverTelPhone", intentUp.getStringExtra("deliverTelPhone"));
			intent.putExtra("deliverMobilePhone", intentUp.getStringExtra("deliverMobilePhone"));
			// Same 2700 free-delivery threshold as the label in getPointHandler, so the fee sent
			// matches the fee shown.
			if (cartPrice >= 2700.0) {
				intent.putExtra("deliverAreaPrice", 0.0);
			}else{
				intent.putExtra("deliverAreaPrice", deliverAreaPrice);
			}
			intent.putExtra("preferentialPrice", preferentialPrice);
			intent.putExtra("cartPrice", cartPrice);
			
			// Sends the value the TextWatcher has already kept in range; it is parsed again here
			// as an int.
			intent.putExtra("pointPrice", Integer.parseInt(payPrice.getText().toString().trim()));
			intent.putExtra("shippingMethod", shippingMethod);
			
			// This put comes after the threshold put, and a second putExtra with the same key
			// replaces the first, so self-pickup always sends a 0.0 fee.
			if ("free".equals(shippingMethod)) {
				intent.putExtra("deliverAreaPrice", 0.0);
			}
			
			intent.putExtra("deliverDate", sSelectDate);
			intent.putExtra("deliverTimeHour", sSelectTimeHour);
			intent.putExtra("deliverTimeMinute", selectTimeMinute.getText().toString());
			// May be -2 when no meeting types exist; SettlementActivity receives that value as it
			// is.
			intent.putExtra("typeId", selectMettingId);
			startActivity(intent);
			overridePendingTransition(R.anim.right_to_left_activity,R.anim.left_to_left_activity);
		}
	}
	
	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.left_to_right_activity,R.anim.right_to_right_activity);
	}
	
	private class MyDatePickerListener implements DatePickerDialog.OnDateSetListener {
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			// DatePicker months start at 0, so 1 is added, for example index 2 is shown as month
			// 3.
			selectDate.setText(year + "-" + StaticUtils.format(monthOfYear + 1) + "-" + StaticUtils.format(dayOfMonth));
		}
	}
	
	/**
	 * Finishes this screen when the order-submitted broadcast arrives.
	 */
	BroadcastReceiver submit_order_ok_finish_all_activity = new BroadcastReceiver() {
		public void onReceive(android.content.Context context,	android.content.Intent intent) {
			finish();
		};
	};
}
