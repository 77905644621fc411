/*
 * Shows the sub-categories of the menu category whose id and name arrive in the launching intent,
 * and opens a set-meal or single-dish list for the tapped row. initViews fills the header, then
 * getCategoryMenuList fetches the sub-categories on a background thread and posts a message to
 * categoryMenuHandler. The message's what field tells success from failure, and the handler shows
 * the description text, the adapter or a toast. CategoryMenuAdapter reads categoryMenuList
 * directly, so the list must be assigned before the adapter is set. Two broadcast receivers
 * refresh the cart badge and close the screen after an order is submitted.
 */
package com.evroren.android.gfood.hk.activity.product;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evroren.android.gfood.hk.R;
import com.evroren.android.gfood.hk.activity.cart.ShopCartActivity;
import com.evroren.android.gfood.hk.bean.CategoryMenu;
import com.evroren.android.gfood.hk.db.ShopCartMgr;
import com.evroren.android.gfood.hk.net.ConnectWeb;
import com.evroren.android.gfood.hk.util.BroadcastReceiverUtils;
import com.evroren.android.gfood.hk.util.LoginCodeUtil;
import com.evroren.android.gfood.hk.util.ManageApplication;

import java.util.ArrayList;

/**
 * 餐品分类列表
 */

public class CategoryListActivity extends ListActivity implements View.OnClickListener {
	int categoryMenuId;
	/**
	 * Static text put into textDes when a successful fetch returns no sub-categories.
	 */
	public static String sTextDes;
	TextView textDes;
	
	/**
	 * Starts empty so the first call to getCategoryMenuList takes the fetching branch.
	 */
	ArrayList<CategoryMenu> categoryMenuList = new ArrayList<CategoryMenu>();
	CategoryMenuAdapter categoryMenuAdapter;

	ShopCartMgr shopCartMgr;
	TextView btnCartNum;

	// 接受清空购物车广播 更新头部购物车图标数量
	BroadcastReceiver change_shopcart_head_sum = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// 设置头部购物车数量的数据啦
			setHeadCartSum();
		}
	};

	// 关闭所有页面activity 接收成功下单后finish all
	BroadcastReceiver submit_order_ok_finish_all_activity = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};

	@Override
protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ManageApplication.getInstance().addActivity(this);
		setContentView(R.layout.layout_category_list);
		initViews();

		// 接受清空购物车广播 更新头部购物车图标数量
		registerReceiver(
				change_shopcart_head_sum,
				new IntentFilter(
						BroadcastReceiverUtils.CHANGE_SHOPCART_HEAD_SUM_AND_SHPOCART_LIST));

		// 关闭所有页面activity 接收成功下单后finish all
		registerReceiver(
				submit_order_ok_finish_all_activity,
				new IntentFilter(
						BroadcastReceiverUtils.SUBMIT_ORDER_OK_FINISH_ALL_ACTIVITY));

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Releases both receivers registered in onCreate so they do not outlive the activity.
		unregisterReceiver(change_shopcart_head_sum);
		unregisterReceiver(submit_order_ok_finish_all_activity);
	}

	private void initViews() {
		Intent intnet = getIntent();
		shopCartMgr = new ShopCartMgr(this);

		// 头部按钮 返回按钮
		findViewById(R.id.public_cart_head_btn_left).setOnClickListener(this);
		// 头部按钮 购物车
		findViewById(R.id.public_cart_head_btn_right).setOnClickListener(this);

		// 购物车数量图标
		btnCartNum = (TextView) findViewById(R.id.public_cart_head_cart_num);
		btnCartNum.setOnClickListener(this);

		((TextView) findViewById(R.id.public_cart_head_tv))
				.setText(getIntent().getStringExtra("categoryMenuName"));
		textDes = (TextView) findViewById(R.id.category_list_text_des);
		setHeadCartSum();// 设置头部购物车数量的数据啦

		// Defaults to 0 when the extra is missing; the same id is passed on as categoryMainId to
		// the screen opened from a row.
		categoryMenuId = intnet.getIntExtra("categoryMenuId", 0);
		getCategoryMenuList(categoryMenuId);// 如果没获取过餐品分类小类 则用handler获取数据
	}

	// 设置头部购物车数量的数据啦
	private void setHeadCartSum() {
		if (shopCartMgr == null) {
			shopCartMgr = new ShopCartMgr(this);
		}

		int cartNum = new ShopCartMgr(this).getTotalSum(LoginCodeUtil
				.getUser_id(this));
		if (cartNum <= 0) {
			btnCartNum.setVisibility(View.GONE);
		} else {
			btnCartNum.setVisibility(View.VISIBLE);
			btnCartNum.setText("" + cartNum);
		}
	}

	// 如果没获取过餐品分类小类 则用handler获取数据
	private void getCategoryMenuList(final int categoryMenuId) {
		// An empty list means nothing was fetched yet; a null or non-empty list skips the request
		// and just sets the adapter, which treats null as zero rows.
		if (categoryMenuList != null && categoryMenuList.size() == 0) {
			final ProgressDialog progressDialog = ProgressDialog.show(this, "",
					getResources().getString(R.string.loading), false);
			progressDialog.setCancelable(false);
			new Thread() {
				@Override
				public void run() {
					Message m = new Message();
					try {
						// what stays 0 if the request throws and becomes 1 only after it returns,
						// so the handler can tell failure from success; a null return still counts
						// as success.
						m.what = 0;
						categoryMenuList = new ConnectWeb()
								.getCategoryByCategoryMenuId(categoryMenuId);
						m.what = 1;
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						// not once the screen is going: its window takes the dialog with it
						if (!isFinishing() && !isChangingConfigurations()) {
							progressDialog.dismiss();
						}
					}
					// Sent after the finally block, so the handler runs on the main thread whether
					// or not the request failed.
					categoryMenuHandler.sendMessage(m);
				}
			}.start();
		} else {
			setListAdapter(categoryMenuAdapter = new CategoryMenuAdapter());
		}
	}

	Handler categoryMenuHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// the screen was left or rotated before the answer came
			if (isFinishing() || isChangingConfigurations()) {
				// Returning here keeps the handler from touching views of an activity that is
				// being torn down.
				return;
			}
			if (msg.what == 1) { // 请求成功
				// Success with no rows shows sTextDes in place of an empty list.
				if (categoryMenuList == null || categoryMenuList.size() == 0) {
					textDes.setVisibility(View.VISIBLE);// 显示说明文字
					textDes.setText(sTextDes);
				} else {
					textDes.setVisibility(View.GONE);// 隐藏说明文字
					// 设置适配器
					setListAdapter(categoryMenuAdapter = new CategoryMenuAdapter());
				}
			} else {
				Toast.makeText(CategoryListActivity.this, "獲取數據失敗",
						Toast.LENGTH_SHORT).show();
			}
		}
	};

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// Routing depends on categoryMenuKind: "套餐" opens SetmealListActivity and "散餐" opens
		// ProdcutListActivity, both given the parent id plus the row's id and name; any other kind
		// does nothing.
		if ("套餐".equals(categoryMenuList.get(position).categoryMenuKind)) {
			Intent intent = new Intent();
			intent.setClass(this, SetmealListActivity.class);
			intent.putExtra("categoryMainId", categoryMenuId);
			intent.putExtra("categoryMenuId",
					categoryMenuList.get(position).categoryMenuId);
			intent.putExtra("categoryMenuName",
					categoryMenuList.get(position).categoryMenuName);
			startActivity(intent);
			overridePendingTransition(R.anim.right_to_left_activity,
					R.anim.left_to_left_activity);
		} else if ("散餐".equals(categoryMenuList.get(position).categoryMenuKind)) {
			Intent intent = new Intent();
			intent.setClass(this, ProdcutListActivity.class);
			intent.putExtra("categoryMainId", categoryMenuId);
			intent.putExtra("categoryMenuId",
					categoryMenuList.get(position).categoryMenuId);
			intent.putExtra("categoryMenuName",
					categoryMenuList.get(position).categoryMenuName);
			startActivity(intent);
			overridePendingTransition(R.anim.right_to_left_activity,
					R.anim.left_to_left_activity);
		}
	}

	// 点击事件
	public void onClick(View v) {
		// Back leaves with a left-to-right slide; the cart button or badge opens the cart screen.
		if (v.getId() == R.id.public_cart_head_btn_left) {
			this.finish();
			overridePendingTransition(R.anim.left_to_right_activity,
					R.anim.right_to_right_activity);
		} else if (v.getId() == R.id.public_cart_head_btn_right
				|| v.getId() == R.id.public_cart_head_cart_num) {
			startActivity(new Intent(this, ShopCartActivity.class));
			overridePendingTransition(R.anim.right_to_left_activity,
					R.anim.left_to_left_activity);
		}
	}

	public void onBackPressed() {
		super.onBackPressed();
		this.finish();
		overridePendingTransition(R.anim.left_to_right_activity,
				R.anim.right_to_right_activity);
	}

	private class CategoryMenuAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// A null list counts as zero rows, so the ListView can be drawn before or without
			// data.
			return categoryMenuList == null ? 0 : categoryMenuList.size();
		}

		@Override
		public Object getItem(int position) {
			return categoryMenuList == null ? null : categoryMenuList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row id is the sub-category's own categoryMenuId rather than its position.
			return categoryMenuList == null ? 0
					: categoryMenuList.get(position).categoryMenuId;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			CategoryMenuViewHolder categoryMenuViewHolder;
			// A new row is inflated and its holder stored in the tag; recycled rows reuse that
			// holder, saving a findViewById per row.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.item_main_category_menu_list, parent, false);
				categoryMenuViewHolder = new CategoryMenuViewHolder();
				categoryMenuViewHolder.categoryMenuName = (TextView) convertView
						.findViewById(R.id.item_main_category_menu_name);
				convertView.setTag(categoryMenuViewHolder);
			} else {
				categoryMenuViewHolder = (CategoryMenuViewHolder) convertView
						.getTag();
			}
			// The text is set only when rows exist, so an empty or null list leaves the row text
			// unchanged.
			if (categoryMenuList != null && categoryMenuList.size() != 0) {
				categoryMenuViewHolder.categoryMenuName
						.setText(categoryMenuList.get(position).categoryMenuName);
			}

			return convertView;
		}

	}

	private class CategoryMenuViewHolder {
		TextView categoryMenuName;
	}
}
