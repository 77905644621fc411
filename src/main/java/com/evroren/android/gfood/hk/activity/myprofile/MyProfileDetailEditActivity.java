/*
 * Shows a form filled in from a Member passed in the launching Intent, lets the user pick an area
 * on a separate screen, and sends the edited profile to the server. Pressing the confirm button
 * runs the field checks in checkUpToChange, then a worker thread makes the web request and passes
 * its integer result to changeMyProfileHandler on the main thread. The progress dialog opened
 * before the thread starts is dismissed by that thread in its finally block. A result of 1 closes
 * the screen and broadcasts a refresh action so other screens can reload the profile.
 */
package com.evroren.android.gfood.hk.activity.myprofile;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.evroren.android.gfood.hk.R;
import com.evroren.android.gfood.hk.activity.personal.RegisterAreaActivity;
import com.evroren.android.gfood.hk.bean.Member;
import com.evroren.android.gfood.hk.net.ConnectWeb;
import com.evroren.android.gfood.hk.util.BroadcastReceiverUtils;
import com.evroren.android.gfood.hk.util.LoginCodeUtil;
import com.evroren.android.gfood.hk.util.ManageApplication;
import com.evroren.android.gfood.hk.util.StaticUtils;

public class MyProfileDetailEditActivity extends Activity implements
		View.OnClickListener {
	
	/**
	 * Request code passed to startActivityForResult for the area picker, and matched again in
	 * onActivityResult.
	 */
	private static final int TO_AREA_RESULT = 0;
	
	private ProgressDialog progressDialog;
	
	EditText edCall;
	EditText edFirstName;
	EditText edLastName;
	EditText edAddress;
	EditText edMobilePhone;
	EditText edFax;
	EditText edCompany;
	Button btnSelectArea;
	
	/**
	 * Member read from the "member" extra. It stays null when the extra is absent, and the form
	 * then starts empty.
	 */
	Member member;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ManageApplication.getInstance().addActivity(this);
		setContentView(R.layout.layout_my_profile_detail_edit);
		
		initView();
	}
	
	private void initView(){
		findViewById(R.id.public_head_btn_right).setVisibility(View.GONE);
		findViewById(R.id.public_head_btn_left).setOnClickListener(this);
		TextView tvHead = (TextView) findViewById(R.id.public_head_tv);
		tvHead.setText("編輯個人資料");
		
		edCall = (EditText) findViewById(R.id.myprofile_detail_edit_call);
		edLastName = (EditText) findViewById(R.id.myprofile_detail_edit_last_name);
		edFirstName = (EditText) findViewById(R.id.myprofile_detail_edit_first_name);
		edMobilePhone = (EditText) findViewById(R.id.myprofile_detail_edit_mobile_phone);
		edFax = (EditText) findViewById(R.id.myprofile_detail_edit_fax);
		edCompany = (EditText) findViewById(R.id.myprofile_detail_edit_company);
		btnSelectArea = (Button) findViewById(R.id.myprofile_detail_edit_area);
		btnSelectArea.setOnClickListener(this);
		edAddress = (EditText) findViewById(R.id.myprofile_detail_edit_address);
		
		findViewById(R.id.my_profile_detail_btn_sure).setOnClickListener(this);
		
		// setValue writes into the view fields assigned above, so it must run after those lookups
		// or it would hit null fields.
		setValue();
	}
	
	private void setValue(){
		member = (Member)getIntent().getSerializableExtra("member");
		if(member!=null){
			edCall.setText(member.call);
			edLastName.setText(member.lastName);
			edFirstName.setText(member.firstName);
			((EditText)findViewById(R.id.myprofile_detail_edit_email)).setText(member.email);
			((EditText)findViewById(R.id.myprofile_detail_edit_phone)).setText(member.telPhone);
			edMobilePhone.setText(member.mobilePhone);
			edFax.setText(member.fax);
			edCompany.setText(member.company);
			// The area button's text also serves as the selected area value that checkUpToChange
			// reads back.
			btnSelectArea.setText(member.area);
			edAddress.setText(member.address);
		}
	}

	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.public_head_btn_left){
			finish();
			overridePendingTransition(R.anim.left_to_right_activity,R.anim.right_to_right_activity);
		}
		else if(v.getId()==R.id.myprofile_detail_edit_area){
			Intent intent = new Intent(MyProfileDetailEditActivity.this,RegisterAreaActivity.class);
			// Passes the current area text to the picker. The picked name comes back through
			// onActivityResult.
			intent.putExtra("selectArea", btnSelectArea.getText().toString());
			startActivityForResult(intent, TO_AREA_RESULT);
			overridePendingTransition(R.anim.right_to_left_activity,R.anim.left_to_left_activity);
		}
		else if(v.getId()==R.id.my_profile_detail_btn_sure){
			checkUpToChange();
		}
	}
	
	/**
	 * Checks fields in order and stops at the first failure with a toast. Only after every check
	 * passes does it show a non-cancelable progress dialog and start the request thread. Fax,
	 * company and address are optional and are sent as trimmed, possibly empty.
	 */
	private void checkUpToChange(){
		String sCall = edCall.getText().toString().trim();
		String sLastName = edLastName.getText().toString().trim();
		String sFirstName = edFirstName.getText().toString().trim();
		String sMobilePhone = edMobilePhone.getText().toString().trim();
		String sArea = btnSelectArea.getText().toString().trim();
		if("".equals(sCall)){
			Toast.makeText(this, "稱呼不能為空，請輸入稱呼(先生/太太/小姐)", Toast.LENGTH_SHORT).show();
			return;
		}
		else if("".equals(sLastName) || sLastName.length()<2){
			Toast.makeText(this, "名字不能為空且至少2个字符", Toast.LENGTH_SHORT).show();
			return;
		}
		else if("".equals(sFirstName)){
			Toast.makeText(this, "姓氏不能為空且至少1个字符", Toast.LENGTH_SHORT).show();
			return;
		}
		else if("".equals(sMobilePhone) || !StaticUtils.checkPhone(sMobilePhone)){
			Toast.makeText(this, "手提電話不能為空且至少8个字符", Toast.LENGTH_SHORT).show();
			return;
		}
		else if("".equals(sArea)){
			Toast.makeText(this, "请选择區!", Toast.LENGTH_SHORT).show();
			return;
		}
		String sFax = edFax.getText().toString().trim();
		String sCompanyName = edCompany.getText().toString().trim();
		String sAddress = edAddress.getText().toString().trim();
		progressDialog = ProgressDialog.show(this, "", getResources()
				.getString(R.string.loading), false);
		progressDialog.setCancelable(false);
		MyPorfileDetailEditThread thread = new MyPorfileDetailEditThread(sCall,sLastName,sFirstName,
				sMobilePhone,sFax,sCompanyName,sArea,sAddress);
		thread.start();
	}
	/**
	 * 個人資料編輯請求接口線程
	 */
	class MyPorfileDetailEditThread extends Thread{
		String user_id;
		String call;
		String lastName;
		String firstName;
		String phone;
		String fax;
		String company;
		String area;
		String address;
		
		public MyPorfileDetailEditThread(String _call, String _lastName, String _firstName,
				String _phone, String _fax, String _company, String _area, String _address){
			// The user id is read in the constructor, so it is read on the calling UI thread
			// before the thread starts, not inside run.
			user_id = LoginCodeUtil.getUser_id(MyProfileDetailEditActivity.this);
			call = _call;
			lastName = _lastName;
			firstName = _firstName;
			phone = _phone;
			fax = _fax;
			company = _company;
			area = _area;
			address = _address;
		}
		@Override
		public void run() {
			// The message is created before the request. If the call throws, arg1 keeps its
			// default 0 and the handler takes the 0 branch.
			Message message = new Message();
			try {
				ConnectWeb connect = new ConnectWeb();
				message.arg1 = 
					connect.changeMyProfileNetWork(user_id,call,lastName,firstName,phone,fax,company,area,address);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Runs on both the success path and the exception path, so the dialog always
				// closes and the handler always gets a message.
				progressDialog.dismiss();
				changeMyProfileHandler.sendMessage(message);
			}
		}
	}
	/**
	 * 個人資料編輯結果回復（成功要重新刷新下個人資料表的数据，發送廣播刷新）
	 */
	Handler changeMyProfileHandler = new Handler() {
		// Reads the server result from arg1. A value of 1 means success, 0 shows the
		// member-not-found message, and any other value shows the generic failure toast.
		public void handleMessage(Message msg) {
			int result = msg.arg1;
			if(result==1){
				Toast.makeText(MyProfileDetailEditActivity.this, "個人資料更改成功", Toast.LENGTH_SHORT).show();
				finish();
				// Sent after finish so the screen that lists profile data can refresh with the new
				// values.
				sendBroadcast(new Intent(BroadcastReceiverUtils.CHANGE_MYPROFILE_VALUE_TO_FRESHEN));//發送接受者广播
			}
			else if(result==0){
				Toast.makeText(MyProfileDetailEditActivity.this, "會員不存在", Toast.LENGTH_SHORT).show();
			}
			else{
				Toast.makeText(MyProfileDetailEditActivity.this, "個人資料更改失敗", Toast.LENGTH_SHORT).show();
			}
		};
	};

	// 操作返回后的一些数据
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK updates the form. Leaving the picker any other way keeps the previous
		// area text.
		if (resultCode == RESULT_OK) 
		{
			switch (requestCode) 
			{
			case TO_AREA_RESULT:
				// Copies the "result_areaName" extra from the picker into the area button, which
				// is then used on submit.
				Bundle areaBuddle = data.getExtras();
				btnSelectArea.setText(areaBuddle.getString("result_areaName"));
				break;
			default:
				break;
			}
		}
	}
	
	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.left_to_right_activity,R.anim.right_to_right_activity);
	}

}
