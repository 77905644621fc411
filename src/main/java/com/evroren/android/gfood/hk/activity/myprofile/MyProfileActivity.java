/*
 * Account menu screen whose entries depend on login state, read as an empty or non-empty user id
 * from LoginCodeUtil. While logged out, every entry opens LoginActivity. While logged in, the
 * entries open the profile detail, password change and credits screens, or confirm a logout.
 * Logout deletes the user's cart rows through ShopCartMgr on a worker thread; loginOutHandler then
 * blanks the saved login preferences and broadcasts state changes. A receiver registered in
 * initView and unregistered in onDestroy keeps the login/logout label current.
 */
package com.evroren.android.gfood.hk.activity.myprofile;

import android.app.Activity;
import android.app.Dialog;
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
import android.widget.TextView;

import com.evroren.android.gfood.hk.R;
import com.evroren.android.gfood.hk.activity.personal.LoginActivity;
import com.evroren.android.gfood.hk.db.ShopCartMgr;
import com.evroren.android.gfood.hk.ui.DialogBuilder;
import com.evroren.android.gfood.hk.util.BroadcastReceiverUtils;
import com.evroren.android.gfood.hk.util.LoginCodeUtil;
import com.evroren.android.gfood.hk.util.ManageApplication;
import com.evroren.android.gfood.hk.util.SharedPreferencesUtils;
import com.evroren.android.gfood.hk.util.StaticUtils;

/**
 * 我的帳戶
 * 
 */
