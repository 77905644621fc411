/*
 * Shows one notification's title, body, optional image and optional web link, filled either from
 * intent extras or from a network fetch. initViews picks the source from the myNotifyId extra. A
 * value other than 0 means the list screen passed the fields in as extras. A value of 0, which is
 * also the default when the extra is absent, means a worker thread fetches the top notification
 * into myNotify and signals handler, which fills the views on the main thread. Both paths end in
 * showMyNotifyImageAndWeb, which records the image and link URLs that onClick later uses.
 */
package com.evroren.android.gfood.hk.activity.notify;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evroren.android.gfood.hk.R;
import com.evroren.android.gfood.hk.bean.MyNotify;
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
 * App推送消息详细界面
 */
public class NotifyDetailActivity extends Activity implements View.OnClickListener {

	ImageView myNotifyDetailImage;
	CustomArc myNotifyDetailProgress;
	TextView myNotifyDetailTitle;
	TextView myNotifyDetailContext;
	Button btnWebDetails;
	/**
	 * Created only on the network path, and dismissed by the fetch thread whether or not the fetch
	 * succeeds.
	 */
	private ProgressDialog myDialog;

	/**
	 * Set only on the network path by the worker thread, and read by handler after the message is
	 * sent.
	 */
	MyNotify myNotify;
	/**
	 * 0 marks a screen opened for a push; onClick and onBackPressed check it to decide whether to
	 * start the list on the way out.
	 */
	int myNotifyDetailId;

	/**
	 * Kept so a tap on the image can open it in ImagePagerActivity; it stays an empty string until
	 * showMyNotifyImageAndWeb runs.
	 */
	String myNotifyDetailImageUrl = "";
	String webDetailsUrl = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ManageApplication.getInstance().addActivity(this);

