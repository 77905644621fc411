/*
 * Shows a paged news list. Page 1 is fetched on a plain thread behind a non-cancelable dialog, and
 * listHandler, on the UI thread, advances page and wraps the result in a NewsAdapter, or shows a
 * toast when the result is null or empty. Reaching the end of the LoadMoreListView runs
 * LoadDataTask, which fetches the current page in the background and, in onPostExecute, appends it
 * to newsList, the same list object the adapter holds. Rows load images through StaticUtils'
 * shared loader with a CustomArc percentage, and tapping a row opens NewsDetailActivity with that
 * item's id.
 */
package com.evroren.android.gfood.hk.activity.news;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evroren.android.gfood.hk.R;
import com.evroren.android.gfood.hk.bean.News;
import com.evroren.android.gfood.hk.net.ConnectWeb;
import com.evroren.android.gfood.hk.ui.CustomArc;
import com.evroren.android.gfood.hk.ui.LoadMoreListView;
import com.evroren.android.gfood.hk.util.ManageApplication;
import com.evroren.android.gfood.hk.util.StaticUtils;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;

/**
 * 消息列表Activity
 */
public class NewsListActivity extends ListActivity implements View.OnClickListener {
	NewsAdapter newsAdapter; // 消息列表adapter
	LoadMoreListView loadMoreListView; // 消息列表ListView
	ArrayList<News> newsList = new ArrayList<News>();// 消息列表集合
	private ProgressDialog progressDialog;// 加載progressDialog
	/**
	 * The next page to request: it starts at 1 and is incremented by listHandler after the first
	 * fetch and by LoadDataTask after each appended page.
	 */
	int page = 1;// 加載頁數
	/**
	 * Static, so one value is shared by all instances; LoadDataTask fetches only while page <=
	 * sumPage.
	 */
	public static int sumPage = 0;// 總頁數

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 將Activity存放到manageActivity中
		ManageApplication.getInstance().addActivity(this);
		setContentView(R.layout.layout_news_list);
		initViews();
	}

	/**
	 * 初始化view
	 */
	private void initViews() {
		// 初始化imageloader和options
		StaticUtils.getImageLoader();
		StaticUtils.getDisplayImageOptions();

		// 隱藏右側按鈕
		findViewById(R.id.public_head_btn_right).setVisibility(View.GONE);
		// 返回按鈕監聽
		findViewById(R.id.public_head_btn_left).setOnClickListener(this);
		// 消息列表標題
		((TextView) findViewById(R.id.public_head_tv)).setText("最新消息");

		// 獲取消息列表數據
		getNewsList(page);

		// ListActivity looks up its list by the platform list id, so the layout must put a
		// LoadMoreListView under that id or this cast fails.
		loadMoreListView = (LoadMoreListView) getListView();
		// 加载更多的监听器
		loadMoreListView
				.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
					// Each trigger starts a new task, and the list is told the load has ended
					// through onLoadMoreComplete in onPostExecute or onCancelled.
					public void onLoadMore() {
						// Do the work to load more items at the end of list
						new LoadDataTask().execute();
					}
				});

	}

	/**
	 * 獲取消息列表數據
	 */
	private void getNewsList(final int page) {

		progressDialog = ProgressDialog.show(this, "", getResources()
				.getString(R.string.loading), false);
		// Not cancelable, so the screen stays blocked until the worker's finally block dismisses
		// the dialog.
		progressDialog.setCancelable(false);

		new Thread() {
			@Override
			public void run() {
				try {
					// Replaces the whole field, so the adapter built afterwards wraps this exact
					// list object.
					newsList = new ConnectWeb().getNewsList(page);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					progressDialog.dismiss();
				}
				// Sent after the try, so listHandler runs even when the fetch throws; newsList
				// then keeps its earlier value, an empty list on first load, and a toast is shown.
				listHandler.sendMessage(new Message());
			}
		}.start();

	}

	Handler listHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Incremented before the result is checked, so after the first load page is 2 whether
			// or not that load succeeded.
			page++;
			if (newsList == null || newsList.size() == 0) {
				Toast.makeText(NewsListActivity.this, "獲取數據失敗",
						Toast.LENGTH_SHORT).show();
			} else {
				// 生成動態數組，加入數據
				// 新消息List
				setListAdapter(newsAdapter = new NewsAdapter(NewsListActivity.this,newsList));
			}
		};
	};

	/**
	 * 自定义继承AsyncTask的异步任务类，在doInBackground()中去执行耗时操作，并将操作的进度、结果传到相应的方法中，
	 * 在该方法中去更新ListView的数据源和UI.
	 */
	private class LoadDataTask extends AsyncTask<Void, Void, Void> {
		/**
		 * The page doInBackground fetched; null when none was fetched or the fetch failed.
		 */
		ArrayList<News> newsListItem;

		/** 在doInBackground得到的结果处理，该方法是在主UI线程中被调用 */
		@Override
		protected void onPostExecute(Void result) {
			// The page joins the list the adapter shows here, on the UI thread, right before the
			// adapter is told; the page advances only after a page was added.
			if (newsListItem != null) {
				newsList.addAll(newsListItem);
				page++;
			}
			newsAdapter.notifyDataSetChanged();
			// Call onLoadMoreComplete when the LoadMore task, has finished
			loadMoreListView.onLoadMoreComplete();
			super.onPostExecute(result);
		}

		/** 任务被取消时调用，结束加载更多 */
		@Override
		protected void onCancelled() {
			// Notify the loading more operation has finished
			loadMoreListView.onLoadMoreComplete();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Runs off the UI thread and only fetches; onPostExecute adds the page to the list.
			if (!isCancelled()) {
				// Example: with sumPage 3, pages 2 and 3 are fetched; once page reaches 4 nothing
				// is fetched, newsListItem stays null, and onPostExecute only refreshes the
				// adapter and ends the load.
				if (page <= sumPage) {
					newsListItem = new ConnectWeb().getNewsList(page);
				}
			}
			return null;
		}
	}

	/**
	 * NewsAdapter 用於消息列表顯示
	 */
	private class NewsAdapter extends BaseAdapter {

		/**
		 * Reassigned to the row's item on each getView; it starts as an empty News.
		 */
		News news = new News(); // 消息列表Bean
		ArrayList<News> newsList;

		/**
		 * Keeps the caller's list reference, so items later appended to the activity's newsList
		 * appear after notifyDataSetChanged.
		 */
		public NewsAdapter(Context context, ArrayList<News> newsList) {
			super();
			this.newsList = newsList;
		}

		@Override
		public int getCount() {
			return newsList.size();
		}

		@Override
		public Object getItem(int position) {
			return newsList == null ? null : newsList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return newsList == null ? 0 : newsList.get(position).newsId;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (newsList != null && newsList.size() != 0) {
				news = newsList.get(position);
			}

			final NewsViewHolder holder;
			// Rows are recycled: a new row is inflated and its children looked up once, then the
			// NewsViewHolder stored in the view tag is reused for later positions.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.item_my_notify_list, parent, false);
				
				holder = new NewsViewHolder();
				holder.newsImage = (ImageView) convertView
						.findViewById(R.id.item_my_notify_image);
				holder.customArc = (CustomArc) convertView
						.findViewById(R.id.item_my_notify_progress);
				holder.tvNewsTitle = (TextView) convertView
						.findViewById(R.id.item_my_notify_title);
				holder.tvNewsContent = (TextView) convertView
						.findViewById(R.id.item_my_notify_content);
				convertView.setTag(holder);
			} else {
				holder = (NewsViewHolder) convertView.getTag();
			}

			// Each bind starts a load into the holder's ImageView; the arc is set to 0 and shown
			// on start, updated as bytes arrive (300 of 1200 gives 25), and hidden on success or
			// failure.
			StaticUtils.imageLoader.displayImage(news.newsImage,holder.newsImage, StaticUtils.options,new SimpleImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) {
							holder.customArc.setProgress(0);
							holder.customArc.setVisibility(View.VISIBLE);
						}

						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {
							holder.customArc.setVisibility(View.GONE);
						}

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							holder.customArc.setVisibility(View.GONE);
						}
					}, new ImageLoadingProgressListener() {
						@Override
						public void onProgressUpdate(String imageUri,
								View view, int current, int total) {
							holder.customArc.setProgress(Math
									.round(100.0f * current / total));
						}
					});
			holder.tvNewsTitle.setText(news.newsTitle);
			holder.tvNewsContent.setText(news.newsContent);

			return convertView;
		}
	}

	private class NewsViewHolder {
		ImageView newsImage; // 消息列表圖片
		CustomArc customArc;
		TextView tvNewsTitle; // 消息列表標題
		TextView tvNewsContent; // 消息列表內容
	}

	/**
	 * 消息列表 Item事件
	 */
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		Intent intent = new Intent();
		intent.setClass(this, NewsDetailActivity.class);
		// The adapter shows this same newsList, so the clicked position indexes the tapped item
		// directly.
		intent.putExtra("newsId", newsList.get(position).newsId);
		startActivity(intent);
		this.overridePendingTransition(R.anim.scale_big, R.anim.no_change);
	}

	/**
	 * 消息列表page事件
	 */
	@Override
	public void onClick(View v) {
		// 返回按鈕
		if (v.getId() == R.id.public_head_btn_left) {
			finish();
			// Called after finish so this screen leaves with the right-slide animation.
			NewsListActivity.this.overridePendingTransition(R.anim.no_change,
					R.anim.right_to_right_activity);
		}
	}

	/**
	 * 重写手机实体键盘返回键点击事件
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
		// Uses the same exit animation as the header back button.
		this.overridePendingTransition(R.anim.no_change,
				R.anim.right_to_right_activity);
	}

}
