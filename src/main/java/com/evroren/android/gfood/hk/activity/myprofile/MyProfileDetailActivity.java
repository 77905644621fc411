/*
 * Displays the logged-in user's profile fetched from ConnectWeb and reloads it when
 * CHANGE_MYPROFILE_VALUE_TO_FRESHEN is broadcast or the reload button is tapped. Each load runs
 * getMyProfileDetailNetWeb, which stores the result in the member field on a worker thread and
 * then signals myProfileDetailHandler. The handler fills the ten fields, saves the display name to
 * the login preferences and broadcasts USER_LOGIN_STATE_CHANGE. The header's right button passes
 * the current member to MyProfileDetailEditActivity.
 */
package com.evroren.android.gfood.hk.activity.myprofile;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.evroren.android.gfood.hk.R;
import com.evroren.android.gfood.hk.bean.Member;
import com.evroren.android.gfood.hk.net.ConnectWeb;
import com.evroren.android.gfood.hk.util.BroadcastReceiverUtils;
import com.evroren.android.gfood.hk.util.LoginCodeUtil;
import com.evroren.android.gfood.hk.util.ManageApplication;
import com.evroren.android.gfood.hk.util.SharedPreferencesUtils;

/**
 * 查看個人資料詳情界面
 * 
 */
public class MyProfileDetailActivity extends Activity implements View.OnClickListener{
	/**
	 * btnLoadAgain is a TextView used as a button; it is visible only after a load that left
	 * member null.
	 */
	TextView tvCall,tvLastName,tvFirstName,tvEmail,tvTelPhone,tvMobilePhone,tvFax,tvCompany,tvArea,tvAddress,
	btnLoadAgain;
	ProgressDialog progressDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ManageApplication.getInstance().addActivity(this);
		setContentView(R.layout.layout_my_profile_detail);
		initView();
		// Registered after initView, so the first load comes from initView and later ones from the
		// broadcast; unregistered in onDestroy.
		registerReceiver(change_myprofile_value_to_freshen, new IntentFilter(BroadcastReceiverUtils.CHANGE_MYPROFILE_VALUE_TO_FRESHEN));
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(change_myprofile_value_to_freshen);
	}
	BroadcastReceiver change_myprofile_value_to_freshen = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			getMyProfileDetailNetWeb();
			
		}
	};
	/**
	 * 初始化
	 */
	private void initView(){
		
		findViewById(R.id.public_head_btn_left).setOnClickListener(this);
		ImageButton btnRight = (ImageButton)findViewById(R.id.public_head_btn_right);
		btnRight.setOnClickListener(this);
		// On this screen the header's right button becomes an edit button.
		btnRight.setImageResource(android.R.drawable.ic_menu_edit);
		((TextView)findViewById(R.id.public_head_tv)).setText("個人資料");
		
		tvCall = (TextView) findViewById(R.id.myprofile_detail_call);
		tvLastName = (TextView) findViewById(R.id.myprofile_detail_last_name);
		tvFirstName = (TextView) findViewById(R.id.myprofile_detail_first_name);
		tvEmail = (TextView) findViewById(R.id.myprofile_detail_email);
		tvTelPhone = (TextView) findViewById(R.id.myprofile_detail_phone);
		tvMobilePhone = (TextView) findViewById(R.id.myprofile_detail_mobile_phone);
		tvFax = (TextView) findViewById(R.id.myprofile_detail_fax);
		tvCompany = (TextView) findViewById(R.id.myprofile_detail_company);
		tvArea = (TextView) findViewById(R.id.myprofile_detail_area);
		tvAddress = (TextView) findViewById(R.id.myprofile_detail_address);
		btnLoadAgain = (TextView) findViewById(R.id.myprofile_detail_btn_load_again);
		
		btnLoadAgain.setOnClickListener(this);
		
		getMyProfileDetailNetWeb();
	}
	/**
	 * Written by the worker thread and read by the handler once the message arrives. It is not
	 * reset before a load, so if a fetch throws, member keeps its previous value and the handler
	 * shows that again.
	 */
	Member member;
	//得到用戶的個人資料
	private void getMyProfileDetailNetWeb(){
		progressDialog = ProgressDialog.show(MyProfileDetailActivity.this, "", "正在處理請求", false);
		progressDialog.setCancelable(false);
		new Thread(){
			public void run() {
				// The message carries no data; the handler reads member instead.
				Message m = new Message();
				try {
					member = new ConnectWeb().getMyProfileDetailNetWeb(
							LoginCodeUtil.getUser_id(MyProfileDetailActivity.this));
				} catch (Exception e) {
					e.printStackTrace();
				}finally{
					progressDialog.dismiss();
					// Sent from finally so the handler runs even when the fetch throws; the
					// handler then chooses between showing data and showing the reload button.
					myProfileDetailHandler.sendMessage(m);
				}
			};
		}.start();
	}
	Handler myProfileDetailHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// A null member shows the reload button; a non-null one hides it and fills every
			// field.
			if(member != null){
				btnLoadAgain.setVisibility(View.GONE);
				tvCall.setText(member.call);
				tvLastName.setText(member.lastName);
				tvFirstName.setText(member.firstName);
				tvEmail.setText(member.email);
				tvTelPhone.setText(member.telPhone);
				tvMobilePhone.setText(member.mobilePhone);
				tvFax.setText(member.fax);
				tvCompany.setText(member.company);
				tvArea.setText(member.area);
				tvAddress.setText(member.address);
				//將帳戶名稱存入SharedPreferences
				SharedPreferences share = getSharedPreferences(SharedPreferencesUtils.SAVE_LOGIN_USER_MSG_SHAREDPREFERENCES,Activity.MODE_PRIVATE);
				SharedPreferences.Editor editor = share.edit();
				// Stored as last name, two spaces, first name; e.g. lastName "A" and firstName "B"
				// gives "A  B". The broadcast then lets MyProfileActivity refresh its login label.
				editor.putString(SharedPreferencesUtils.SAVE_LOGIN_USER_NAME, 
						member.lastName + "  " + member.firstName).apply();
				sendBroadcast(new Intent(BroadcastReceiverUtils.USER_LOGIN_STATE_CHANGE));
			}else{
				btnLoadAgain.setVisibility(View.VISIBLE);
			}
		};
	};
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.public_head_btn_left) {
			finish();
			overridePendingTransition(R.anim.left_to_right_activity, R.anim.right_to_right_activity);
		}else if(v.getId() == R.id.public_head_btn_right){
			Intent intent = new Intent(MyProfileDetailActivity.this, MyProfileDetailEditActivity.class);
			// member may still be null here if no load has succeeded; for this putExtra to
			// compile, Member must be Serializable or Parcelable.
			intent.putExtra("member", member);
			startActivity(intent);
			overridePendingTransition(R.anim.right_to_left_activity,R.anim.left_to_left_activity);
		}else if(v.getId() == R.id.myprofile_detail_btn_load_again){
			getMyProfileDetailNetWeb();
		}
	}
	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.left_to_right_activity, R.anim.right_to_right_activity);
	}
}
