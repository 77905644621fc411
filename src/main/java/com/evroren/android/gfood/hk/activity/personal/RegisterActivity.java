/*
 * Collects the registration details, validates the required ones and passes every field to
 * RegisterSafeActivity as intent extras. The area is picked in RegisterAreaActivity through
 * startActivityForResult, and its reply sets the area button text and the area price kept here. A
 * receiver for the USER_To_LOGIN broadcast is registered in onCreate and removed in onDestroy. It
 * closes this screen when that broadcast is sent, the same one that prefills the phone on the
 * login screen.
 */
package com.evroren.android.gfood.hk.activity.personal;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.evroren.android.gfood.hk.R;
import com.evroren.android.gfood.hk.util.BroadcastReceiverUtils;
import com.evroren.android.gfood.hk.util.ManageApplication;
import com.evroren.android.gfood.hk.util.StaticUtils;

public class RegisterActivity extends Activity implements View.OnClickListener {

	private static final int TO_AREA_RESULT = 0;

	private String sNameCall,sLastName,sFirstName,sEmail, sTelePhone, sMobilePhone, sFax, sCompanyName, sArea, sAddress;
	/**
	 * Stays 0.0 until an area result supplies a price, and is forwarded as the areaPrice extra.
	 */
	private double areaPrice;//地區襲征價格
	
	private EditText registerNameCall,registerLastName,registerFirstName,registerEmail, registerTelePhone, registerMobilePhone, registerFax, registerCompanyName, 
					registerAddress;
	private Button btnSelectArea;
	
	
	BroadcastReceiver personalToLogin = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Closes the form whenever USER_To_LOGIN arrives, even if it is not in front.
			RegisterActivity.this.finish();
		}
	};

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ManageApplication.getInstance().addActivity(this);

		this.setContentView(R.layout.layout_personal_register);
		setUpViews();
		// Registered after setUpViews and paired with unregisterReceiver in onDestroy.
		registerReceiver(personalToLogin, new IntentFilter(BroadcastReceiverUtils.USER_To_LOGIN));
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(personalToLogin);
	}

	public void setUpViews() {

		findViewById(R.id.public_head_btn_left).setOnClickListener(this);
		findViewById(R.id.public_head_btn_right).setOnClickListener(this);
		((TextView) findViewById(R.id.public_head_tv)).setText("登記註冊");

		registerNameCall = (EditText) findViewById(R.id.register_name);
		registerLastName = (EditText) findViewById(R.id.register_last_name);
		registerFirstName = (EditText) findViewById(R.id.register_first_name);
		registerEmail = (EditText) findViewById(R.id.register_email);
		registerTelePhone = (EditText) findViewById(R.id.register_tele_phone);
		registerMobilePhone = (EditText) findViewById(R.id.register_mobile_phone);
		registerFax = (EditText) findViewById(R.id.register_fax);
		registerCompanyName = (EditText) findViewById(R.id.register_company_name);
		registerAddress = (EditText) findViewById(R.id.register_address);

		btnSelectArea = (Button) findViewById(R.id.register_area);
		btnSelectArea.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.public_head_btn_left) { // 返回
			finish();
			overridePendingTransition(R.anim.left_to_right_activity, R.anim.right_to_right_activity);
		} else if (v.getId() == R.id.public_head_btn_right) {// 提交
			// Submitting only validates and moves to the next step; nothing is sent from this
			// screen.
			checkUpLegal();
		} else if (v.getId() == R.id.register_area) {// 選擇地區
			Intent intent = new Intent(RegisterActivity.this, RegisterAreaActivity.class);
			intent.putExtra("selectArea", btnSelectArea.getText().toString());
			// The request code lets onActivityResult tell this reply apart; the current button
			// text goes along as selectArea.
			startActivityForResult(intent, TO_AREA_RESULT);
			overridePendingTransition(R.anim.right_to_left_activity, R.anim.left_to_left_activity);
		}
	}

	/**
	 * 检查合法性
	 */
	private void checkUpLegal() {
		sNameCall = registerNameCall.getText().toString().trim();
		sLastName = registerLastName.getText().toString().trim();
		sFirstName = registerFirstName.getText().toString().trim();
		sEmail = registerEmail.getText().toString().trim();
		sTelePhone = registerTelePhone.getText().toString().trim();
		sMobilePhone = registerMobilePhone.getText().toString().trim();
		sArea = btnSelectArea.getText().toString().trim();

		// Fields are checked in order and only the first failure is reported. The last name needs
		// at least two characters, and the email and both phone numbers must pass the StaticUtils
		// checks; fax, company name and address are optional.
		if ("".equals(sNameCall)) {
			Toast.makeText(this, "稱呼不能為空，請輸入稱呼(先生/太太/小姐)", Toast.LENGTH_SHORT).show();
		} else if("".equals(sLastName) || sLastName.length() < 2) {
			Toast.makeText(this, "名字不能為空且至少2个字符", Toast.LENGTH_SHORT).show();
		}else if ("".equals(sFirstName)) {
			Toast.makeText(this, "姓氏不能為空且至少1个字符", Toast.LENGTH_SHORT).show();
		} else if ("".equals(sEmail) || !StaticUtils.checkEamil(sEmail)) {
			Toast.makeText(this, "郵箱格式不正確", Toast.LENGTH_SHORT).show();
		}else if("".equals(sTelePhone) || !StaticUtils.checkPhone(sTelePhone)) {
			Toast.makeText(this, "電話不能為空且至少8个字符", Toast.LENGTH_SHORT).show();
		}else if("".equals(sMobilePhone) || !StaticUtils.checkPhone(sMobilePhone)) {
			Toast.makeText(this, "手提電話不能為空且至少8个字符", Toast.LENGTH_SHORT).show();
		}else {
			
			// Optional fields are read only once validation passes and may be empty strings.
			sFax = registerFax.getText().toString().trim();
			sCompanyName = registerCompanyName.getText().toString().trim();
			sAddress = registerAddress.getText().toString().trim();
			// 跳转下一步
			Intent intent = new Intent(RegisterActivity.this, RegisterSafeActivity.class);
			intent.putExtra("sNameCall", sNameCall);
			intent.putExtra("sLastName", sLastName);
			intent.putExtra("sFirstName",sFirstName);
			intent.putExtra("sEmail", sEmail);
			intent.putExtra("sTelePhone", sTelePhone);
			intent.putExtra("sMobilePhone", sMobilePhone);
			intent.putExtra("sFax", sFax);
			intent.putExtra("sCompanyName", sCompanyName);
			// sArea is the area button's text, so it is whatever the button shows at submit time.
			intent.putExtra("sArea", sArea);
			intent.putExtra("areaPrice", areaPrice);
			intent.putExtra("sAddress", sAddress);
			startActivity(intent);
			overridePendingTransition(R.anim.right_to_left_activity,R.anim.left_to_left_activity);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled pick leaves the area and price unchanged.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case TO_AREA_RESULT:
				Bundle areaBuddle = data.getExtras();
				btnSelectArea.setText(areaBuddle.getString("result_areaName"));
				// The current price is the default, so a reply without the price key keeps the
				// previous value, e.g. 25.0 stays 25.0.
				areaPrice = areaBuddle.getDouble("result_areaProce", areaPrice);
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Plays the back slide animation on close.
		finish();
		overridePendingTransition(R.anim.left_to_right_activity,R.anim.right_to_right_activity);
	}
}
