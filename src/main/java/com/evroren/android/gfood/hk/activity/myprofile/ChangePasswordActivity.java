/*
 * Lets a logged-in user change the account password. The confirm button validates the three
 * fields, then a background thread sends the user id with the old and new passwords through
 * ConnectWeb. The numeric result comes back to the UI thread as a Message whose arg1
 * changePwdHandler turns into a toast and field resets. sOldPassword and sNewPassword are fields
 * so the worker thread reads the values captured at validation time.
 */
package com.evroren.android.gfood.hk.activity.myprofile;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.evroren.android.gfood.hk.R;
import com.evroren.android.gfood.hk.net.ConnectWeb;
import com.evroren.android.gfood.hk.util.LoginCodeUtil;
import com.evroren.android.gfood.hk.util.ManageApplication;

/**
 * 修改密碼界面
 * 
 */
public class ChangePasswordActivity extends Activity implements View.OnClickListener{
	EditText edOldPassword,edNewPassword,edNewPasswordAgain; 
	/**
	 * Filled by checkUpToChangePwd just before the worker thread starts; the thread reads these
	 * fields, not the EditTexts.
	 */
	String sOldPassword,sNewPassword;
	private ProgressDialog progressDialog; 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ManageApplication.getInstance().addActivity(this);
		setContentView(R.layout.layout_my_profile_change_password);
		initView();
	}
	/**
	 * 初始化
	 */
	private void initView(){
		findViewById(R.id.public_head_btn_left).setOnClickListener(this);
		// The header's right button has no role on this screen, so it is hidden.
		findViewById(R.id.public_head_btn_right).setVisibility(View.GONE);
		((TextView)findViewById(R.id.public_head_tv)).setText("修改密碼");
		
		findViewById(R.id.my_profile_change_password_btn_sure).setOnClickListener(this);
		
		edOldPassword = (EditText) findViewById(R.id.my_profile_change_password_old_password);
		edNewPassword = (EditText) findViewById(R.id.my_profile_change_password_new_password);
		edNewPasswordAgain = (EditText) findViewById(R.id.my_profile_change_password_new_password_again);
	}
	@Override
	public void onClick(View v) {
		// The header left button and onBackPressed both finish with the same slide-out animation
		// pair.
		if (v.getId() == R.id.public_head_btn_left) {
			finish();
			overridePendingTransition(R.anim.left_to_right_activity, R.anim.right_to_right_activity);
		}else if(v.getId() == R.id.my_profile_change_password_btn_sure){
			checkUpToChangePwd();
		}
	}
	/**
	 * 检查是否能修改密碼
	 */
	private void checkUpToChangePwd(){
		sOldPassword =  edOldPassword.getText().toString().trim();
		sNewPassword =  edNewPassword.getText().toString().trim();
		String sNewPasswordAgain =  edNewPasswordAgain.getText().toString().trim();
		// Each of the three trimmed inputs must be non-empty and at least 6 characters; e.g. "
		// abc12 " trims to 5 characters and is rejected.
		if("".equals(sOldPassword) || sOldPassword.length() < 6 ||
				"".equals(sNewPassword) || sNewPassword.length() < 6 ||
				"".equals(sNewPasswordAgain) || sNewPasswordAgain.length() < 6){
			Toast.makeText(ChangePasswordActivity.this, "密碼不能為空且至少6个字符", Toast.LENGTH_SHORT).show();
		}else{
			// The new password is compared with its repeat only after all three pass; a mismatch
			// stops before any request is sent.
			if(!sNewPassword.equals(sNewPasswordAgain)){
				Toast.makeText(ChangePasswordActivity.this, "新密碼2次不一致", Toast.LENGTH_SHORT).show();
			}else{
				progressDialog = ProgressDialog.show(ChangePasswordActivity.this, "", "正在處理請求", false);
				// Not cancelable, so the user cannot leave the dialog while the request runs; the
				// worker's finally block dismisses it.
				progressDialog.setCancelable(false);
				new Thread(){
					public void run() {
						Message m = new Message();
						try {
							// If changePwdNetWork throws, arg1 keeps the Message default of 0,
							// which the handler treats the same as the 0 result code.
							m.arg1 = new ConnectWeb().changePwdNetWork(
									LoginCodeUtil.getUser_id(ChangePasswordActivity.this), sOldPassword, sNewPassword);
						} catch (Exception e) {
							e.printStackTrace();
						}finally{
							progressDialog.dismiss();
							// The finally block sends the message whether or not the call threw,
							// so the UI reacts once per request.
							changePwdHandler.sendMessage(m);
						}
					};
				}.start();
			}
		}
	}
	/**
	 * Created with the default constructor during activity construction, so it binds to the UI
	 * thread's looper and handleMessage may touch views.
	 */
	Handler changePwdHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			int result = msg.arg1;
			if(result == 2){//更改密碼成功
				Toast.makeText(ChangePasswordActivity.this, "更改帳戶密碼成功", Toast.LENGTH_SHORT).show();
				// On success all three fields are cleared; on a wrong old password only the
				// old-password field is cleared, so the new entries are kept.
				edOldPassword.setText("");
				edNewPassword.setText("");
				edNewPasswordAgain.setText("");
			}else if(result == 1){//舊密碼錯誤
				edOldPassword.setText("");
				Toast.makeText(ChangePasswordActivity.this, "舊密碼錯誤。請重新輸入", Toast.LENGTH_SHORT).show();
			}else if(result == 0){//帳戶不存在
				Toast.makeText(ChangePasswordActivity.this, "帳戶不存在", Toast.LENGTH_SHORT).show();
			}else{//更改密碼失敗
				Toast.makeText(ChangePasswordActivity.this, "更改帳戶密碼失敗，請稍後再試", Toast.LENGTH_SHORT).show();
			}
		};
	};
	
	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.left_to_right_activity, R.anim.right_to_right_activity);
	}
}
