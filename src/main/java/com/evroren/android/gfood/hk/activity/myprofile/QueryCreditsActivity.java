/*
 * Fetches the logged-in member's points information from the server when the screen opens and
 * fills five text views with it. getPointNetWeb shows a non-cancelable dialog and starts
 * GetPointThread, which stores the response in the shared getPoint field. The handler then reads
 * that field on the main thread. When getPoint is null, a reload button appears, and clicking it
 * repeats the same fetch.
 */
package com.evroren.android.gfood.hk.activity.myprofile;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.evroren.android.gfood.hk.R;
import com.evroren.android.gfood.hk.bean.GetPoint;
import com.evroren.android.gfood.hk.net.ConnectWeb;
import com.evroren.android.gfood.hk.util.LoginCodeUtil;
import com.evroren.android.gfood.hk.util.ManageApplication;

public class QueryCreditsActivity extends Activity implements
		View.OnClickListener {
	private ProgressDialog progressDialog;
	
	TextView pointsSum;//累積綜合積分
	TextView pointsGiveRatio;//购物赠送积分比例
	TextView pointsChangeRatio;//积分消费抵充比例
	TextView pointsDate;//有效期
	TextView pointsPrice;//可抵用金額
	TextView btnLoadAgain;
	
	/**
	 * Written by the worker thread and read by getPointHandler. The message carries no data, so
	 * this field is the only way the result reaches the UI.
	 */
	GetPoint getPoint;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ManageApplication.getInstance().addActivity(this);
		setContentView(R.layout.layout_my_profile_query_credits);
		
		initView();
		
		// Starts the first fetch immediately, so the dialog appears as soon as the layout is set.
		getPointNetWeb();
	}
	
	private void initView(){
		findViewById(R.id.public_head_btn_left).setOnClickListener(this);
		findViewById(R.id.public_head_btn_right).setVisibility(View.GONE);
		TextView tvHead = (TextView) findViewById(R.id.public_head_tv);
		tvHead.setText("查閱積分項目");
		
		pointsSum = (TextView) findViewById(R.id.my_profile_accumulate_points_sum);
		pointsGiveRatio = (TextView) findViewById(R.id.my_profile_accumulate_points_give_ratio);
		pointsChangeRatio = (TextView) findViewById(R.id.my_profile_accumulate_points_change_ratio);
		pointsDate = (TextView) findViewById(R.id.my_profile_accumulate_points_date);
		pointsPrice = (TextView) findViewById(R.id.my_profile_accumulate_points_price);
		btnLoadAgain = (TextView) findViewById(R.id.my_profile_accumulate_points_btn_load_again);
		btnLoadAgain.setOnClickListener(this);
	}
	
	/**
	 * 獲取會員積分信息
	 */
	private void getPointNetWeb(){
		progressDialog = ProgressDialog.show(QueryCreditsActivity.this, "", "正在處理請求", false);
		progressDialog.setCancelable(false);
		GetPointThread thread = new GetPointThread();
		thread.start();
	}
	/**
	 * 獲取會員積分信息接口線程
	 */
	class GetPointThread extends Thread{
		
		@Override
		public void run() {
			// An empty message used only as a signal that the request has ended.
			Message message = new Message();
			try {
				ConnectWeb connect = new ConnectWeb();
				getPoint = connect.getPointNetWork(LoginCodeUtil.getUser_id(QueryCreditsActivity.this));
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Runs on both the success path and the exception path, so the dialog always
				// closes and the handler always runs.
				progressDialog.dismiss();
				getPointHandler.sendMessage(message);
			}
		}
	}
	
	/**
	 * 顯示積分信息，獲取失敗時顯示重新加載按鈕
	 */
	Handler getPointHandler = new Handler() {
		public void handleMessage(Message msg) {
			if(getPoint!=null){
				btnLoadAgain.setVisibility(View.GONE);
				pointsSum.setText(""+getPoint.integral);
				// Builds the sentence from the gift value. For example, a gift of 100 gives
				// "每消費HKD100,即可獲贈1點積分".
				pointsGiveRatio.setText("每消費HKD"+getPoint.gift+",即可獲贈1點積分");
				// transForm is the number of points worth HKD1. For example, a value of 50 reads
				// "每50點積分可況換HKD1".
				pointsChangeRatio.setText("每"+getPoint.transForm+"點積分可況換HKD1");
				pointsDate.setText(getPoint.integralTime);
				pointsPrice.setText("HKD"+getPoint.integralMoney);
			}
			else{
				// Shown whenever getPoint is still null, which includes a request that threw
				// before any fetch had succeeded.
				btnLoadAgain.setVisibility(View.VISIBLE);
			}
		};
	};

	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.public_head_btn_left){
			finish();
			overridePendingTransition(R.anim.left_to_right_activity,R.anim.right_to_right_activity);
		}
		else if(v.getId()==R.id.my_profile_accumulate_points_btn_load_again){
			// Reuses the same fetch path, so a retry shows the dialog again and ends in
			// getPointHandler.
			getPointNetWeb();
		}
	}
	
	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.left_to_right_activity,R.anim.right_to_right_activity);
	}

}
