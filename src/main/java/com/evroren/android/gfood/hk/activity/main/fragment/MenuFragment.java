/*
 * Builds the side menu. Its header shows either a login button or the logged-in user's greeting
 * and name, and its list shows icons and labels whose arrays depend on login state. getLoginMsg
 * makes that choice from LoginCodeUtil and refreshes the adapter. It runs once when the view is
 * built and again whenever the login-state broadcast arrives, through a receiver registered in
 * initView and unregistered in onDestroy. LeftMenuAdapter reads the name and icon fields directly,
 * so replacing them and notifying redraws the menu. Taps on list rows are routed by comparing the
 * tapped label with fixed strings.
 */
package com.evroren.android.gfood.hk.activity.main.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evroren.android.gfood.hk.R;
import com.evroren.android.gfood.hk.activity.clienttalk.ClientTalkListActivity;
import com.evroren.android.gfood.hk.activity.contact_us.ContactUsActivity;
import com.evroren.android.gfood.hk.activity.myprofile.MyProfileActivity;
import com.evroren.android.gfood.hk.activity.news.NewsListActivity;
import com.evroren.android.gfood.hk.activity.notify.NotifyListActivity;
import com.evroren.android.gfood.hk.activity.order.OrderListActivity;
import com.evroren.android.gfood.hk.activity.personal.LoginActivity;
import com.evroren.android.gfood.hk.util.BroadcastReceiverUtils;
import com.evroren.android.gfood.hk.util.LoginCodeUtil;
import com.evroren.android.gfood.hk.util.ManageApplication;

/**
 * 菜单
 */
@SuppressLint("HandlerLeak")
public class MenuFragment extends Fragment implements View.OnClickListener {
	private ListView lvSet; // 主界面左边列表
	private View view; // Fragment布局View	
	
