/*
 * Shows the set meals of one sub-menu as a paged list, where each row can open its contents,
 * change its buy count, share, enlarge its picture or go into the shop cart. onCreate reads the
 * category ids from the Intent, fetches page 1 on a worker thread and hands control to
 * listHandler, which builds the adapter over that list; later pages come from LoadDataTask, which
 * appends to the same list object the adapter holds. Adding to the cart writes through ShopCartMgr
 * off the main thread, then SaveSqlHandler reports back and broadcasts a count change that the
 * registered receiver turns into a new head badge number. A separate thread fetches an ad URL for
 * the channel, and a main-thread handler shows it in a WebView.
 */
package com.evroren.android.gfood.hk.activity.product;

import android.app.Dialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evroren.android.gfood.hk.R;
import com.evroren.android.gfood.hk.activity.cart.ShopCartActivity;
import com.evroren.android.gfood.hk.activity.personal.LoginActivity;
import com.evroren.android.gfood.hk.bean.Product;
import com.evroren.android.gfood.hk.bean.ProductDetail;
import com.evroren.android.gfood.hk.db.ShopCartMgr;
import com.evroren.android.gfood.hk.image.ImagePagerActivity;
import com.evroren.android.gfood.hk.net.ConnectWeb;
import com.evroren.android.gfood.hk.ui.CustomArc;
import com.evroren.android.gfood.hk.ui.DialogBuilder;
import com.evroren.android.gfood.hk.ui.LoadMoreListView;
import com.evroren.android.gfood.hk.util.BroadcastReceiverUtils;
import com.evroren.android.gfood.hk.util.LoginCodeUtil;
import com.evroren.android.gfood.hk.util.ManageApplication;
import com.evroren.android.gfood.hk.util.StaticUtils;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;

/**
 * 子菜单下的套餐产品列表
 * 
 */
