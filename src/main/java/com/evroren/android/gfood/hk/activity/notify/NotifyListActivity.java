/*
 * Lists stored notifications and opens one in NotifyDetailActivity when it is tapped. On creation,
 * a worker thread asks ConnectWeb to save the server's notifications into the local database. It
 * then reads them back through MyNotifyMgr into myNotifyList and signals listHandler, which builds
 * the adapter on the main thread. Pull-to-refresh re-reads only the database in an AsyncTask and
 * swaps the new list into the existing adapter. The adapter shows at most 20 rows and loads each
 * row's image with a progress arc, and when isPush is set, leaving the screen also starts
 * MainActivity.
 */
package com.evroren.android.gfood.hk.activity.notify;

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
import com.evroren.android.gfood.hk.activity.main.MainActivity;
import com.evroren.android.gfood.hk.bean.MyNotify;
import com.evroren.android.gfood.hk.db.MyNotifyMgr;
import com.evroren.android.gfood.hk.net.ConnectWeb;
import com.evroren.android.gfood.hk.ui.CustomArc;
import com.evroren.android.gfood.hk.ui.RefreshListView;
import com.evroren.android.gfood.hk.util.ManageApplication;
import com.evroren.android.gfood.hk.util.StaticUtils;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;

/**
 * 通知列表
 *
 */
public class NotifyListActivity extends ListActivity implements View.OnClickListener {

	/**
	 * Written by background work (the first load and each refresh) and read on the main thread by
	 * the adapter and by onListItemClick.
	 */
	ArrayList<MyNotify> myNotifyList;
	/**
	 * Null until listHandler runs; after that, the refresh callback writes its new list into this
	 * instance.
	 */
	MyNotifyAdapter myNotifyAdapter;
	private ProgressDialog progressDialog;
	/**
	 * True when NotifyDetailActivity started this screen on behalf of a push notification.
	 */
	boolean isPush = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ManageApplication.getInstance().addActivity(this);

