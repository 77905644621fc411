/*
 * Shows a paged list of client talk entries fetched through ConnectWeb. initView starts the first
 * page load on a plain thread behind a blocking progress dialog, and listHandler then builds
 * ClientTalkAdapter over the result on the UI thread. Later pages come from LoadDataTask, which
 * LoadMoreListView starts; it appends each page to the same clientTalkList object the adapter
 * holds and advances page, so notifyDataSetChanged is enough to show the new rows. A broadcast
 * receiver registered in initView is unregistered in onDestroy.
 */
package com.evroren.android.gfood.hk.activity.clienttalk;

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
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.evroren.android.gfood.hk.R;
import com.evroren.android.gfood.hk.bean.ClientTalk;
import com.evroren.android.gfood.hk.net.ConnectWeb;
import com.evroren.android.gfood.hk.ui.LoadMoreListView;
import com.evroren.android.gfood.hk.util.BroadcastReceiverUtils;
import com.evroren.android.gfood.hk.util.ManageApplication;

import java.util.ArrayList;

public class ClientTalkListActivity extends ListActivity implements
		View.OnClickListener {
	ImageButton btnHeadLeft;
	Button btnMyTalk;
	ArrayList<ClientTalk> clientTalkList = new ArrayList<ClientTalk>();
	ClientTalkAdapter clientTalkAdapter;
	private ProgressDialog progressDialog;
	/**
	 * Upper bound for LoadDataTask: it fetches only while page <= sumPage, so at 0 no further page
	 * is ever requested; being static, one value is shared by every instance.
	 */
	public static int sumPage = 0;
	/**
	 * Next page number to request: 1 for the first load, raised to 2 by listHandler, then by one
	 * after each page LoadDataTask receives.
	 */
	int page = 1;
	LoadMoreListView loadMoreListView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ManageApplication.getInstance().addActivity(this);
		setContentView(R.layout.layout_client_talk);
		initView();
	}

	private void initView() {
		findViewById(R.id.public_head_btn_right).setVisibility(View.GONE);
		btnHeadLeft = (ImageButton) findViewById(R.id.public_head_btn_left);
		btnHeadLeft.setOnClickListener(this);
		btnHeadLeft.setImageResource(R.drawable.btn_head_go_left);
		((TextView) findViewById(R.id.public_head_tv)).setText("客戶話語");
		// The first load runs on its own thread; its result reaches the UI through listHandler,
		// not through the load-more listener attached below.
		getClientTalkList(page);

		loadMoreListView = (LoadMoreListView) getListView();

		loadMoreListView.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				// Each load-more request runs a fresh task, since an AsyncTask instance can
				// execute only once.
				new LoadDataTask().execute();
			}
		});
		btnMyTalk = (Button) findViewById(R.id.client_talk_btn_my_talk);
		btnMyTalk.setOnClickListener(this);
                
                // Must stay paired with the unregisterReceiver call in onDestroy; unregistering a
                // receiver that was never registered throws IllegalArgumentException.
                registerReceiver(change_shopcart_head_sum, new IntentFilter(BroadcastReceiverUtils.CHANGE_SHOPCART_HEAD_SUM_AND_SHPOCART_LIST));
	}
        
        /**
         * onReceive is empty, so the broadcast has no effect on this screen.
         */
        BroadcastReceiver change_shopcart_head_sum = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                
            }

        };
        
        @Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(change_shopcart_head_sum);
	}
	

	private class LoadDataTask extends AsyncTask<Void, Void, Void> {
		/**
		 * The page doInBackground fetched; null when none was fetched or the fetch failed.
		 */
		ArrayList<ClientTalk> clientTalkListItem;

		@Override
		protected Void doInBackground(Void... params) {
			if (!this.isCancelled()) {
				// With sumPage 3, pages 2 and 3 are fetched; at page 4 nothing is fetched and
				// onPostExecute only refreshes the list and ends the load state.
				if (page <= sumPage) {
					clientTalkListItem = new ConnectWeb()
							.getAllClientTalkList(page);
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// The page joins the list on the UI thread, right before the adapter is told.
			if (clientTalkListItem != null) {
				clientTalkList.addAll(clientTalkListItem);
				// A null result leaves page unchanged, so the next load-more asks for the same
				// page again.
				page++;
			}
			// The adapter is set only after a non-empty first load; LoadMoreListView starts no load
			// while the list has no rows, so the field is set whenever this runs.
			clientTalkAdapter.notifyDataSetChanged();
			loadMoreListView.onLoadMoreComplete();
			super.onPostExecute(result);
		}

		@Override
		protected void onCancelled() {
			// AsyncTask skips onPostExecute after cancellation, so the list's load state is ended
			// here instead.
			loadMoreListView.onLoadMoreComplete();
		}
	}

	/**
	 * The parameter shadows the field. If the fetch throws, clientTalkList keeps its previous
	 * value (an empty list before any load); the dialog is dismissed in finally either way.
	 */
	private void getClientTalkList(final int page) {
		progressDialog = ProgressDialog.show(ClientTalkListActivity.this, "",
				getResources().getString(R.string.loading), false);
		progressDialog.setCancelable(false);
		new Thread() {
			@Override
			public void run() {
				try {
					clientTalkList = new ConnectWeb()
							.getAllClientTalkList(page);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					progressDialog.dismiss();
				}
				// Sent after the try block, so listHandler runs after both success and failure.
				listHandler.sendMessage(new Message());
			}
		}.start();
	}

	/**
	 * Created during construction on the main thread, so the no-argument Handler binds to the UI
	 * looper and handleMessage may touch views.
	 */
	Handler listHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Raised on every outcome, so after the first attempt page is 2 even when nothing
			// arrived.
			page++;
			if (clientTalkList == null || clientTalkList.size() == 0) {
				Toast.makeText(ClientTalkListActivity.this, "獲取數據失敗",
						Toast.LENGTH_SHORT).show();
			} else {
				// The adapter keeps a reference to this same list object, which is what
				// LoadDataTask later appends to.
				setListAdapter(clientTalkAdapter = new ClientTalkAdapter(
						ClientTalkListActivity.this, clientTalkList));
			}
		}
	};

	private class ClientTalkAdapter extends BaseAdapter {
		ArrayList<ClientTalk> clientTalkList;
		/**
		 * Item bound last; the initial empty bean is used only when the list is empty.
		 */
		ClientTalk clientTalk = new ClientTalk();

		public ClientTalkAdapter(Context context,
				ArrayList<ClientTalk> clientTalkList) {
			this.clientTalkList = clientTalkList;
		}

		@Override
		public int getCount() {
			return clientTalkList == null ? 0 : clientTalkList.size();
		}

		@Override
		public Object getItem(int position) {
			return clientTalkList == null ? null : clientTalkList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return clientTalkList == null ? 0 : clientTalkList.get(position).clientId;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Picks the row's item; with an empty list the previous clientTalk is bound instead.
			if (clientTalkList != null && clientTalkList.size() != 0) {
				clientTalk = clientTalkList.get(position);
			}
			ClientTalkViewHolder clientTalkViewHolder;

			// A holder is built once per inflated row and kept in its tag, so recycled rows skip
			// the findViewById calls.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.item_client_talk_list, parent, false);
				clientTalkViewHolder = new ClientTalkViewHolder();

				clientTalkViewHolder.hClientDate = (TextView) convertView
						.findViewById(R.id.item_client_talk_date);
				clientTalkViewHolder.hClientFood = (TextView) convertView
						.findViewById(R.id.item_client_talk_food);
				clientTalkViewHolder.hFoodSum = (TextView) convertView
						.findViewById(R.id.item_client_talk_food_sum);
				clientTalkViewHolder.hServiceScore = (RatingBar) convertView
						.findViewById(R.id.item_client_talk_service_score);
				clientTalkViewHolder.hFoodScore = (RatingBar) convertView
						.findViewById(R.id.item_client_talk_food_score);
				clientTalkViewHolder.hCompanyName = (TextView) convertView
						.findViewById(R.id.item_client_talk_company_name);
				clientTalkViewHolder.hCommentDescribe = (TextView) convertView
						.findViewById(R.id.item_client_talk_comment_describe);
				convertView.setTag(clientTalkViewHolder);
			} else {
				clientTalkViewHolder = (ClientTalkViewHolder) convertView.getTag();
			}
			// Every field is set on each call because a recycled row still shows the previous
			// item's values.
			clientTalkViewHolder.hClientDate.setText(clientTalk.clientDate);
			clientTalkViewHolder.hClientFood.setText("選購項目："
					+ clientTalk.clientFood);
			clientTalkViewHolder.hFoodSum.setText("到會食品："
					+ clientTalk.foodSum);
			clientTalkViewHolder.hCompanyName.setText(clientTalk.companyName
					+ " 話語");
			// commentDescribe is parsed as HTML, so markup in it is rendered rather than shown as
			// text.
			clientTalkViewHolder.hCommentDescribe.setText(Html
					.fromHtml(clientTalk.commentDescribe));
			clientTalkViewHolder.hServiceScore.setRating(clientTalk.serviceScore);
			clientTalkViewHolder.hFoodScore.setRating(clientTalk.foodScore);

			return convertView;
		}
	}

	private class ClientTalkViewHolder {
		TextView hClientDate, hClientFood, hFoodSum, hCompanyName,
				hCommentDescribe;
		RatingBar hServiceScore, hFoodScore;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.public_head_btn_left) {
			finish();
			overridePendingTransition(R.anim.no_change,
					R.anim.right_to_right_activity);
		} else if (v.getId() == R.id.client_talk_btn_my_talk) {
			startActivity(new Intent(ClientTalkListActivity.this,
					MyTalkActivity.class));
			overridePendingTransition(R.anim.right_to_left_activity,
					R.anim.left_to_left_activity);
		}
	}

	@Override
	public void onBackPressed() {
		// Same exit as the header back button, including its closing animation.
		finish();
		overridePendingTransition(R.anim.no_change,
				R.anim.right_to_right_activity);
	}
}