public class SetmealListActivity extends ListActivity implements
		View.OnClickListener {

	LoadMoreListView loadMoreListView;

	/**
	 * Replaced whole by the first fetch and then grown in place by LoadDataTask; because the
	 * adapter keeps this same reference, addAll plus notifyDataSetChanged is enough to show new
	 * rows. If the first fetch throws, the initial empty list stays.
	 */
	ArrayList<Product> setMealList = new ArrayList<Product>();
	private ProgressDialog progressDialog;
	/**
	 * Number of the next page to fetch: listHandler moves it from 1 to 2 after the first load, and
	 * LoadDataTask moves it on after each further fetch.
	 */
	int page = 1;
	/**
	 * Static, so it is shared by every instance of this screen; initViews resets it to 0, and
	 * LoadDataTask fetches only while page <= sumPage.
	 */
	public static int sumPage = 0;

	String userId;
	int categoryMainId;// 大类别Id
	int categoryMenuId;// 子菜单ID
	EditText tvDialogProductNum;

	SetMealAdapter setMealAdapter;

	/**
	 * Scratch count for the plus and minus buttons of the count dialog, parsed afresh from the
	 * text field on each press.
	 */
	int itemShopCartNum = 1;

	TextView btnCartNum;
	ShopCartMgr shopCartMgr;

	/**
	 * Share defaults: webShareUrl is rebuilt from the category ids in onResume and listHandler,
	 * and the title and image are overwritten with the tapped row's values before sharing.
	 */
	String webShareUrl = "http://www.meals.example/home.html";
	String webShareTitle = "餐飲快遞到會美食服務";
	String shareImg = "http://www.catering.example/themes/default/images/logo.gif";

	/**
	 * Set equal to categoryMainId in initViews and sent with the ad request.
	 */
	int channelId = 0;
	String adUrl = "";
	RelativeLayout adLayout;
	WebView adWebView;
	TextView adBtnClose;

	@Override
	protected void onResume() {

		super.onResume();
		// onResume runs after onCreate has read the ids, so the link is built from real values,
		// e.g. ids 3 and 12 give .../mobile/channel-3/class-12.html.
		webShareUrl = "http://www.meals.example/mobile/channel-"
				+ categoryMainId + "/class-" + categoryMenuId + ".html";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ManageApplication.getInstance().addActivity(this);
		setContentView(R.layout.layout_product_list);
		initViews();

		// Both receivers are registered here and unregistered in onDestroy, so they live exactly
		// as long as this instance.
		registerReceiver(change_shopcart_head_sum, new IntentFilter(
				BroadcastReceiverUtils.CHANGE_SHOPCART_HEAD_SUM_AND_SHPOCART_LIST));

		registerReceiver(submit_order_ok_finish_all_activity, new IntentFilter(
				BroadcastReceiverUtils.SUBMIT_ORDER_OK_FINISH_ALL_ACTIVITY));

	}

	/**
	 * 加入购物车之后更改列表中购物车上显示的数量 接受广播
	 */
	BroadcastReceiver change_shopcart_head_sum = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Re-reads the cart total whenever any screen reports a cart change, including this
			// one after an add.
			setHeadCartSum();
		}
	};

	/**
	 * 接受提交购物车页面完成广播 结束当前activity
	 */
	BroadcastReceiver submit_order_ok_finish_all_activity = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Closes this list once an order has been submitted.
			finish();
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(change_shopcart_head_sum);
		unregisterReceiver(submit_order_ok_finish_all_activity);
	}

	private void initViews() {
		// These StaticUtils calls run before anything here reads StaticUtils.imageLoader, options,
		// sysWidth or sysHeight, which the row adapters and the count dialog use.
		StaticUtils.getScreen(this);// 获取屏幕尺寸
		StaticUtils.getImageLoader();
		StaticUtils.getDisplayImageOptions();
		userId = LoginCodeUtil.getUser_id(this);

		shopCartMgr = new ShopCartMgr(SetmealListActivity.this);

		// Resetting the static sumPage and the page counter makes each new instance start from
		// page 1.
		sumPage = 0;
		page = 1;
		Intent intent = getIntent();
		/* 头部左右按钮监听 */
		findViewById(R.id.public_cart_head_btn_left).setOnClickListener(this);
		findViewById(R.id.public_cart_head_btn_right).setOnClickListener(this);
		btnCartNum = (TextView) findViewById(R.id.public_cart_head_cart_num);
		btnCartNum.setOnClickListener(this);

		TextView tvTitle = (TextView) findViewById(R.id.public_cart_head_tv);
		tvTitle.setText(getIntent().getStringExtra("categoryMenuName"));
		// Needs btnCartNum, looked up just above.
		setHeadCartSum();

		// Missing extras give 0. Both ids must be read before getSetMealList and getWebAD, which
		// use them.
		channelId = categoryMainId = intent.getIntExtra("categoryMainId", 0);
		categoryMenuId = intent.getIntExtra("categoryMenuId", 0);
		getSetMealList(categoryMainId, categoryMenuId, page);

		// Looked up before getWebAD starts, so the ad handler finds them when its message arrives
		// on the main thread.
		adLayout = (RelativeLayout) findViewById(R.id.ad_webview_layout);
		adWebView = (WebView) findViewById(R.id.ad_webview);
		adBtnClose = (TextView) findViewById(R.id.ad_webview_btn_close);
		adBtnClose.setOnClickListener(this);

		getWebAD();

		// The layout's list view must be a LoadMoreListView for this cast to succeed.
		loadMoreListView = (LoadMoreListView) getListView();

		// Each load-more event starts its own LoadDataTask, which ends the loading state again in
		// onPostExecute or onCancelled.
		loadMoreListView.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {

			public void onLoadMore() {
				new LoadDataTask().execute();
			}
		});

	}

	/**
	 * Reads the total count for the signed-in user from the cart store; 0 or less hides the badge,
	 * while a total of 3 shows "3".
	 */
	private void setHeadCartSum() {
		if (shopCartMgr == null) {
			shopCartMgr = new ShopCartMgr(SetmealListActivity.this);
		}
		ShopCartMgr cartMgr = new ShopCartMgr(SetmealListActivity.this);
		int cartNum = cartMgr.getTotalSum(LoginCodeUtil
				.getUser_id(SetmealListActivity.this));
		if (cartNum <= 0) {
			btnCartNum.setVisibility(View.GONE);
		} else {
			btnCartNum.setVisibility(View.VISIBLE);
			btnCartNum.setText("" + cartNum);
		}
	}

	/**
	 * The empty message is sent in finally, so the handler runs even when the request fails; adUrl
	 * then keeps its earlier value, "" at first, and no ad is shown.
	 */
	private void getWebAD() {
		new Thread() {
			@Override
			public void run() {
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

	/**
	 * Built during construction on the main thread, so handleMessage runs there and may touch the
	 * ad views.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			if (adUrl != null && !"".equals(adUrl)) {
				adLayout.setVisibility(View.VISIBLE);
				adWebView.loadUrl(adUrl);
			}

		}
	};

	/**
	 * The parameters shadow the fields of the same names. The dialog cannot be cancelled, so the
	 * screen is blocked until the first page has been handled.
	 */
	private void getSetMealList(int categoryMainId, int categoryMenuId, int page) {

		progressDialog = ProgressDialog.show(this, "",
				getResources().getString(R.string.loading), false);
		progressDialog.setCancelable(false);

		new Thread() {
			@Override
			public void run() {
				try {
					// Replaces the list reference rather than filling it.
					setMealList = new ConnectWeb().getSetMealList(
							categoryMainId, categoryMenuId, page);

				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// The dialog closes and listHandler is always messaged, even after a failure.
					// listHandler shows the failure toast when the list is null or empty. The
					// dialog stays once the screen is going, as its window takes it along.
					if (!isFinishing() && !isChangingConfigurations()) {
						progressDialog.dismiss();
					}
				}
				listHandler.sendMessage(new Message());
			}
		}.start();
	}

	/**
	 * 线程加载数据 增加服务器数据
	 */
	private class LoadDataTask extends AsyncTask<Void, Void, Void> {
		/**
		 * Starts empty and stays empty when no page is fetched, so onPostExecute then adds
		 * nothing.
		 */
		ArrayList<Product> setMealListItem = new ArrayList<Product>();

		@Override
		protected Void doInBackground(Void... params) {

			if (!isCancelled()) {
				// Example: with sumPage 3 and page 2, page 2 is fetched and page becomes 3; then
				// page 3 is fetched and page becomes 4; on the next scroll 4 > 3, nothing is
				// fetched and the task only ends the loading state.
				if (page <= sumPage) {
					setMealListItem = new ConnectWeb().getSetMealList(
							categoryMainId, categoryMenuId, page);
				} else {
					return null;
				}
				// The new page joins the list the adapter holds in onPostExecute, on the main
				// thread, right before notifyDataSetChanged shows it.
				page++;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// null when the page could not be fetched
			if (setMealListItem != null) {
				setMealList.addAll(setMealListItem);
			}
			// Redraws the rows through the adapter that shares setMealList; onLoadMoreComplete
			// lets the list raise the next load-more event.
			setMealAdapter.notifyDataSetChanged();
			loadMoreListView.onLoadMoreComplete();
			super.onPostExecute(result);
		}

		@Override
		protected void onCancelled() {
			// Ends the loading state even when the task is cancelled, so the list can ask again.
			loadMoreListView.onLoadMoreComplete();
		}
	}

	/**
	 * Runs on the main thread once the first fetch ends. page++ makes LoadDataTask go on from page
	 * 2; an empty or null result gives only the failure toast and no adapter.
	 */
	Handler listHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			page++;
			if (setMealList != null && setMealList.size() != 0) {
				webShareUrl = "http://www.meals.example/mobile/channel-"
						+ categoryMainId + "/class-" + categoryMenuId + ".html";

				// The new adapter wraps the same list object that LoadDataTask later appends to.
				setListAdapter(setMealAdapter = new SetMealAdapter(
						SetmealListActivity.this, setMealList));

			} else {
				Toast.makeText(SetmealListActivity.this, "獲取數據失敗",
						Toast.LENGTH_SHORT).show();
			}
		}
	};

	/**
	 * 套餐列表 listview适配器
	 * 
	 */
	private class SetMealAdapter extends BaseAdapter {
		/**
		 * Same reference as the activity's list, so appended pages show through here.
		 */
		ArrayList<Product> setMealList;

		public SetMealAdapter(Context context, ArrayList<Product> sMenuList) {
			this.setMealList = sMenuList;
		}

		@Override
		public int getCount() {
			return setMealList.size();
		}

		@Override
		public Object getItem(int position) {
			return setMealList == null ? null : setMealList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row id is the product id of the set meal.
			return setMealList == null ? 0 : setMealList.get(position).productId;
		}

		@Override
		public View getView(final int position, View convertView,
				final ViewGroup parent) {

			final SetMealViewHolder setMealViewHolder;
			// A new row is inflated and its views cached in a holder only when there is no
			// recycled view to reuse.
			if (convertView == null) {
				convertView = SetmealListActivity.this.getLayoutInflater()
						.inflate(R.layout.item_setmeal_list, parent, false);
				setMealViewHolder = new SetMealViewHolder();

				setMealViewHolder.tvSetMealImage = (ImageView) convertView
						.findViewById(R.id.item_setmeal_img);
				setMealViewHolder.customArc = (CustomArc) convertView
						.findViewById(R.id.item_setmeal_progress);
				setMealViewHolder.tvSetMealName = (TextView) convertView
						.findViewById(R.id.item_setmeal_name);
				setMealViewHolder.tvSetMealPrice = (TextView) convertView
						.findViewById(R.id.item_setmeal_price);
				setMealViewHolder.btnSetMealShare = (TextView) convertView
						.findViewById(R.id.item_setmeal_btn_share);
				setMealViewHolder.btnSetMealNum = (Button) convertView
						.findViewById(R.id.item_setmeal_btn_num);
				setMealViewHolder.btnSetMealBuy = (Button) convertView
						.findViewById(R.id.item_setmeal_btn_buy);
				setMealViewHolder.showSetMealDetail = (TextView) convertView
						.findViewById(R.id.item_setmeal_show_detail);
				setMealViewHolder.setMealDetailList = (ListView) convertView
						.findViewById(R.id.item_setmeal_detail_list);

				convertView.setTag(setMealViewHolder);
			} else {
				setMealViewHolder = (SetMealViewHolder) convertView.getTag();
			}

			// The progress arc is reset to 0 and shown when loading starts, and hidden again on
			// success or failure.
			StaticUtils.imageLoader.displayImage(
					setMealList.get(position).productImage,
					setMealViewHolder.tvSetMealImage, StaticUtils.options,
					new SimpleImageLoadingListener() {

						@Override
						public void onLoadingStarted(String imageUri, View view) {
							setMealViewHolder.customArc.setProgress(0);
							setMealViewHolder.customArc
									.setVisibility(View.VISIBLE);
						}

						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {
							setMealViewHolder.customArc.setVisibility(View.GONE);

						}

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							setMealViewHolder.customArc.setVisibility(View.GONE);

						}

					}, new ImageLoadingProgressListener() {
						@Override
						public void onProgressUpdate(String imageUri,
								View view, int current, int total) {
							// Percentage of bytes loaded, e.g. 30 of 120 gives round(25.0) = 25.
							setMealViewHolder.customArc.setProgress(Math
									.round(100.0f * current / total));
						}
					});

			setMealViewHolder.tvSetMealName.setText(setMealList.get(position).productName);
			// The price shown is the unit price times the row's buy count, e.g. 120 times 2 shows
			// HK $ followed by 240.
			setMealViewHolder.tvSetMealPrice.setText("HK $"
					+ (setMealList.get(position).productPrice * (setMealList.get(position).productBuyNum)));
			setMealViewHolder.btnSetMealNum.setText("" + setMealList.get(position).productBuyNum);
			// A fresh detail adapter is set on every bind, so a recycled row never keeps the
			// previous meal's contents.
			setMealViewHolder.setMealDetailList.setAdapter(new SetMealDetailAdapter(setMealList.get(position).productDetailList));
			// a recycled row shows its detail list open only when it was opened for this set meal
			boolean detailOpen = (setMealList.get(position).productId + "1").equals(setMealViewHolder.showSetMealDetail.getTag());
			setMealViewHolder.setMealDetailList.setVisibility(detailOpen ? View.VISIBLE : View.GONE);
			// The tag on the detail toggle encodes the open state as the product id plus "1" for
			// open or "0" for closed, e.g. product 57 gives "571" or "570".
			setMealViewHolder.showSetMealDetail.setCompoundDrawablesWithIntrinsicBounds(null , null, getResources().getDrawable(detailOpen ? R.drawable.go_bottom : R.drawable.go_right), null);
			
			setMealViewHolder.showSetMealDetail.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					// Open means the tag matches this row's id plus "1"; a click then closes the
					// list and stores "0", and otherwise it opens the list and stores "1".
					if ((setMealList.get(position).productId + "1")
							.equals(setMealViewHolder.showSetMealDetail.getTag())) {
						setMealViewHolder.setMealDetailList.setVisibility(View.GONE);
                         setMealViewHolder.showSetMealDetail.setCompoundDrawablesWithIntrinsicBounds(null , null, getResources().getDrawable(R.drawable.go_right), null);
						setMealViewHolder.showSetMealDetail.setTag(setMealList.get(position).productId
								+ "0");
					} else {
						setMealViewHolder.setMealDetailList.setVisibility(View.VISIBLE);
						setMealViewHolder.showSetMealDetail.setCompoundDrawablesWithIntrinsicBounds(null , null, getResources().getDrawable(R.drawable.go_bottom), null);
						setMealViewHolder.showSetMealDetail.setTag(setMealList.get(position).productId
								+ "1");
					}					
				}
			});

			// Opens the pager with a one-item list holding this meal's large image, starting at
			// position 0.
			setMealViewHolder.tvSetMealImage
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							ArrayList<String> imageDetailList = new ArrayList<String>();

							imageDetailList
									.add(setMealList.get(position).productBigImage);
							Intent intent = new Intent();
							intent.setClass(SetmealListActivity.this,
									ImagePagerActivity.class);
							intent.putExtra("image_position", 0);
							intent.putStringArrayListExtra("big_smail_images",
									imageDetailList);
							startActivity(intent);
							overridePendingTransition(R.anim.fade_in,
									R.anim.fade_out);
						}
					});

			setMealViewHolder.btnSetMealShare
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							// Vibrates, stores this row's name and large image in the share
							// fields, and shares them with the current webShareUrl.
							StaticUtils
									.virbate(SetmealListActivity.this);
							webShareTitle = setMealList.get(position).productName;
							shareImg = setMealList.get(position).productBigImage;
							share(webShareTitle, shareImg);
						}
					});

			setMealViewHolder.btnSetMealBuy
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							// Adds with the row's current buy count, which the count dialog keeps
							// in productBuyNum.
							addProductToSQL(setMealList.get(position),
									setMealList.get(position).productBuyNum);
						}
					});

			setMealViewHolder.btnSetMealNum
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View view) {
							// Dialog sized from the screen size: 1080 by 1920 gives 864 by 960.
							DialogBuilder dialogBuilder = new DialogBuilder(
									parent.getContext(), StaticUtils.sysWidth * 4 / 5,
							StaticUtils.sysHeight / 2).setTitle(
							"修改商品數量").setView(R.layout.dialog_change_num_dialog);

							// The activity field is replaced each time a dialog opens, so plus,
							// minus and submit all work on the text field of the latest dialog.
							tvDialogProductNum = (EditText) dialogBuilder.getView(R.id.dialog_num_dialog);

							Button minus = (Button) dialogBuilder.getView(R.id.dialog_btn_minus);
							minus.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// an empty field is left as it is, as submit leaves it
									if ("".equals(tvDialogProductNum.getText().toString().trim())) {
										return;
									}
									itemShopCartNum = Integer.parseInt(""
											+ tvDialogProductNum.getText());
									// The count never goes below 1 with minus: 2 becomes 1, and 1
									// stays 1.
									if (itemShopCartNum >= 2) {
										itemShopCartNum--;
										tvDialogProductNum
												.setText(""
														+ itemShopCartNum);
									}
								}
							});

							Button plus = (Button) dialogBuilder.getView(R.id.dialog_btn_plus);
							plus.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									if ("".equals(tvDialogProductNum.getText().toString().trim())) {
										return;
									}
									itemShopCartNum = Integer.parseInt(""
											+ tvDialogProductNum.getText());
									// Plus has no cap of its own; on submit only 1 to 100 is
									// accepted.
									itemShopCartNum++;
									tvDialogProductNum
											.setText(""
													+ itemShopCartNum);
								}
							});

							// The count currently shown on the row, restored if the entry is out
							// of range.
							final int oldNum = Integer
									.parseInt(setMealViewHolder.btnSetMealNum.getText()
											.toString());
							// Selecting all lets typing replace the old count directly.
							tvDialogProductNum.setText("" + oldNum);
							tvDialogProductNum.selectAll();

							dialogBuilder
									.setButtons(
											getResources().getString(
													R.string.cancel),
													getResources().getString(
															R.string.submit),
															new DialogBuilder.OnDialogButtonClickListener() {
								@Override
								public void onDialogButtonClick(
										Context context,
										DialogBuilder dialogBuilder,
										Dialog dialog, int dialogId, int which) {
									switch (which) {
									case BUTTON_LEFT:
										dialog.cancel();
										break;
									case BUTTON_RIGHT:
										String tvNum = tvDialogProductNum
												.getText().toString().trim();
										// An empty entry leaves the row's count and price as they
										// were.
										if ("".equals(tvNum)) {
											return;
										}

										int tvNumber = Integer.parseInt(tvNum);
										// Example: 5 shows 5 and five times the unit price and
										// stores 5 in productBuyNum; 0 or 150 puts back oldNum.
										// Storing it in the model keeps later rebinds and the buy
										// button on the same count.
										if (tvNumber > 0 && tvNumber <= 100) {
											setMealViewHolder.btnSetMealNum
													.setText("" + tvNumber);
											setMealViewHolder.tvSetMealPrice
													.setText("HK $"
															+ (setMealList.get(position).productPrice * tvNumber));
											setMealList.get(position).productBuyNum = tvNumber;
										} else {
											setMealViewHolder.btnSetMealNum
													.setText("" + oldNum);
											setMealViewHolder.tvSetMealPrice
													.setText("HK $" + (setMealList.get(position).productPrice * oldNum));
											setMealList.get(position).productBuyNum = oldNum;
										}

										break;
									default:
										break;
									}
								}
							});

							dialogBuilder.create().show();
						}

					});

			return convertView;
		}
	}

	/**
	 * 套餐单个产品包含 产品视图
	 * 
	 */
	private class SetMealViewHolder {

		ImageView tvSetMealImage;
		CustomArc customArc;
		TextView tvSetMealName;
		TextView tvSetMealPrice;
		TextView btnSetMealShare;
		Button btnSetMealNum;
		Button btnSetMealBuy;
		TextView showSetMealDetail;
		ListView setMealDetailList;

	}
	
	/**
	 * 套餐单个明细列表
	 * 
	 */
	private class SetMealDetailAdapter extends BaseAdapter {
		ArrayList<ProductDetail> productDetailList;

		public SetMealDetailAdapter(ArrayList<ProductDetail> productDetailList) {
			this.productDetailList = productDetailList;
		}

		@Override
		public int getCount() {
			return productDetailList == null ? 0 : productDetailList.size();
		}

		@Override
		public Object getItem(int position) {
			return productDetailList == null ? null : productDetailList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return productDetailList == null ? 0 : productDetailList.get(position).productDetailId;
		}

		@Override
		public View getView(final int position, View convertView,
				final ViewGroup parent) {

			final SetMealDetailViewHolder productDetailViewHolder;
			if (convertView == null) {
				convertView = SetmealListActivity.this.getLayoutInflater()
						.inflate(R.layout.item_setmeal_detail_list, parent, false);
				productDetailViewHolder = new SetMealDetailViewHolder();

				productDetailViewHolder.setMealDetailImage = (ImageView) convertView
						.findViewById(R.id.item_setmeal_detail_image);
				productDetailViewHolder.setMealDetailCustomArc = (CustomArc) convertView
						.findViewById(R.id.item_setmeal_detail_progress);
				productDetailViewHolder.setMealDetailName = (TextView) convertView
						.findViewById(R.id.item_setmeal_detail_name);
				productDetailViewHolder.setMealDetailQuantity = (TextView) convertView
						.findViewById(R.id.item_setmeal_detail_quantity);
				productDetailViewHolder.setMealDetailParamterName = (TextView) convertView
						.findViewById(R.id.item_setmeal_detail_paramter_name);

				convertView.setTag(productDetailViewHolder);
			} else {
				productDetailViewHolder = (SetMealDetailViewHolder) convertView.getTag();
			}
			// Texts, image and click are set only for a non-empty list.
			if (productDetailList!=null && productDetailList.size()!=0) {
				productDetailViewHolder.setMealDetailName.setText(productDetailList.get(position).productDetailName);
				productDetailViewHolder.setMealDetailQuantity.setText("數量:" + productDetailList.get(position).productDetailQuantity);
				productDetailViewHolder.setMealDetailParamterName.setText("磅數:" + productDetailList.get(position).productDetailParamterName);

				StaticUtils.imageLoader.displayImage(
						productDetailList.get(position).productDetailImage,
						productDetailViewHolder.setMealDetailImage, StaticUtils.options,
						new SimpleImageLoadingListener() {

							@Override
							public void onLoadingStarted(String imageUri, View view) {
								productDetailViewHolder.setMealDetailCustomArc.setProgress(0);
								productDetailViewHolder.setMealDetailCustomArc
										.setVisibility(View.VISIBLE);
							}

							@Override
							public void onLoadingFailed(String imageUri, View view,
									FailReason failReason) {
								productDetailViewHolder.setMealDetailCustomArc.setVisibility(View.GONE);

							}

							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap loadedImage) {
								productDetailViewHolder.setMealDetailCustomArc.setVisibility(View.GONE);

							}

						}, new ImageLoadingProgressListener() {
							@Override
							public void onProgressUpdate(String imageUri,
									View view, int current, int total) {
								productDetailViewHolder.setMealDetailCustomArc.setProgress(Math
										.round(100.0f * current / total));
							}
						});

				productDetailViewHolder.setMealDetailImage
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								ArrayList<String> imageDetailList = new ArrayList<String>();

								// Shows the pager with only this item's large image.
								imageDetailList.add(productDetailList.get(position).productDetailBigImage);
								Intent intent = new Intent();
								intent.setClass(SetmealListActivity.this,ImagePagerActivity.class);
								intent.putExtra("image_position", 0);
								intent.putStringArrayListExtra("big_smail_images", imageDetailList);
								startActivity(intent);
								overridePendingTransition(R.anim.fade_in,R.anim.fade_out);
							}
						});
			}
			return convertView;
		}
	}

	/**
	 * 套餐单个明细包含 产品明细视图
	 * 
	 */
	private class SetMealDetailViewHolder {
		ImageView setMealDetailImage;
		CustomArc setMealDetailCustomArc;
		TextView setMealDetailName;
		TextView setMealDetailQuantity;
		TextView setMealDetailParamterName;
	}
	
	/**
	 * 产品列表加入购物车操作
	 * 
	 * @param productSqlItem
	 *            各个产品的具体属性
	 * @param buyNums
	 *            购买数量
	 */
	private void addProductToSQL(final Product productSqlItem, final int buyNums) {
		
		// Read afresh on each add; an empty id means nobody is signed in, so the login screen
		// opens and nothing is written.
		userId = LoginCodeUtil.getUser_id(SetmealListActivity.this);
		if ("".equals(userId)) { // 用户未登录
			startActivity(new Intent(SetmealListActivity.this, LoginActivity.class));
			overridePendingTransition(R.anim.right_to_left_activity, R.anim.left_to_left_activity);
		} else {

			progressDialog = ProgressDialog.show(SetmealListActivity.this, "",
					getResources().getString(R.string.loading), false);
			progressDialog.setCancelable(false);

			new Thread() {
				@Override
				public void run() {
					try {
						ContentValues cv = new ContentValues();

						// 0 means no row yet for this user, product and property choice; any other
						// value is used as the stored count, so with 2 in the cart and 3 bought
						// the row is updated to 5.
						int findResult = shopCartMgr.findProduct(userId,productSqlItem.productId, productSqlItem.propertySelect);
						int result;
						if (findResult == 0) { // 还未添加过--直接添加进数据库
							cv.put(Product.PRODUCT_OF_USERID, userId);
							cv.put(Product.PRODUCT_NAME, productSqlItem.productName);
							cv.put(Product.PRODUCT_ID, productSqlItem.productId);
							cv.put(Product.PRODUCT_IMAGE, productSqlItem.productImage);
							cv.put(Product.PRODUCT_NO, productSqlItem.productNo);
							cv.put(Product.PRODUCT_PRICE, productSqlItem.productPrice);
							cv.put(Product.PROPERTY_SELECT, productSqlItem.propertySelect);
							cv.put(Product.PRODUCT_KIND, 1);
							cv.put(Product.PRODUCT_PERSON_NUM,productSqlItem.productPersonNum);
							cv.put(Product.PRODUCT_BUYNUM, buyNums);
							
							result = shopCartMgr.save(cv);
							

						} else { // 已添加过--更新
							cv.put(Product.PRODUCT_BUYNUM, findResult + buyNums);
							result = shopCartMgr.update(cv, userId,productSqlItem.productId, productSqlItem.propertySelect);
						}
						
						
						Message message = new Message();
						// SaveSqlHandler treats a result above 0 as success and anything else as
						// failure.
						message.what = result;
						message.arg1 = shopCartMgr.getTotalSum(userId);
						message.obj = shopCartMgr.getTotalPrice(userId);
						SaveSqlHandler.sendMessage(message);
						
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						// The dialog closes even when a step throws; in that case no message is
						// sent and neither toast is shown.
						progressDialog.dismiss();
					}

				}
			}.start();
		}

	}
	
	/**
	 * 添加到购物车的结果handler
	 */
	Handler SaveSqlHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// On success the count change is broadcast, which this screen's receiver also picks up
			// to refresh its own badge.
			if (msg.what > 0) {
				Toast.makeText(SetmealListActivity.this, "成功添加到購物車中", Toast.LENGTH_SHORT).show();
				// 发送更改购物车上面的数量广播
				sendBroadcast(new Intent(BroadcastReceiverUtils.CHANGE_SHOPCART_HEAD_SUM_AND_SHPOCART_LIST));
				
			} else {
				Toast.makeText(SetmealListActivity.this, "加入購物車失敗", Toast.LENGTH_SHORT).show();
			}
		}
	};

	@Override
	public void onClick(View v) {
		// The left button goes back with a slide, the right button and the badge both open the
		// cart, and the close button hides the ad.
		if (v.getId() == R.id.public_cart_head_btn_left) {
			finish();
			overridePendingTransition(R.anim.left_to_right_activity,R.anim.right_to_right_activity);
		} else if (v.getId() == R.id.public_cart_head_btn_right
				|| v.getId() == R.id.public_cart_head_cart_num) {
			startActivity(new Intent(this, ShopCartActivity.class));
			overridePendingTransition(R.anim.right_to_left_activity,R.anim.left_to_left_activity);
		}else if (v.getId() == R.id.ad_webview_btn_close) {
			adLayout.setVisibility(View.GONE);
		}
	}

	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
		// Plays the reverse slide after leaving.
		overridePendingTransition(R.anim.left_to_right_activity,R.anim.right_to_right_activity);
	}

	// 分享
	private void share(String title, String image) {
		Intent sendIntent = new Intent();
		sendIntent.setAction(Intent.ACTION_SEND);
		sendIntent.putExtra(Intent.EXTRA_SUBJECT, "分享");
		// The text holds the title and image URL, then a new line with a fixed label and the
		// channel link, e.g. ...channel-3/class-12.html.
		sendIntent.putExtra(Intent.EXTRA_TEXT, title + "  " + image + "  "
				+ "\n" + "餐飲快遞到會美食服務:  " + webShareUrl);
		sendIntent.setType("text/plain");

		// The chooser lets the user pick the app that receives the plain text.
		startActivity(Intent.createChooser(sendIntent, "分享"));
	}

}