		setContentView(R.layout.layout_my_notify_detail);
		initViews();
	}

	/**
	 * 页面布局
	 */
	private void initViews() {

		// 获取屏幕宽度,初始化ImageLoader参数
		StaticUtils.getScreen(this);
		// The shared loader and display options are created once and reused;
		// showMyNotifyImageAndWeb calls displayImage on them, so they must exist before either
		// load path runs.
		if (StaticUtils.imageLoader == null) {
			StaticUtils.imageLoader = StaticUtils.getImageLoader();
		}
		if (StaticUtils.options == null) {
			StaticUtils.options = StaticUtils.getDisplayImageOptions();
		}

		// 标题
		findViewById(R.id.public_head_btn_right).setVisibility(View.GONE);
		findViewById(R.id.public_head_btn_left).setOnClickListener(this);
		((TextView) findViewById(R.id.public_head_tv)).setText("通知");

		myNotifyDetailImage = (ImageView) findViewById(R.id.my_notify_detail_image);
		myNotifyDetailProgress = (CustomArc) findViewById(R.id.my_notify_detail_progress);
		myNotifyDetailTitle = (TextView) findViewById(R.id.my_notify_detail_title);
		myNotifyDetailContext = (TextView) findViewById(R.id.my_notify_detail_content);
		btnWebDetails = (Button) findViewById(R.id.my_notify_detail_btn_web_details);

		myNotifyDetailImage.setOnClickListener(this);
		btnWebDetails.setOnClickListener(this);

		myNotifyDetailId = getIntent().getIntExtra("myNotifyId", 0);
		if (myNotifyDetailId == 0) {
			getTopNotificationMsg();
		} else {
			getNotificationDetail();
		}
	}

	/**
	 * 离线消息
	 */
	private void getNotificationDetail() {
		// These keys match the extras NotifyListActivity.onListItemClick puts for title, content,
		// image and url.
		myNotifyDetailTitle.setText(getIntent().getStringExtra(
				"myNotifyTitle"));
		myNotifyDetailContext.setText(getIntent().getStringExtra(
				"myNotifyContent"));

		showMyNotifyImageAndWeb(getIntent().getStringExtra("myNotifyImage"),
				getIntent().getStringExtra("webDetailsUrl"));
	}

	/**
	 * 在线消息
	 */
	private void getTopNotificationMsg() {
		// Cancelable, so the user can dismiss it while the fetch keeps running in the background.
		myDialog = ProgressDialog.show(this, "", getResources().getString(R.string.loading), false);
		myDialog.setCancelable(true);
		new Thread() {
			@Override
			public void run() {
				try {
					// If the fetch throws, no message is sent, so handler never runs and the views
					// keep their layout defaults; the finally block still dismisses the dialog.
					myNotify = new ConnectWeb().getTopNotificationMsg(NotifyDetailActivity.this);
					handler.sendMessage(new Message());
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					myDialog.dismiss();
				}
			}
		}.start();
	}

	/**
	 * 图片和网址处理
	 * @param myNotifyImage    图片地址
	 * @param myNotifyUrl		网址地址
	 */
	private void showMyNotifyImageAndWeb(String myNotifyImage, String myNotifyUrl) {

		myNotifyDetailImageUrl = myNotifyImage;

		if (!"".equals(myNotifyUrl) && myNotifyUrl != null) {
			webDetailsUrl = myNotifyUrl;
			if (!webDetailsUrl.startsWith("http://") && !webDetailsUrl.startsWith("https://")) {
				webDetailsUrl = "http://" + webDetailsUrl;
			}
			btnWebDetails.setVisibility(View.VISIBLE);
		} else {
			btnWebDetails.setVisibility(View.GONE);
		}

		// 下载详细信息图片
		if ("".equals(myNotifyImage)) {
			myNotifyDetailImage.setVisibility(View.GONE);
			myNotifyDetailProgress.setVisibility(View.GONE);
		} else {
			myNotifyDetailImage.setVisibility(View.VISIBLE);
			myNotifyDetailProgress.setVisibility(View.VISIBLE);
			StaticUtils.imageLoader.displayImage(myNotifyImage,
					myNotifyDetailImage, StaticUtils.options,
					new SimpleImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) {
							myNotifyDetailProgress.setProgress(0);
							myNotifyDetailProgress.setVisibility(View.VISIBLE);
						}

						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {
							myNotifyDetailProgress.setVisibility(View.GONE);
						}

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							myNotifyDetailProgress.setVisibility(View.GONE);

							Drawable d = myNotifyDetailImage.getDrawable();
							int w = d.getIntrinsicWidth();
							int h = d.getIntrinsicHeight();
							// Scales the height so the image fills the screen width and keeps its
							// aspect ratio. For example, a 600x400 drawable on a 1080-pixel-wide
							// screen gives h = 1080 * 400 / 600 = 720.
							h = (StaticUtils.sysWidth * h) / w;
							RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(StaticUtils.sysWidth, h);
							param.addRule(RelativeLayout.CENTER_HORIZONTAL);
							myNotifyDetailImage.setLayoutParams(param);
						}

					}, new ImageLoadingProgressListener() {
						@Override
						public void onProgressUpdate(String imageUri,
								View view, int current, int total) {
							// Turns the bytes loaded so far into a percentage for the arc; for
							// example, 512 of 2048 gives 25.
							myNotifyDetailProgress.setProgress(Math.round(100.0f
									* current / total));
						}
					});
		}
	}

	/**
	 *在线消息
	 */
	Handler handler = new Handler() {
		// The Handler is created along with the activity, so this runs on the main thread and may
		// touch views; it reads the myNotify that the fetch thread wrote before calling
		// sendMessage.
		public void handleMessage(Message msg) {
			myNotifyDetailTitle.setText(myNotify.myNotifyTitle);
			myNotifyDetailContext.setText(myNotify.myNotifyContent);

			showMyNotifyImageAndWeb(myNotify.myNotifyImage,
					myNotify.url);
		};
	};

	/**
	 * 按钮事件
	 */
	@Override
	public void onClick(View v) {

		if (v.getId() == R.id.public_head_btn_left) {
			// A screen opened from a push has no list below it in the back stack, so the list is
			// started here before finishing.
			if (myNotifyDetailId == 0) {
				Intent intent = new Intent();
				intent.setClass(this, NotifyListActivity.class);
				intent.putExtra("isPush", true);
				startActivity(intent);
				finish();
			} else {
				// Opened from the list, so finishing returns to it with a shrink animation.
				finish();
				overridePendingTransition(R.anim.no_change, R.anim.scale_small);
			}
		} else if (v.getId() == R.id.my_notify_detail_btn_web_details) {
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			// showMyNotifyImageAndWeb has already given webDetailsUrl a scheme, so ACTION_VIEW can
			// hand it to a browser.
			Uri content_url = Uri.parse(webDetailsUrl);
			intent.setData(content_url);
			startActivity(intent);
		} else if (v.getId() == R.id.my_notify_detail_image) {
			// ImagePagerActivity takes a list of images and a start index, so the single image is
			// wrapped in a one-item list and opened at position 0.
			ArrayList<String> imageDetailList = new ArrayList<String>();
			imageDetailList.add(myNotifyDetailImageUrl);

			Intent intent = new Intent();
			intent.setClass(this, ImagePagerActivity.class);
			intent.putExtra("image_position", 0);
			intent.putStringArrayListExtra("big_smail_images", imageDetailList);
			startActivity(intent);
			overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
		}
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Follows the same rule as the header back button: a screen opened for a push hands over
		// to the list with isPush set, so the list's own back leads to MainActivity.
		if (myNotifyDetailId == 0) {
			Intent intent = new Intent();
			intent.setClass(this, NotifyListActivity.class);
			intent.putExtra("isPush", true);
			startActivity(intent);
		}
		finish();
		overridePendingTransition(R.anim.no_change, R.anim.scale_small);
	}
}