	/**
	 * Holds the labels shown in the menu. getView indexes it with positions counted from the icon
	 * array, so each name array needs at least as many entries as its matching icon array.
	 */
	private String[] leftMenuName;              //设置列表的数组
	/**
	 * Owned by this fragment: getLoginMsg recycles the previous array before obtaining the next.
	 * It stays null until the first call, and the adapter reads null as zero rows.
	 */
	TypedArray leftMenuTypedArray;
	LeftMenuAdapter leftMenuAdapter;
	TextView userName, userPhone;
	Button btnUserLogin;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.layout_left_menu, container, false);
		initView(view); // 初始化控件
		return view;
	}
	
	/**
	 * 初始化控件
	 * 
	 * @param view
	 *            父View
	 */
	public void initView(View view) {
		// The header views are looked up first because getLoginMsg, called below, sets their
		// visibility and text.
		userName = (TextView) view.findViewById(R.id.left_menu_login_user_name);
		userPhone = (TextView) view.findViewById(R.id.left_menu_login_user_phone);
		btnUserLogin = (Button) view.findViewById(R.id.left_menu_login_btn_login);
		userName.setOnClickListener(this);
		userPhone.setOnClickListener(this);
		btnUserLogin.setOnClickListener(this);
		
		lvSet = (ListView) view.findViewById(R.id.left_menu_list);
		// The adapter must exist before getLoginMsg runs, since that method ends by notifying it.
		lvSet.setAdapter(leftMenuAdapter=new LeftMenuAdapter(getActivity()));
		lvSet.setOnItemClickListener(new mItemClickListener());				
		getLoginMsg();
		
		// From here on, each login-state broadcast reruns getLoginMsg, and onDestroy removes the
		// receiver.
		getActivity().registerReceiver(userLoginSuccess, new IntentFilter(BroadcastReceiverUtils.USER_LOGIN_STATE_CHANGE));
	}
	
	/**
	 * 接收用户登录改变状态广播
	 */
	BroadcastReceiver userLoginSuccess = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A receiver registered without a handler gets onReceive on the main thread, so the
			// view updates in getLoginMsg can run here.
			getLoginMsg();
		}
	};
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		getActivity().unregisterReceiver(userLoginSuccess);
	}
	
	private void toOrderListActivity(){
		Intent intent = new Intent(getActivity(), OrderListActivity.class);
		// This is the only launch in this menu that adds an extra, with "from" set to "left".
		intent.putExtra("from", "left");
		startActivity(intent);
		getActivity().overridePendingTransition(R.anim.right_to_left_activity, R.anim.no_change);
	}
	
	private void toMyAccountActivity(){
		startActivity(new Intent(getActivity(), MyProfileActivity.class));
		getActivity().overridePendingTransition(R.anim.right_to_left_activity, R.anim.no_change);
	}
	
	private void toClientTalkActivity(){
		startActivity(new Intent(getActivity(), ClientTalkListActivity.class));
		getActivity().overridePendingTransition(R.anim.right_to_left_activity, R.anim.no_change);
	}
	
	private void toContactUsActivity(){
		startActivity(new Intent(getActivity(), ContactUsActivity.class));
		getActivity().overridePendingTransition(R.anim.right_to_left_activity, R.anim.no_change);
	}
	
	private void toNotifyListActivity(){
		startActivity(new Intent(getActivity(), NotifyListActivity.class));
		getActivity().overridePendingTransition(R.anim.right_to_left_activity, R.anim.no_change);
	}
	
	private void toNewsListActivity(){
		startActivity(new Intent(getActivity(), NewsListActivity.class));
		getActivity().overridePendingTransition(R.anim.right_to_left_activity, R.anim.no_change);
	}
	
	/**
	 * 获取是否登录的信息
	 */
	private void getLoginMsg() {
		// An empty user id means not logged in. It picks the hidden or shown profile views and
		// which icon and name arrays drive the menu; the icon array it replaces is given back.
		if (leftMenuTypedArray != null) {
			leftMenuTypedArray.recycle();
		}
		if ("".equals(LoginCodeUtil.getUser_id(getActivity()))) {
			btnUserLogin.setVisibility(View.VISIBLE);
			userName.setVisibility(View.GONE);
			userPhone.setVisibility(View.GONE);
			leftMenuTypedArray =  getResources().obtainTypedArray(R.array.left_menu_no_login_icon);
			leftMenuName = getResources().getStringArray(R.array.left_menu_no_login_name);
		} else {
			btnUserLogin.setVisibility(View.GONE);
			userName.setVisibility(View.VISIBLE);
			userPhone.setVisibility(View.VISIBLE);
			// The logged-in header puts a fixed greeting in userName and the stored user name in
			// userPhone.
			userName.setText("您好");
			userPhone.setText(LoginCodeUtil.getUser_Name(getActivity()));
			leftMenuTypedArray =  getResources().obtainTypedArray(R.array.left_menu_login_icon);
			leftMenuName = getResources().getStringArray(R.array.left_menu_login_name);
		}
		// Notifying is what switches the list between the two menus, since the adapter keeps no
		// copy of either array.
		leftMenuAdapter.notifyDataSetChanged();
	}
	
	/**
	 * 退出提示框
	 */
	private void showExitDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage("您確定要退出gfood嗎?");
		builder.setTitle("溫馨提示");
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		// Confirming hands off to ManageApplication's exit, while cancelling only dismisses the
		// dialog.
		builder.setPositiveButton("確定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// 退出程序
				ManageApplication.getInstance().exit();				
			}
		});
		builder.create().show();
	}
	
	@Override
	public void onClick(View v) {
		// The name and phone views both open the profile. They are visible only when a user is
		// logged in, and the login button only when none is, so each tap matches the current
		// state.
		if(v.getId() == R.id.left_menu_login_user_name || v.getId() == R.id.left_menu_login_user_phone){
			toMyAccountActivity();
		} else if(v.getId() == R.id.left_menu_login_btn_login) {
			startActivity(new Intent(getActivity(), LoginActivity.class));
			// The login screen uses the left_to_left exit animation, unlike the list entries,
			// which use no_change.
			getActivity().overridePendingTransition(R.anim.right_to_left_activity, R.anim.left_to_left_activity); //进入动画
		}
	}
	
	class LeftMenuHolder {
		public ImageView itemMenuImage;
		public TextView itemMenuText;
	}

	public class LeftMenuAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		public LeftMenuAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		//返回列表长度 用来控制是否该继续创建列表项
		@Override
		public int getCount() {
			// The row count comes from the icon array alone and is zero before the first
			// getLoginMsg call.
			return leftMenuTypedArray != null ? leftMenuTypedArray.length() : 0;
		}

		@Override
		public Object getItem(int position) {
			// Returns the index that TypedArray.getIndex reports for the position, not a label or
			// an icon.
			return leftMenuTypedArray.getIndex(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LeftMenuHolder leftMenuHolder;
			// Rows are recycled as in the other list: a row is inflated only when none is offered,
			// and otherwise its holder is taken from the tag.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_left_menu, null);
				leftMenuHolder = new LeftMenuHolder();
				leftMenuHolder.itemMenuImage = (ImageView) convertView.findViewById(R.id.item_left_menu_image);
				leftMenuHolder.itemMenuText = (TextView) convertView.findViewById(R.id.item_left_menu_text);
				convertView.setTag(leftMenuHolder);
			} else {
				leftMenuHolder = (LeftMenuHolder) convertView.getTag();
			}
			leftMenuHolder.itemMenuText.setText(leftMenuName[position]);
			// A row's icon and label come from the same position in the two parallel arrays.
			leftMenuHolder.itemMenuImage.setImageDrawable(leftMenuTypedArray.getDrawable(position));
			return convertView;
		}
	}
	
	class mItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
			// The label text decides the action, so these literals must match the entries in both
			// name arrays exactly. A label with no match, or a label whose wording changes, makes
			// its row do nothing.
			if ("退出".equals(leftMenuName[position])) {
				showExitDialog();
			}else if("我的帳戶".equals(leftMenuName[position])){
				toMyAccountActivity();
			} else if("訂單/上存收據".equals(leftMenuName[position])){
				toOrderListActivity();
			} else if("通知".equals(leftMenuName[position])){
				toNotifyListActivity();
			} else if("客戶話語".equals(leftMenuName[position])){
				toClientTalkActivity();
			} else if("最新消息".equals(leftMenuName[position])){
				toNewsListActivity();
			} else if("聯絡我們".equals(leftMenuName[position])){
				toContactUsActivity();
			}
		}
	}
}
