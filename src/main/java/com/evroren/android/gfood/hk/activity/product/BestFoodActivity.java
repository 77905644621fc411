/*
 * Shows a paged list of products fetched from the server, plus an optional advertising web view
 * chosen by the id passed in the launching intent. onCreate builds the views and starts two
 * background threads. One fetches the first product page and posts to listHandler, which advances
 * page and installs a ProductAdapter over bestFoodList. The other fetches the ad URL and posts to
 * handler, which reveals the ad layout. Scrolling to the end runs LoadDataTask, which fetches the
 * next page while page does not exceed sumPage and appends it to the same list the adapter holds.
 * Two broadcast receivers refresh the cart badge or close the screen after an order is placed.
 */
package com.evroren.android.gfood.hk.activity.product;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evroren.android.gfood.hk.R;
import com.evroren.android.gfood.hk.activity.cart.ShopCartActivity;
import com.evroren.android.gfood.hk.activity.product.adapter.ProductAdapter;
import com.evroren.android.gfood.hk.bean.Product;
import com.evroren.android.gfood.hk.db.ShopCartMgr;
import com.evroren.android.gfood.hk.net.ConnectWeb;
import com.evroren.android.gfood.hk.ui.LoadMoreListView;
import com.evroren.android.gfood.hk.util.BroadcastReceiverUtils;
import com.evroren.android.gfood.hk.util.LoginCodeUtil;
import com.evroren.android.gfood.hk.util.ManageApplication;
import com.evroren.android.gfood.hk.util.StaticUtils;

import java.util.ArrayList;

/**
 * 主厨推介 OR 精选时蔬
 */

public class BestFoodActivity extends ListActivity implements View.OnClickListener {
	ShopCartMgr shopCartMgr;
	String userId;
	TextView btnCartNum;
	ArrayList<Product> bestFoodList = new ArrayList<Product>();
	/**
	 * Next page to request: it starts at 1, and listHandler and LoadDataTask each advance it after
	 * a fetch, so it is 2 once the first load has been handled.
	 */
	int page = 1;
	/**
	 * Upper page limit checked by LoadDataTask; being static it is shared by every instance, which
	 * is why initViews resets it to 0.
	 */
	public static int sumPage = 0;// 总共多少页
	String webShareUrl = "http://www.sample-store.example/index.html";// 分享地址
	String webShareTitle = "餐飲快遞到會美食服務";// 分享标题

	/**
	 * Read from the categoryMenuId extra of the launching intent, defaulting to 0.
	 */
	int channelId = 0; // adboard url find by channelId
	/**
	 * Written by the ad thread and read by handler; a null or empty value keeps the ad hidden.
	 */
	String adUrl = "";
	WebView adWebView;
	TextView adBtnClose;
	RelativeLayout adLayout;
	
	ProductAdapter productAdapter;
	LoadMoreListView loadMoreListView;

	private ProgressDialog progressDialog;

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
	protected void onResume() {
		super.onResume();
	}
	
	 @Override
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        ManageApplication.getInstance().addActivity(this);
	        setContentView(R.layout.layout_product_list);
	        initViews();
	        
	     // 接受清空购物车广播 更新头部购物车图标数量
			registerReceiver(change_shopcart_head_sum,
					new IntentFilter(BroadcastReceiverUtils.CHANGE_SHOPCART_HEAD_SUM_AND_SHPOCART_LIST));
			
