/*
 * Shows one news item chosen by the "newsId" intent extra. After the header and views are set up,
 * a worker thread fetches the item through ConnectWeb behind a progress dialog and then posts an
 * empty message to handlerDetail. On the UI thread, handlerDetail fills in the title and passes
 * the image URL to showNewsImage. The image loads through the image loader shared in StaticUtils,
 * with a CustomArc showing the download percentage, and is then resized to the screen width.
 * Tapping the image opens ImagePagerActivity with that single URL.
 */
package com.evroren.android.gfood.hk.activity.news;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evroren.android.gfood.hk.R;
import com.evroren.android.gfood.hk.bean.News;
import com.evroren.android.gfood.hk.image.ImagePagerActivity;
import com.evroren.android.gfood.hk.net.ConnectWeb;
import com.evroren.android.gfood.hk.ui.CustomArc;
import com.evroren.android.gfood.hk.util.ManageApplication;
import com.evroren.android.gfood.hk.util.StaticUtils;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;

/**
 * 消息詳情Activity
 */
public class NewsDetailActivity extends Activity implements View.OnClickListener {

	TextView newsDetailTitle;// 消息詳情標題
	ImageView newsDetailImage;// 消息詳情圖片
	CustomArc newsDetailProgress;// 消息詳情照片下載進度條
	TextView newsDetailContext;// 消息詳情內容

	News news; // 消息Bean
	private ProgressDialog progressDialog;// 加載progressDialog

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 將Activity存放到manageActivity中
		ManageApplication.getInstance().addActivity(this);
		setContentView(R.layout.layout_news_detail);
		initViews();
	}

	/**
	 * 初始化view
	 */
	private void initViews() {
		StaticUtils.getScreen(this);
		// The image loader and display options are static state shared in StaticUtils; each is
		// built here only while still null, so one already created elsewhere is reused.
		if (StaticUtils.imageLoader == null) {
			StaticUtils.imageLoader = StaticUtils.getImageLoader();
		}
		if (StaticUtils.options == null) {
			StaticUtils.options = StaticUtils.getDisplayImageOptions();
		}

		// 隱藏右側按鈕
		findViewById(R.id.public_head_btn_right).setVisibility(View.GONE);
		// 返回按鈕監聽
		findViewById(R.id.public_head_btn_left).setOnClickListener(this);
		// 詳情頁標題
		((TextView) findViewById(R.id.public_head_tv)).setText("詳情");
		newsDetailTitle = (TextView) findViewById(R.id.news_detail_title);
		newsDetailImage = (ImageView) findViewById(R.id.news_detail_image);
		newsDetailProgress = (CustomArc) findViewById(R.id.news_detail_progress);
		newsDetailContext = (TextView) findViewById(R.id.news_detail_content);

		newsDetailImage.setOnClickListener(this);

		// A missing extra gives id 0, which is passed to the fetch unchanged.
		getNewsDetail(getIntent().getIntExtra("newsId", 0));
	}

	/**
	 * 獲取消息詳情頁數據
	 */
	private void getNewsDetail(final int newsId) {

		// The dialog is dismissed in the worker's finally block, so it closes whether the fetch
		// succeeds or throws; being cancelable, the user can also close it early with back.
		progressDialog = ProgressDialog.show(this, "", getResources()
				.getString(R.string.loading), false);
		progressDialog.setCancelable(true);

		new Thread() {

			@Override
			public void run() {
				try {
					// news is written on this worker thread and read afterwards on the UI thread
					// by handlerDetail and onClick.
					news = new ConnectWeb().getNewsDetail(newsId);

					// The empty message only wakes handlerDetail on the UI thread, where views may
					// be touched; if the fetch throws, no message is sent and the views stay
					// empty.
					handlerDetail.sendMessage(new Message());
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					progressDialog.dismiss();
				}

			}
		}.start();

	}

	/**
	 * Built as a field initializer, so it is bound to the looper of the thread creating the
	 * activity; it does nothing when the fetch left news null.
	 */
	Handler handlerDetail = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (news != null) {
				// 詳情標題
				newsDetailTitle.setText(news.newsTitle);
				showNewsImage(news.newsImage);
			}
		}
	};

	/**
	 * 加載詳情頁圖片顯示下載進度條
	 * 
	 * @param newsImage
	 */
	private void showNewsImage(final String newsImage) {
		// Only an empty URL hides the image and its progress arc; any other value, null included,
		// goes to the image loader.
		if ("".equals(newsImage)) {
			newsDetailImage.setVisibility(View.GONE);
			newsDetailProgress.setVisibility(View.GONE);
		} else {
			newsDetailImage.setVisibility(View.VISIBLE);
			newsDetailProgress.setVisibility(View.VISIBLE);
			StaticUtils.imageLoader.displayImage(newsImage, newsDetailImage,
					StaticUtils.options, new SimpleImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) {
							newsDetailProgress.setProgress(0);
							newsDetailProgress.setVisibility(View.VISIBLE);
						}

						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {
							newsDetailProgress.setVisibility(View.GONE);
						}

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							newsDetailProgress.setVisibility(View.GONE);

							// 獲取imageview寬度
							Drawable d = newsDetailImage.getDrawable();
							// The size comes from the loaded drawable, not the view, and the
							// height is scaled so the width fills the screen while the aspect
							// ratio is kept, multiplying before dividing to keep integer
							// precision: sysWidth 1080 with a 600x400 image gives 1080*400/600 =
							// 720.
							int width = d.getIntrinsicWidth();
							// 獲取imageview的高度
							int height = d.getIntrinsicHeight();
							// 按照比例縮放圖片
							height = StaticUtils.sysWidth * height / width;

							RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
									StaticUtils.sysWidth, height);

							param.addRule(RelativeLayout.CENTER_HORIZONTAL);
							newsDetailImage.setLayoutParams(param);

						}
					}, new ImageLoadingProgressListener() {
						@Override
						public void onProgressUpdate(String imageUri,
								View view, int current, int total) {
							// Float math avoids integer division when turning bytes into a 0 to
							// 100 percent: 512 of 2048 gives round(25.0) = 25.
							newsDetailProgress.setProgress(Math
									.round(100.0f * current / total));
						}
					});
		}

	}

	/** 消息詳情頁點擊事件 **/
	@Override
	public void onClick(View v) {
		// 返回按鈕
		if (v.getId() == R.id.public_head_btn_left) {
			finish();
			// Called after finish so this screen leaves with the shrink animation.
			this.overridePendingTransition(R.anim.no_change,
					R.anim.scale_small);
		} else if (v.getId() == R.id.news_detail_image) {

			// 準備圖片資源
			ArrayList<String> imageDetailList = new ArrayList<String>();

			// 判斷news是否為空
			if (news != null) {
				// 加入圖片地址
				imageDetailList.add(news.newsImage);
				// 跳至大圖瀏覽
				Intent intent = new Intent();
				// The pager gets a one-element list and start index 0, and nothing opens until the
				// fetch has set news.
				intent.setClass(this, ImagePagerActivity.class);
				intent.putExtra("image_position", 0);
				intent.putStringArrayListExtra("big_smail_images",imageDetailList);
				startActivity(intent);
				this.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
			}

		}
	}

	/**
	 * 重写手机实体键盘返回键点击事件
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
		// Uses the same shrink animation as the header back button.
		this.overridePendingTransition(R.anim.no_change, R.anim.scale_small);
	}

}