public class MyProfileActivity extends Activity implements View.OnClickListener{
	/**
	 * Found in initView; tvLoginExit's text is switched between login and logout by
	 * setLoginExitText.
	 */
	TextView tvProfile,tvChangePassword,tvScore,tvLoginExit;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ManageApplication.getInstance().addActivity(this);
		setContentView(R.layout.layout_my_profile_main);
		initView();
		
	}
	/**
	 * 初始化
	 */
	private void initView(){
		
		findViewById(R.id.public_head_btn_right).setVisibility(View.GONE);
		findViewById(R.id.public_head_btn_left).setOnClickListener(this);
		((TextView)findViewById(R.id.public_head_tv)).setText("我的帳戶");
		
		tvProfile = (TextView) findViewById(R.id.my_profile_profile);
		tvChangePassword = (TextView) findViewById(R.id.my_profile_change_password);
		tvScore = (TextView) findViewById(R.id.my_profile_change_score);
		tvLoginExit = (TextView) findViewById(R.id.my_profile_login_exit);
		
		tvProfile.setOnClickListener(this);
		tvChangePassword.setOnClickListener(this);
		tvScore.setOnClickListener(this);
		tvLoginExit.setOnClickListener(this);
		
		setLoginExitText();
		
		// Registered here and unregistered in onDestroy; it receives this screen's own logout
		// broadcast as well as the one MyProfileDetailActivity sends after loading a profile.
		registerReceiver(userLoginSuccess, new IntentFilter(BroadcastReceiverUtils.USER_LOGIN_STATE_CHANGE));
	}
	private void setLoginExitText(){
		// An empty user id means no one is logged in, so the label offers login instead of logout.
		if("".equals(LoginCodeUtil.getUser_id(MyProfileActivity.this))){
			tvLoginExit.setText("帳戶登入");
		}else{
			tvLoginExit.setText("帳戶登出");
		}
	}
	BroadcastReceiver userLoginSuccess = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			setLoginExitText();
		}
	};
	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(userLoginSuccess);
	}
	@Override
	public void onClick(View v) {
		// Each entry first checks the user id; an empty id opens LoginActivity instead of the
		// target screen.
		if (v.getId() == R.id.my_profile_profile) {
			if("".equals(LoginCodeUtil.getUser_id(MyProfileActivity.this))){
				startActivity(new Intent(MyProfileActivity.this,LoginActivity.class));
				overridePendingTransition(R.anim.right_to_left_activity,R.anim.left_to_left_activity);
			}else{
				startActivity(new Intent(MyProfileActivity.this,MyProfileDetailActivity.class));
				overridePendingTransition(R.anim.right_to_left_activity,R.anim.left_to_left_activity);
			}
		}else if(v.getId() == R.id.my_profile_change_password){
			if("".equals(LoginCodeUtil.getUser_id(MyProfileActivity.this))){
				startActivity(new Intent(MyProfileActivity.this,LoginActivity.class));
				overridePendingTransition(R.anim.right_to_left_activity,R.anim.left_to_left_activity);
			}else{
				startActivity(new Intent(MyProfileActivity.this,ChangePasswordActivity.class));
				overridePendingTransition(R.anim.right_to_left_activity,R.anim.left_to_left_activity);
			}
		}else if(v.getId() == R.id.my_profile_change_score){
			if("".equals(LoginCodeUtil.getUser_id(MyProfileActivity.this))){
				startActivity(new Intent(MyProfileActivity.this,LoginActivity.class));
				overridePendingTransition(R.anim.right_to_left_activity,R.anim.left_to_left_activity);
			}else{
				startActivity(new Intent(MyProfileActivity.this,QueryCreditsActivity.class));
				overridePendingTransition(R.anim.right_to_left_activity,R.anim.left_to_left_activity);
			}
		}else if(v.getId() == R.id.my_profile_login_exit){
			if("".equals(LoginCodeUtil.getUser_id(MyProfileActivity.this))){
				startActivity(new Intent(MyProfileActivity.this,LoginActivity.class));
				overridePendingTransition(R.anim.right_to_left_activity,R.anim.left_to_left_activity);
			}else{
				DialogBuilder.OnDialogButtonClickListener logoutDialogListener = new DialogBuilder.OnDialogButtonClickListener() {
					/**
					 * 0=【取消】；1=【確定】；
					 */
					@Override
					public void onDialogButtonClick(Context context, DialogBuilder builder, Dialog dialog, int dialogID, int which) {
						// Only the right-hand button starts the logout; any other value of which
						// does nothing beyond the left button's cancel.
						if(which == BUTTON_LEFT){//取消
							dialog.cancel();
						}else if(which == BUTTON_RIGHT){//確定
							clearCart();
						}
					}
				};
				// getScreen is called first, then the dialog is sized to four fifths of sysWidth
				// and three fifths of sysHeight; e.g. 1080 by 1920 gives 864 by 1152.
				StaticUtils.getScreen(MyProfileActivity.this);
				new DialogBuilder(MyProfileActivity.this, 
						StaticUtils.sysWidth*4/5, 
						StaticUtils.sysHeight*3/5)
						.setTitle("溫馨提示")
						.setMessage("您確定要退出當前帳戶嗎?")
						.setButtons("取消", "確定",logoutDialogListener)
						.create()
						.show();
			}
		}else if(v.getId() == R.id.public_head_btn_left) {
			finish();
			// Leaves with no_change as the enter animation, matching onBackPressed.
			overridePendingTransition(R.anim.no_change, R.anim.right_to_right_activity);
		}
	}
	
	private void clearCart(){
		// Shown with an empty title and message and not cancelable, so input is blocked until the
		// worker dismisses it.
		progressDialog = ProgressDialog.show(MyProfileActivity.this, "", "", false);
		progressDialog.setCancelable(false);
		new Thread(){
			public void run() {
				Message m = new Message();
				try {
					// Deletes cart rows for the current user id, passing -1 as the second
					// argument. The id is read here, before loginOutHandler blanks the saved login
					// data, because the handler runs only after this thread finishes.
					m.arg1 = new ShopCartMgr(MyProfileActivity.this).delete(
							LoginCodeUtil.getUser_id(MyProfileActivity.this), -1);
				} catch (Exception e) {
					e.printStackTrace();
				}finally{
					progressDialog.dismiss();
					// Sent from finally, so the logout continues whether or not the delete
					// succeeded; the handler never reads arg1.
					loginOutHandler.sendMessage(m);
				}
			};
		}.start();
	}
	/**
	 * Runs on the UI thread. The preferences are blanked first, so setLoginExitText and the
	 * broadcast receivers run after the saved user id is emptied.
	 */
	Handler loginOutHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			clearLoginUserSharePreferences();
			setLoginExitText();
			sendBroadcast(new Intent(BroadcastReceiverUtils.USER_LOGIN_STATE_CHANGE));
			// A second broadcast follows the cart deletion for receivers of
			// CHANGE_SHOPCART_HEAD_SUM_AND_SHPOCART_LIST.
			sendBroadcast(new Intent(BroadcastReceiverUtils.CHANGE_SHOPCART_HEAD_SUM_AND_SHPOCART_LIST));
		};
	};
	/**
	 * 清除保存用户信息的SharedPreferences
	 */
	private void clearLoginUserSharePreferences(){
		SharedPreferences share = getSharedPreferences(SharedPreferencesUtils.SAVE_LOGIN_USER_MSG_SHAREDPREFERENCES,Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = share.edit();
		// Each key is overwritten with an empty string rather than removed, and each put is
		// committed at once, so the final commit has no pending changes left.
		editor.putString(SharedPreferencesUtils.SAVE_LOGIN_USER_ID, "").commit();
		editor.putString(SharedPreferencesUtils.SAVE_LOGIN_USER_PHONE, "").commit();
		editor.putString(SharedPreferencesUtils.SAVE_LOGIN_USER_NAME, "").commit();
		editor.putString(SharedPreferencesUtils.SAVE_LOGIN_USER_PASSWORD, "").commit();
		editor.putString(SharedPreferencesUtils.SAVE_LOGIN_USER_AREAPRICE, "").commit();
		editor.commit();
	}
	/**
	 * Shared between clearCart, which shows the dialog, and its worker thread, which dismisses it.
	 */
	private ProgressDialog progressDialog;
	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.no_change, R.anim.right_to_right_activity);
	}
}
