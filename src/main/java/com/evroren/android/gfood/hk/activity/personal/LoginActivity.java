/*
 * Signs a user in by phone number and password. A click on the login button checks the input,
 * toLogin runs the network call on a background thread, and handler brings the reply back to the
 * UI thread. There it shows a message, and on success saves the user to shared preferences, closes
 * the screen and broadcasts a login-state change. A receiver registered in setUpViews and removed
 * in onDestroy lets another screen prefill the phone field and pass a registration area price that
 * is saved with the login.
 */
package com.evroren.android.gfood.hk.activity.personal;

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
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.evroren.android.gfood.hk.R;
import com.evroren.android.gfood.hk.net.ConnectWeb;
import com.evroren.android.gfood.hk.util.BroadcastReceiverUtils;
import com.evroren.android.gfood.hk.util.ManageApplication;
import com.evroren.android.gfood.hk.util.SharedPreferencesUtils;
import com.evroren.android.gfood.hk.util.StaticUtils;

public class LoginActivity extends Activity implements View.OnClickListener {
	
	EditText ePhone, ePassword;
	String sPhone, sPassword;
	private ProgressDialog progressDialog;
	String from;
	double areaPrice;
	
	/**
	 * Fills the phone field from the broadcast. from and areaPrice are kept in fields so
	 * saveLoginUserSharePreferences can later decide whether to store the price.
	 */
	BroadcastReceiver personalToLogin = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			from = intent.getStringExtra("from");
			if("register".equals(from)) {
				areaPrice = intent.getDoubleExtra("areaPrice", 0);
			}
			ePhone.setText(""+ intent.getStringExtra("sPhone"));
		}
	};

    public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);  
	                
	    ManageApplication.getInstance().addActivity(this);
	            
	    this.setContentView(R.layout.layout_personal_login);   
	    setUpViews();
    }
    
    public void setUpViews() {
    	StaticUtils.getScreen(this);
        findViewById(R.id.login_btn_login).setOnClickListener(this);
        findViewById(R.id.login_to_forgot_password).setOnClickListener(this);
        findViewById(R.id.login_to_register).setOnClickListener(this);
        
        ePhone = (EditText) findViewById(R.id.login_phone);
        ePassword = (EditText) findViewById(R.id.login_password);
        
        registerReceiver(personalToLogin, new IntentFilter(BroadcastReceiverUtils.USER_To_LOGIN));
    }
    
      @Override
      public void onDestroy() {
      	super.onDestroy();
      	unregisterReceiver(personalToLogin);
      }
    
   @Override
	public void onClick(View v) {
		if (v.getId() == R.id.login_btn_login) {
			sPhone = ePhone.getText().toString().trim();
			sPassword = ePassword.getText().toString().trim();
			
			// Checks run in order and only the first failure shows a toast. The request starts
			// only when the phone passes StaticUtils.checkPhone and the password is not empty.
			if("".equals(sPhone) || !StaticUtils.checkPhone(sPhone)) {
				Toast.makeText(this, getResources().getString(R.string.phone_is_not_correct), Toast.LENGTH_SHORT).show();
			}else if("".equals(sPassword)) {
				Toast.makeText(this, getResources().getString(R.string.password_is_not_correct), Toast.LENGTH_SHORT).show();
			}else {
				toLogin(sPhone, sPassword);
			}
		}else if (v.getId() == R.id.login_to_forgot_password) {
			startActivity(new Intent(this, ResetPasswordActivity.class));
			overridePendingTransition(R.anim.right_to_left_activity,R.anim.left_to_left_activity);
		} else if (v.getId() == R.id.login_to_register) {
			startActivity(new Intent(this, PrivacyPolicyActivity.class));
			overridePendingTransition(R.anim.top_down_activity,R.anim.no_change);
		}
	}
   
   /**
    * Built as a field while the activity is constructed, so it is bound to the main looper and
    * handleMessage can touch views. If the request threw, msg.obj is null and becomes "null",
    * which lands in the final generic-failure branch.
    */
   Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			String loginResult = "" + msg.obj;
			Log.v("LoginUserShare", "登錄返回：" + loginResult);
			if ("0".equals(loginResult)) {
				Toast.makeText(LoginActivity.this, getResources().getString(R.string.logon_failed_user_disabled),Toast.LENGTH_SHORT).show();
				ePassword.setText("");
			} else if ("1".equals(loginResult)) {
				Toast.makeText(LoginActivity.this, getResources().getString(R.string.logon_failed_wrong_password),Toast.LENGTH_SHORT).show();
				ePassword.setText("");
			} else if ("2".equals(loginResult.substring(0, 1))) {
				String[] ss = loginResult.split(",");
				Toast.makeText(LoginActivity.this, getResources().getString(R.string.login_successful),Toast.LENGTH_SHORT).show();
				saveLoginUserSharePreferences(ss[1], ss[2]);
				finish();
				overridePendingTransition(R.anim.left_to_right_activity,R.anim.right_to_right_activity);
				
				// Sent after the preferences are committed, so listeners read the new login.
				sendBroadcast(new Intent(BroadcastReceiverUtils.USER_LOGIN_STATE_CHANGE));
			} else {
				Toast.makeText(LoginActivity.this,getResources().getString(R.string.logon_failure),Toast.LENGTH_SHORT).show();
				ePassword.setText("");
			}
		};
	};

	private void toLogin(final String phone, final String password) {

		// Cancelling the dialog does not stop the thread, and its reply is still handled.
		progressDialog = ProgressDialog.show(LoginActivity.this, "", getResources().getString(R.string.loading),false);
		progressDialog.setCancelable(true);

		new Thread() {

			public void run() {

				Message message = new Message();
				try {
					message.obj = new ConnectWeb().loginNetWork(phone, password);

				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					progressDialog.dismiss();
					handler.sendMessage(message);
				}

			}

		}.start();

	}
	
	/**
	 * 保存登錄信息
	 */
	private void saveLoginUserSharePreferences(String login_UserId, String login_UserName) {
		// Stores the phone as typed in onClick (sPhone) and drops any saved password key. The area
		// price is written as text (30.0 becomes "30.0") only when the last broadcast came from
		// registration; otherwise the earlier price is left as it was.
		SharedPreferences share = getSharedPreferences(SharedPreferencesUtils.SAVE_LOGIN_USER_MSG_SHAREDPREFERENCES, Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = share.edit();
		editor.putString(SharedPreferencesUtils.SAVE_LOGIN_USER_ID, login_UserId).commit();
		editor.putString(SharedPreferencesUtils.SAVE_LOGIN_USER_PHONE, sPhone).commit();
		editor.putString(SharedPreferencesUtils.SAVE_LOGIN_USER_NAME, login_UserName).commit();
		editor.remove(SharedPreferencesUtils.SAVE_LOGIN_USER_PASSWORD).commit();
		if("register".equals(from)) {
			editor.putString(SharedPreferencesUtils.SAVE_LOGIN_USER_AREAPRICE, ""+areaPrice).commit();
		}
		editor.commit();
	}

	/**
	 * Overridden only to play the closing slide animation.
	 */
	@Override
  	public void onBackPressed() {
  		finish();
	    overridePendingTransition(R.anim.left_to_right_activity,R.anim.right_to_right_activity);
  	}
    
}