		setContentView(R.layout.layout_my_notify_list);
		initViews();
	}

	private void initViews() {

		isPush = getIntent().getBooleanExtra("isPush", false);
		StaticUtils.getImageLoader();
		StaticUtils.getDisplayImageOptions();
		findViewById(R.id.public_head_btn_right).setVisibility(View.GONE);
		findViewById(R.id.public_head_btn_left).setOnClickListener(this);
		((TextView) findViewById(R.id.public_head_tv)).setText("通知");

		getNotifyList();
		RefreshListView refreshListView = (RefreshListView) findViewById(android.R.id.list);
		// A refresh reads from MyNotifyMgr only and never calls ConnectWeb, so it shows what the
		// database already holds.
		refreshListView.setonRefreshListener(new RefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				new AsyncTask<Void, Void, Void>() {
					@Override
					protected Void doInBackground(Void... params) {
						try {
							// Replaces the activity's field; onPostExecute hands it to the adapter.
							myNotifyList = new MyNotifyMgr(NotifyListActivity.this).getNotificationList();
						} catch (Exception e) {
							e.printStackTrace();
						}
						return null;
					}
					@Override
					protected void onPostExecute(Void result) {
						// onPostExecute runs on the main thread, so the adapter's list is swapped
						// and redrawn here rather than in doInBackground.
						myNotifyAdapter.myNotifyList = myNotifyList;
						myNotifyAdapter.notifyDataSetChanged();
						refreshListView.onRefreshComplete();
						Toast.makeText(NotifyListActivity.this,
								getResources().getString(R.string.refresh_success), Toast.LENGTH_SHORT).show();
					}
				}.execute();
			}
		});
	}

	private void getNotifyList() {
		// Not cancelable, because the screen has no list to show until the save and the read both
		// finish.
		progressDialog = ProgressDialog.show(this, "", getResources().getString(R.string.loading), false);
		progressDialog.setCancelable(false);
		new Thread() {
			@Override
			public void run() {
				try {
					// Saving to the database comes first so that the read which follows includes
					// the latest server messages.
					new ConnectWeb().saveMyNotifyMsgListToDB(NotifyListActivity.this);
					myNotifyList = new MyNotifyMgr(NotifyListActivity.this).getNotificationList();
					listHandler.sendMessage(new Message());
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					progressDialog.dismiss();
				}
			}
		}.start();
	}

	Handler listHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Builds the adapter on the main thread once the list has been read; later refreshes
			// reuse this same instance.
			setListAdapter(myNotifyAdapter = new MyNotifyAdapter(NotifyListActivity.this, myNotifyList));
		};
	};

	private class MyNotifyAdapter extends BaseAdapter {

		/**
		 * Holds the item for the row being drawn; getView reassigns it before binding whenever the
		 * list is non-empty.
		 */
		MyNotify myNotify = new MyNotify();
		ArrayList<MyNotify> myNotifyList;

		public MyNotifyAdapter(Context context, ArrayList<MyNotify> myNotifyList) {
			super();
			this.myNotifyList = myNotifyList;
		}

		@Override
		public int getCount() {
			// Caps the row count at 20: a list of 35 items shows 20 rows, a list of 7 shows 7, and
			// a null list shows none.
			int size;
			if (myNotifyList == null) {
				size = 0;
			} else if (myNotifyList.size() <= 20) {
				size = myNotifyList.size();
			} else {
				size = 20;
			}
			return size;
		}

		@Override
		public Object getItem(int position) {
			return myNotifyList == null ? null : myNotifyList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Uses the notification's own id as the row id.
			return myNotifyList == null ? 0 : myNotifyList.get(position).myNotifyId;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			if (myNotifyList != null && myNotifyList.size() != 0) {
				myNotify = myNotifyList.get(position);
			}

			final MyNotifyViewHolder holder;
			// Row views are recycled. A new row is inflated and its holder stored as the tag, so
			// findViewById runs once per inflated row, and reused rows get the holder back from
			// the tag.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.item_my_notify_list, parent, false);

				holder = new MyNotifyViewHolder();
				holder.myNotifyImage = (ImageView) convertView
						.findViewById(R.id.item_my_notify_image);
				holder.customArc = (CustomArc) convertView
						.findViewById(R.id.item_my_notify_progress);
				holder.tvMyNotifyTitel = (TextView) convertView
						.findViewById(R.id.item_my_notify_title);
				holder.tvMyNotifyContent = (TextView) convertView
						.findViewById(R.id.item_my_notify_content);

				convertView.setTag(holder);
			} else {
				holder = (MyNotifyViewHolder) convertView.getTag();
			}

			// The listeners capture this row's holder, so the arc that is shown and updated sits
			// in the same row as the image.
			StaticUtils.imageLoader.displayImage(myNotify.myNotifyImage,
					holder.myNotifyImage, StaticUtils.options,
					new SimpleImageLoadingListener() {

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
						public void onLoadingComplete(String imageUri, View view,
                                                      Bitmap loadedImage) {
							holder.customArc.setVisibility(View.GONE);
						}
					}, new ImageLoadingProgressListener() {

						@Override
						public void onProgressUpdate(String imageUri,
                                                     View view, int current, int total) {
							// The percentage of the image downloaded so far; for example, 300 of
							// 1200 gives 25.
							holder.customArc.setProgress(Math.round(100.0f
									* current / total));
						}
					});

			holder.tvMyNotifyTitel.setText(myNotify.myNotifyTitle);
			holder.tvMyNotifyContent.setText(myNotify.myNotifyContent);
			
			return convertView;
		}
	}

	private class MyNotifyViewHolder {
		ImageView myNotifyImage;
		CustomArc customArc;
		TextView tvMyNotifyTitel;
		TextView tvMyNotifyContent;
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);

		Intent intent = new Intent();
		intent.setClass(this, NotifyDetailActivity.class);
		// The clicked position is one more than the list index, so position 1 reads item 0 of
		// myNotifyList.
		MyNotify notifyItem = myNotifyList.get(position-1);
		// These keys are the ones NotifyDetailActivity reads; a myNotifyId of 0 would make it take
		// its push path and fetch from the network instead.
		intent.putExtra("myNotifyId", notifyItem.myNotifyId);
		intent.putExtra("myNotifyTitle", notifyItem.myNotifyTitle);
		intent.putExtra("myNotifyContent", notifyItem.myNotifyContent);
		intent.putExtra("myNotifyImage", notifyItem.myNotifyImage);
		intent.putExtra("webDetailsUrl", notifyItem.url);
		startActivity(intent);
		overridePendingTransition(R.anim.scale_big, R.anim.no_change);
	}

	@Override
	public void onClick(View v) {

		if (v.getId() == R.id.public_head_btn_left) {
			finish();
			// For a list opened from a push, MainActivity is started as the next screen; otherwise
			// finishing simply returns to whatever started this list.
			if (isPush) {
				startActivity(new Intent(this, MainActivity.class));
			}
			overridePendingTransition(R.anim.no_change, R.anim.right_to_right_activity);
		}

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
		// Matches the header back button, so both ways of leaving behave the same.
		if (isPush) {
			startActivity(new Intent(this, MainActivity.class));
		}
		overridePendingTransition(R.anim.no_change, R.anim.right_to_right_activity);
	}
}