			// 关闭所有页面activity 接收成功下单后finish all
			registerReceiver(submit_order_ok_finish_all_activity,
					new IntentFilter(BroadcastReceiverUtils.SUBMIT_ORDER_OK_FINISH_ALL_ACTIVITY));
	        
	 }
	 
		@Override
		public void onDestroy() {
			super.onDestroy();
			// Each receiver registered in onCreate is released here; otherwise it would stay
			// registered after the activity is gone.
			unregisterReceiver(change_shopcart_head_sum);
			unregisterReceiver(submit_order_ok_finish_all_activity);
		}

		private void initViews() {
			StaticUtils.getScreen(this);// 获取屏幕参数值
			StaticUtils.getImageLoader();//获取imageloader
			StaticUtils.getDisplayImageOptions();//获取配置
			userId = LoginCodeUtil.getUser_id(this);
			shopCartMgr = new ShopCartMgr(this);
			// Reset before the first fetch so a new screen starts from page 1 and does not inherit
			// the static sumPage of an earlier instance.
			sumPage = 0;
			page = 1;
			// 头部按钮 返回按钮
			findViewById(R.id.public_cart_head_btn_left).setOnClickListener(this);
			// 头部按钮 购物车
			findViewById(R.id.public_cart_head_btn_right).setOnClickListener(this);
			
			btnCartNum = (TextView) findViewById(R.id.public_cart_head_cart_num);
			btnCartNum.setOnClickListener(this);
			
			Intent intent = getIntent();
			((TextView) findViewById(R.id.public_cart_head_tv)).setText(intent
					.getStringExtra("categoryMenuName"));// 主厨推介 还是精选时蔬
			setHeadCartSum();// 设置头部购物车数量的数据啦
			
			// Set before getWebAD runs, since its thread reads channelId.
			channelId = intent.getIntExtra("categoryMenuId", 0);
			// 获取菜品list
			getBestFoodList(page);
			// 获取广告url
			adLayout = (RelativeLayout) findViewById(R.id.ad_webview_layout);
			adWebView = (WebView) findViewById(R.id.ad_webview);
			adBtnClose = (TextView) findViewById(R.id.ad_webview_btn_close);
			adBtnClose.setOnClickListener(this);
			getWebAD();


			
			// ListActivity returns the list declared in the layout; the cast requires that view to
			// be a LoadMoreListView.
			loadMoreListView = (LoadMoreListView) getListView();
			loadMoreListView.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {

				@Override
				public void onLoadMore() {
					// Do the work to load more items at the end of list
					// here
					new LoadDataTask().execute();
				}

			});
			
			
		}
		
		// 获取广告网址
		private void getWebAD() {
			new Thread() {
				@Override
				public void run() {
					// An empty message is enough because handler reads only adUrl; sending it from
					// finally makes handler run even when the request throws, with adUrl keeping
					// its last value.
					Message m = new Message();
					try {
						adUrl = new ConnectWeb().getAD(channelId);
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						handler.sendMessage(m);
					}
				}
			}.start();
		}

		// handler
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// The handler was created on the main thread, so this runs there and may touch
				// views.
				if (adUrl != null && !"".equals(adUrl)) {
					adLayout.setVisibility(View.VISIBLE);
					adWebView.loadUrl(adUrl);
				}
			}
		};
		
		// 设置头部购物车数量的数据啦
		private void setHeadCartSum() {
			if (shopCartMgr == null) {
				shopCartMgr = new ShopCartMgr(this);
			}

			// Total cart quantity for the logged-in user; 0 or less hides the badge, while 3 shows
			// "3".
			int cartNum = new ShopCartMgr(this).getTotalSum(LoginCodeUtil
					.getUser_id(this));
			if (cartNum <= 0) {
				btnCartNum.setVisibility(View.GONE);
			} else {
				btnCartNum.setVisibility(View.VISIBLE);
				btnCartNum.setText("" + cartNum);
			}
		}
		
        // 获取精选时蔬列表
        private void getBestFoodList(final int page){
            // The dialog cannot be cancelled, so the screen stays blocked until the fetch thread
            // ends.
            progressDialog = ProgressDialog.show(this, "", getResources()  
                    .getString(R.string.loading), false);
            progressDialog.setCancelable(false);
            new Thread() {
            	@Override
            	public void run() {
            		// On an exception bestFoodList keeps its earlier value, at first the empty
            		// list, so listHandler shows the failure toast.
            		try {
            			//分页加载 传递page
            			bestFoodList = new ConnectWeb()
            			.getBestFoodList(page);
            		} catch (Exception e) {
            			e.printStackTrace();
            		} finally {
            			progressDialog.dismiss();
            		}
            		// Posted outside the try block so the result is always examined on the main
            		// thread.
            		listHandler.sendMessage(new Message());
            	}
            }.start();
        }
        
        Handler listHandler = new Handler() {
        	@Override
        	public void handleMessage(Message msg) {
        		// Advanced even when the fetch failed, so a later load-more asks for page 2 rather
        		// than page 1.
        		page++;
        		// A null or empty result counts as failure; otherwise the new ProductAdapter holds
        		// this same bestFoodList object, which LoadDataTask later appends to.
        		if (bestFoodList == null || bestFoodList.size() == 0) {
        			Toast.makeText(BestFoodActivity.this, "獲取數據失敗", Toast.LENGTH_SHORT)
        			.show();
        		} else {
        			// 设置菜品适配器
        			setListAdapter(productAdapter = new ProductAdapter(shopCartMgr, BestFoodActivity.this, userId, bestFoodList, webShareUrl, getLayoutInflater()));
        			
        		}
        	}
        };

		// 点击事件
		public void onClick(View v) {
			// Back leaves with a left-to-right slide; the cart button or badge opens the cart; the
			// ad close button only hides the ad layout.
			if (v.getId() == R.id.public_cart_head_btn_left) {
				this.finish();
				overridePendingTransition(R.anim.left_to_right_activity,
						R.anim.right_to_right_activity);
			} else if (v.getId() == R.id.public_cart_head_btn_right
					|| v.getId() == R.id.public_cart_head_cart_num) {
				startActivity(new Intent(this, ShopCartActivity.class));
				overridePendingTransition(R.anim.right_to_left_activity,
						R.anim.left_to_left_activity);
			} else if (v.getId() == R.id.ad_webview_btn_close) {
				adLayout.setVisibility(View.GONE);
			}
		}

		/**
		 * super already finishes the activity; the explicit finish is followed by
		 * overridePendingTransition so the exit uses the same slide as the header back button.
		 */
		public void onBackPressed() {
			super.onBackPressed();
			this.finish();
			overridePendingTransition(R.anim.left_to_right_activity,
					R.anim.right_to_right_activity);
		}

  
        private class LoadDataTask extends AsyncTask<Void, Void, Void> {
        	/**
        	 * Starts empty, so onPostExecute adds nothing when the page limit stopped the fetch.
        	 */
        	ArrayList<Product> bestFoodListItem = new ArrayList<Product>();
        	// Automatically runs on a background thread
        	@Override
        	protected Void doInBackground(Void... params) {
        		// Fetches only while page <= sumPage: with page 2 and sumPage 3 it fetches page 2
        		// and leaves page at 3, and with page 4 nothing is fetched.
        		if (!isCancelled()) {
        			// 加载更多内容
        			if (page <= sumPage){
        				bestFoodListItem = new ConnectWeb().getBestFoodList(page);
                		// The items join the list shared with the adapter in onPostExecute, on the
                		// main thread, right before the adapter is told.
                		page++;
        			}
        		}

        		return null;
        	}

        	@Override
        	protected void onPostExecute(Void result) {
        		// null when the page could not be fetched
        		if (bestFoodListItem != null) {
        			bestFoodList.addAll(bestFoodListItem);
        		}
        		// Called even when nothing was added, and onLoadMoreComplete then lets the list
        		// trigger another load.
        		productAdapter.notifyDataSetChanged();
        		loadMoreListView.onLoadMoreComplete();
        		super.onPostExecute(result);
        	}

        	@Override
        	protected void onCancelled() {
        		// Clears the list's loading state without changing the data.
        		loadMoreListView.onLoadMoreComplete();
        	}
        }
}
