/*
 * Shows one category's products as a list screen. On creation it reads the main and menu category
 * ids from the launching intent and fetches the first page on a worker thread behind a blocking
 * progress dialog. It then posts to listHandler, which builds a ProductAdapter over productList on
 * the main thread. Scrolling to the end starts LoadDataTask, which fetches the next page while
 * page is at most sumPage and appends it to that same list. A second worker asks for an ad URL,
 * and handler reveals the ad web view only when a non-empty URL came back.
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

public class ProdcutListActivity extends ListActivity implements View.OnClickListener {
	ProductAdapter productAdapter;
	ShopCartMgr shopCartMgr;
	TextView btnCartNum;
	private ProgressDialog	progressDialog;
	ArrayList<Product> productList = new ArrayList<Product>();
	/**
	 * Next page to request, starting at 1. listHandler moves it to 2 after the first fetch,
	 * whether or not that fetch returned items, and LoadDataTask advances it after each further
	 * fetch.
	 */
	int page=1;
	/**
	 * Last page number load-more may request. initViews resets it to 0, so with page at 2 no
	 * further page is fetched until it is raised to at least 2.
	 */
	public static int sumPage = 0;
	int categoryMainId , categoryMenuId ;
	LoadMoreListView loadMoreListView;
	String userId;
	
	RelativeLayout adLayout;
	WebView adWebView;
	TextView adBtnClose;

	String webShareUrl = "http://www.shop.example/home.html";
	String webShareTitle = "餐飲快遞到會美食服務";
	
	int channelId = 0 ;
	/**
	 * Filled by getWebAD's worker; it stays empty if the ad request throws, so handler then shows
	 * nothing.
	 */
	String adUrl = "";
	
	//注冊加入購物車成功的廣播 更改購物車數目
	BroadcastReceiver change_shopcart_head_sum = new BroadcastReceiver() {  
        @Override
        public void onReceive(Context context, Intent intent) {  
        	setHeadCartSum();
        }  
    };  
    
    //提交訂單成功的廣播 關閉當前頁面
    BroadcastReceiver submit_order_ok_finish_all_activity = new BroadcastReceiver() {  
        @Override
        public void onReceive(Context context, Intent intent) {  
        	ProdcutListActivity.this.finish();
        }  
    };  
    
    /**
     * Created on the main thread along with the activity, so handleMessage runs there and may
     * touch the views.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        	if(adUrl != null && !"".equals(adUrl)){
        		//如果有廣告則顯示
        		adLayout.setVisibility(View.VISIBLE);
        		adWebView.loadUrl(adUrl);
        	}
        }
     };
   
	@Override
	protected void onResume() {
		super.onResume(); 
		// Rebuilt on every resume from the ids read in onCreate; for example, main id 3 and menu
		// id 7 give .../channel-3/class-7.html.
		webShareUrl = "http://www.shop.example/mobile/channel-"+categoryMainId+"/class-"+categoryMenuId+".html";
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ManageApplication.getInstance().addActivity(this);
		setContentView(R.layout.layout_product_list);
		
		initViews();
		// Both receivers registered here are unregistered in onDestroy, which keeps registration
		// and release paired over the activity's life.
		this.registerReceiver(this.change_shopcart_head_sum,   
	            new IntentFilter(BroadcastReceiverUtils.CHANGE_SHOPCART_HEAD_SUM_AND_SHPOCART_LIST)); 
		this.registerReceiver(this.submit_order_ok_finish_all_activity,   
	            new IntentFilter(BroadcastReceiverUtils.SUBMIT_ORDER_OK_FINISH_ALL_ACTIVITY)); 

	}
	
	
	@Override 
	   public void onDestroy() { 
	          super.onDestroy(); 
	         //在銷毀的時候，註銷廣播接收者
	          this.unregisterReceiver(this.change_shopcart_head_sum);
	          this.unregisterReceiver(this.submit_order_ok_finish_all_activity);
	}
	
	private void initViews() {
		StaticUtils.getScreen(this);
		StaticUtils.getImageLoader();
		StaticUtils.getDisplayImageOptions();
		userId = LoginCodeUtil.getUser_id(this);
		shopCartMgr = new ShopCartMgr(this);
		sumPage = 0;
		page=1;
		Intent in=getIntent();
		//頭部
		findViewById(R.id.public_cart_head_btn_left).setOnClickListener(this);
		findViewById(R.id.public_cart_head_btn_right).setOnClickListener(this);
		// btnCartNum must be found before setHeadCartSum below, which shows or hides it.
		btnCartNum = (TextView) findViewById(R.id.public_cart_head_cart_num);
		btnCartNum.setOnClickListener(this);
		((TextView)findViewById(R.id.public_cart_head_tv)).setText(this.getIntent().getStringExtra("categoryMenuName"));
		setHeadCartSum();
		// Missing extras default to 0. The main id doubles as the ad channel, so it must be read
		// before getWebAD runs.
		channelId = categoryMainId = in.getIntExtra("categoryMainId", 0);
		categoryMenuId = in.getIntExtra("categoryMenuId", 0);
		getProductList(categoryMainId,categoryMenuId,page);
		
		adLayout = (RelativeLayout) findViewById(R.id.ad_webview_layout);
		adWebView = (WebView) findViewById(R.id.ad_webview);
		adBtnClose = (TextView) findViewById(R.id.ad_webview_btn_close);
		adBtnClose.setOnClickListener(this);
		getWebAD();
		
		loadMoreListView = (LoadMoreListView) getListView();
		loadMoreListView.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				new LoadDataTask().execute();
			}
		});
	}
	
	private void setHeadCartSum(){
		if(shopCartMgr == null){
			shopCartMgr = new ShopCartMgr(this);
		}
		// A count of 0 or less hides the badge; a count of 4 shows "4".
		int cartNum = new ShopCartMgr(this).getTotalSum(LoginCodeUtil.getUser_id(this));
		if(cartNum <=0){//無商品
			btnCartNum.setVisibility(View.GONE);
		}else{
			btnCartNum.setVisibility(View.VISIBLE);
			btnCartNum.setText(""+cartNum);
		}
	}
	
	//獲得網頁廣告
	private void getWebAD(){
		new Thread(){
			@Override
			public void run() {
				Message m = new Message();
				try {
					adUrl = new ConnectWeb().getAD(channelId);
				} catch (Exception e) {
					e.printStackTrace();
				}finally{
					// Sent in finally so handler runs even when the request fails, leaving the
					// decision to adUrl alone.
					handler.sendMessage(m);
				}
			}
		}.start();
	}
	
	/**獲取商品列表
	 * @param categoryMainId
	 * @param categoryMenuId
	 * @param page
	 */
	private void getProductList(final int categoryMainId, final int categoryMenuId, final int page){
		// The dialog cannot be cancelled, so the user waits until the fetch ends.
		progressDialog = ProgressDialog.show(this, "", this.getResources().getString(R.string.loading), false);
		progressDialog.setCancelable(false);
		new Thread(){
			public void run() {
				try {
					productList = new  ConnectWeb().getProductList(categoryMainId, categoryMenuId, page);
				} catch (Exception e) {
					e.printStackTrace();
				} finally{
					// The dialog is dismissed in finally so it never stays on screen after a fetch
					// error. This call runs on the worker thread, not the main thread; not once the
					// screen is going, as its window takes the dialog with it.
					if (!isFinishing() && !isChangingConfigurations()) {
						progressDialog.dismiss();
					}
				}
				// Posted outside the try so listHandler runs even when getProductList threw and
				// productList kept its earlier value.
				listHandler.sendMessage(new Message());
			}
		}.start();
	}
	
	Handler listHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Incremented before the result is checked, so a failed first fetch still moves
			// load-more on to page 2.
			page++;
			if (productList == null || productList.size() == 0) {
				Toast.makeText(ProdcutListActivity.this,"獲取數據失敗", Toast.LENGTH_SHORT).show();
			}else{
				webShareUrl = "http://www.shop.example/mobile/channel-"+categoryMainId+"/class-"+categoryMenuId+".html";
				// The adapter wraps productList itself, the same list that LoadDataTask later
				// appends to.
				ProdcutListActivity.this.setListAdapter(productAdapter = new ProductAdapter(shopCartMgr,ProdcutListActivity.this,userId, productList,webShareUrl,getLayoutInflater()));
			}
		}
	};
	
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.public_cart_head_btn_left) {// 点击返回
			this.finish();
			overridePendingTransition(R.anim.left_to_right_activity,R.anim.right_to_right_activity);
		} else if (v.getId() == R.id.public_cart_head_btn_right
				|| v.getId() == R.id.public_cart_head_cart_num) {//点击购物车
			startActivity(new Intent(this,ShopCartActivity.class));
			overridePendingTransition(R.anim.right_to_left_activity,R.anim.left_to_left_activity);
		}else if (v.getId() == R.id.ad_webview_btn_close) {
			adLayout.setVisibility(View.GONE);
		}
	}
	
	private class LoadDataTask extends AsyncTask<Void, Void, Void> {
		ArrayList<Product> productListItem = new ArrayList<Product>();
		@Override
		protected void onPostExecute(Void result) {
			//更新ListView的数据源头 (null when the page could not be fetched)
			if (productListItem != null) {
				productList.addAll(productListItem);
			}
			// Notifies the adapter that listHandler built over productList, so the appended items
			// appear.
			productAdapter.notifyDataSetChanged();
			// Clears the list's loading state in this path and in onCancelled, so load-more can
			// fire again.
			loadMoreListView.onLoadMoreComplete();
			super.onPostExecute(result);
		}
		@Override
		protected void onCancelled() {
			loadMoreListView.onLoadMoreComplete();
		}
		@Override
		protected Void doInBackground(Void... params) {
			if (!isCancelled()) {
				// Past the last page nothing is fetched, and onPostExecute only refreshes the list
				// and ends the loading state.
				if(page <= sumPage){
					//加載下一頁商品
					productListItem = new  ConnectWeb().getProductList(categoryMainId, categoryMenuId, page);
					// The items join the list the adapter holds in onPostExecute, on the main
					// thread, right before the adapter is told.
					page++;
				}
			}
			return null;
		}
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
    	finish();
		// Slides this screen out to the right, the same animation the header back button uses.
		overridePendingTransition(R.anim.left_to_right_activity,R.anim.right_to_right_activity);
	}
	
}
