/*
 * Shows one order's details and lets the user upload a receipt picture for it. Each onResume
 * prepares a per-order JPEG file on external storage and starts a background fetch of the order; a
 * main-thread handler then fills the text views, the receipt image and the product list from the
 * shared order field. While the order's state differs from one fixed string, the right header
 * button pulses and opens a camera-or-gallery dialog. The picked picture is re-encoded into the
 * per-order file and sent as a multipart POST from a worker thread. On success a refresh broadcast
 * goes out and the order is fetched again.
 */
package com.evroren.android.gfood.hk.activity.order;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evroren.android.gfood.hk.R;
import com.evroren.android.gfood.hk.bean.Order;
import com.evroren.android.gfood.hk.bean.Product;
import com.evroren.android.gfood.hk.image.ImagePagerActivity;
import com.evroren.android.gfood.hk.net.ConnectWeb;
import com.evroren.android.gfood.hk.net.HttpsUrl;
import com.evroren.android.gfood.hk.ui.CustomArc;
import com.evroren.android.gfood.hk.ui.DialogBuilder;
import com.evroren.android.gfood.hk.util.BroadcastReceiverUtils;
import com.evroren.android.gfood.hk.util.FileUtils;
import com.evroren.android.gfood.hk.util.ManageApplication;
import com.evroren.android.gfood.hk.util.StaticUtils;
import com.evroren.android.gfood.hk.util.permission.PermissionUtils;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is also its own click listener, so onClick dispatches on the clicked view's id:
 * back, receipt image, or upload button.
 */
public class OrderDetailActivity extends ListActivity implements View.OnClickListener{
	/**
	 * Created lazily by the first setValue call and reused by later ones, so a refetch after an
	 * upload updates the same list.
	 */
	OrderDetailProductAdapter orderDetailProductAdapter;
	/**
	 * Written by the fetch thread and read on the main thread by setValue and onClick; it stays
	 * null until the first fetch returns.
	 */
	Order order;
	Button btnShowRight;
	/**
	 * Looked up in setValue rather than in onCreate, and given this activity as its click listener
	 * there.
	 */
	ImageView receipt;
	CustomArc receiptCustomArc;
	/**
	 * Used for the fetch, the local file name and the orderId form field of the upload.
	 */
	int orderId;
	
	/**
	 * The dialog position maps to an action: index 0 calls camera(), any other index calls
	 * photoAlbum().
	 */
	String[] phoneMethod = {"拍照","相冊"};
    /**
     * initFile first holds the directory here, then the full file path; sendPicToServer reads the
     * JPEG from this path and also sends it as the filename.
     */
    private String savePathString;

	/**
	 * The same per-order JPEG file; onActivityResult writes the chosen picture into it before
	 * uploading.
	 */
	private File protraitFile;
	
	/**
	 * Kept as a field so a click on the upload button can cancel the pulse started in setValue.
	 */
	AlphaAnimation alphaAnimation;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ManageApplication.getInstance().addActivity(this);
		setContentView(R.layout.layout_order_detail);
		// Read here, so a picture that comes back to a recreated screen before onResume goes to
		// this order too. Defaults to 0 when the intent carries no "orderId".
		orderId = this.getIntent().getIntExtra("orderId", 0);
	}
	/**
	 * Runs on every onResume, so each return to this screen makes sure the file exists and fetches
	 * the order again.
	 */
	private void initViews() {
		// These StaticUtils calls run before the fetch, whose result is drawn with
		// StaticUtils.imageLoader and options and sized by StaticUtils.sysWidth.
		StaticUtils.getScreen(this);
		StaticUtils.getImageLoader();
		StaticUtils.getDisplayImageOptions();
		findViewById(R.id.order_detail_head_btn_showLeft).setOnClickListener(this);
		btnShowRight = (Button) findViewById(R.id.order_detail_head_btn_showRight);
		initFile();
		getOrderDetailList(orderId);
	}
	
	/**
	 * Uses orderId, so it must run after onCreate reads it from the intent. The directory is created
	 * first, then an empty "<orderId>.jpg" that later holds the receipt image before upload.
	 */
	private void initFile() {
		// Builds the directory path under the external storage root; the full file name is
		// appended below.
		savePathString =  Environment.getExternalStorageDirectory().getAbsolutePath()+"/gfood/order/";
		protraitFile = new File(savePathString);
		if(!protraitFile.exists()){
			// mkdirs also creates any missing parent folders, such as gfood itself.
			protraitFile.mkdirs();
		}
		// For orderId 42 the path becomes <storage>/gfood/order/42.jpg; an intent with no id gives
		// 0.jpg.
		savePathString = savePathString +orderId+".jpg";
		protraitFile = new File(savePathString);
		if(!protraitFile.exists()){
			try {
				
				// An IOException is only printed, so setup goes on and the fetch still starts.
				protraitFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		initViews();
	}
	
	/**
	 * The network call runs on a new thread; the result lands in the order field and an empty
	 * message tells the handler to show it. If the call throws, no message is sent and the screen
	 * keeps its previous content.
	 */
	private void getOrderDetailList(final int orderId){
		new Thread(){
			public void run() {
				try {
					order = new ConnectWeb().getOrderDetail(orderId);
					orderDatailHandler.sendMessage(new Message());
				} catch (Exception e) {
					e.printStackTrace();
				}
			};
		}.start();
	}
	
	/**
	 * A Handler built with no Looper argument binds to the thread constructing it; as a field
	 * initialiser that is the main thread, so setValue runs where views may be touched.
	 */
	Handler orderDatailHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			setValue();
		};
	};
	
	/**
	 * Binds every field of the order to its view; when the fetch produced null, nothing on the
	 * screen changes.
	 */
	private void setValue() {
		if(order != null){
			((TextView)findViewById(R.id.order_detail_order_no)).setText("訂單編號："+order.orderNo);
			((TextView)findViewById(R.id.order_detail_order_name)).setText(order.orderReceiverName);
			((TextView)findViewById(R.id.order_detail_tel_phone)).setText(order.orderReceiverTelPhone);
			((TextView)findViewById(R.id.order_detail_mobile_phone)).setText(order.orderReceiverMobilePhone);
			((TextView)findViewById(R.id.order_detail_address)).setText(order.orderReceiverAddress);
			((TextView)findViewById(R.id.order_detail_dis_price)).setText(order.orderDiscount);
			((TextView)findViewById(R.id.order_detail_order_price)).setText(order.orderPrice);
			((TextView)findViewById(R.id.order_detail_transport_price)).setText(order.orderSendPrice);
			((TextView)findViewById(R.id.order_detail_point_price)).setText(order.orderIntegralPrice);
			((TextView)findViewById(R.id.order_detail_order_total_price)).setText(order.orderTotalPrice);
			((TextView)findViewById(R.id.order_detail_dinner)).setText(order.orderDinner+"份");
			((TextView)findViewById(R.id.order_detail_shipping_method)).setText(order.shippingMethod);
			((TextView)findViewById(R.id.order_detail_date)).setText(order.orderDeliveryDate);
			((TextView)findViewById(R.id.order_detail_metting)).setText(order.meetingName);
			((TextView)findViewById(R.id.order_detail_remark)).setText(order.dealFlag);
			
			receipt = (ImageView) findViewById(R.id.order_detail_receipt);
			receipt.setOnClickListener(this);
			
			receiptCustomArc = (CustomArc) findViewById(R.id.order_detail_receipt_progress);
			// Both branches give the same markup, so the state text is always shown in black
			// through Html.fromHtml.
			String htmlStr = "<font color='#000000'>"+order.orderState+"</font>";
			// Only the one fixed state string hides the upload button; any other state shows it
			// with a pulse and a click listener. onClick checks the same string again before
			// opening the dialog.
			if("已付款".equals(order.orderState)){
				btnShowRight.setVisibility(View.GONE);
				htmlStr = "<font color='#000000'>"+order.orderState+"</font>";
			}else{
				btnShowRight.setVisibility(View.VISIBLE);
				btnShowRight.setOnClickListener(this);
				
				// Alpha goes from 1.0 to 0.1 over 1500 ms, then back in reverse, repeating without
				// end.
				alphaAnimation = new AlphaAnimation(1.0F,0.1F);
				alphaAnimation.setDuration(1500); //動畫持續時間
				alphaAnimation.setRepeatCount(Animation.INFINITE); //重復次數
				alphaAnimation.setRepeatMode(Animation.REVERSE);//動畫循環
				alphaAnimation.start();
	            btnShowRight.setAnimation(alphaAnimation);
			}
			((TextView)findViewById(R.id.order_detail_order_state)).setText(Html.fromHtml(htmlStr));
			// An empty receipt URL hides both the image and its progress arc; any other value
			// starts loading it.
			if("".equals(order.annexUrl)){
				receipt.setVisibility(View.GONE);
				receiptCustomArc.setVisibility(View.GONE);
			}else{
				receipt.setVisibility(View.VISIBLE);
				// The arc is shown at 0 when loading starts, follows the byte progress, and is
				// hidden on failure or completion.
				StaticUtils.imageLoader.displayImage(order.annexUrl, receipt, StaticUtils.options, new SimpleImageLoadingListener(){
					@Override
					public void onLoadingStarted(String imageUri, View view) {
						receiptCustomArc.setProgress(0);
						receiptCustomArc.setVisibility(View.VISIBLE);
					}
					
					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						receiptCustomArc.setVisibility(View.GONE);
					}
					
					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						receiptCustomArc.setVisibility(View.GONE);
						// The drawable's own size gives the aspect ratio used to size the view.
						Drawable d = receipt.getDrawable();
						int w = d.getIntrinsicWidth();//宽
						int h= d.getIntrinsicHeight();//高 
						// Scales the height to fill the screen width while keeping the ratio: with
						// sysWidth 1080 and an image of 540 by 720, h = 1080 * 720 / 540 = 1440.
						// The multiply comes first so integer division does not drop the fraction
						// early.
						h = StaticUtils.sysWidth * h /w;
						RelativeLayout.LayoutParams param =
								new RelativeLayout.LayoutParams(StaticUtils.sysWidth, h);
						param.addRule(RelativeLayout.CENTER_HORIZONTAL);
						receipt.setLayoutParams(param);
					}
				}, new ImageLoadingProgressListener() {
						@Override
						public void onProgressUpdate(String imageUri, View view,
								int current, int total) {
							// Turns byte counts into a percent: 250 of 1000 bytes gives 25.
							receiptCustomArc.setProgress(Math.round(100.0f * current / total));
						}
					});
			}

			// The adapter is created once with the list from the first load; later loads hand it
			// their list and call notifyDataSetChanged on it.
			if(orderDetailProductAdapter == null){
				setListAdapter(orderDetailProductAdapter = new OrderDetailProductAdapter(OrderDetailActivity.this, order.orderDetailProductList));
			}else{
				orderDetailProductAdapter.productList = order.orderDetailProductList;
				orderDetailProductAdapter.notifyDataSetChanged();
			}
		}
	}
	
	/**
	 * Feeds one row per product of the order into the ListActivity's list, reusing row views
	 * through a view holder.
	 */
	private class OrderDetailProductAdapter extends BaseAdapter {
		ArrayList<Product> productList;
		/**
		 * Holds the product last bound by getView; it keeps the previous or default value when the
		 * list is null or empty.
		 */
		Product product = new Product();
		
		public OrderDetailProductAdapter(Context context, ArrayList<Product> productList) {
			this.productList = productList;
		}

		public int getCount() {
			// A null list shows no rows, so binding before the first fetch is harmless.
			return productList == null ? 0 : productList.size();
		}

		public Object getItem(int position) {
			return productList == null ? null : productList.get(position);
		}

		public long getItemId(int position) {
			// Row ids are the products' productId values; a null list gives 0.
			return productList == null ? 0 : productList.get(position).productId;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			OrderDetailProductViewHolder orderDetailProductViewHolder = null;
			// A new row is inflated and its views are looked up once, then cached in the view's
			// tag; recycled rows fetch the holder from that tag instead.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.item_order_detail_product_list, parent, false);
				orderDetailProductViewHolder = new OrderDetailProductViewHolder();
				
				orderDetailProductViewHolder.ivOrderDetailProductImg = (ImageView)
						convertView.findViewById(R.id.item_order_detail_product_img);
				orderDetailProductViewHolder.customArc = (CustomArc)
						convertView.findViewById(R.id.item_order_detail_product_progress);
				
				orderDetailProductViewHolder.tvOrderDetailProductNo = (TextView) 
						convertView.findViewById(R.id.item_order_detail_product_no);
				orderDetailProductViewHolder.tvOrderDetailProductName = (TextView) 
						convertView.findViewById(R.id.item_order_detail_product_name);
				orderDetailProductViewHolder.tvOrderDetailProductProperty = (TextView)
						convertView.findViewById(R.id.item_order_detail_product_property);
				orderDetailProductViewHolder.tvOrderDetailProductNum = (TextView)
						convertView.findViewById(R.id.item_order_detail_product_num);
				
				orderDetailProductViewHolder.tvOrderDetailProductPrice = (TextView)
						convertView.findViewById(R.id.item_order_detail_product_price);
				orderDetailProductViewHolder.tvOrderDetailProductUnitPrice = (TextView)
						convertView.findViewById(R.id.item_order_detail_product_unit_price);
				
				convertView.setTag(orderDetailProductViewHolder);
			} else {
				orderDetailProductViewHolder = (OrderDetailProductViewHolder) convertView.getTag();
			}
			// Reads the current row's product only when the list has items; otherwise the product
			// field keeps its old value.
			if(productList != null && productList.size() != 0)
			    product = productList.get(position);
			
			orderDetailProductViewHolder.tvOrderDetailProductNo.setText(product.productNo);
			orderDetailProductViewHolder.tvOrderDetailProductName.setText(product.productName);
			orderDetailProductViewHolder.tvOrderDetailProductProperty.setText(product.propertySelect);
			orderDetailProductViewHolder.tvOrderDetailProductNum.setText("數量："+product.productBuyNum);
			// Appending "" turns the value into a String, so it is shown as text whatever its
			// type.
			orderDetailProductViewHolder.tvOrderDetailProductPrice.setText(product.productPrice+"");
			orderDetailProductViewHolder.tvOrderDetailProductUnitPrice.setText(product.unitPrice+"");
			// A final copy, because the anonymous image listeners below can only capture final
			// locals.
			final OrderDetailProductViewHolder holder  = orderDetailProductViewHolder;
			StaticUtils.imageLoader.displayImage(product.productImage, orderDetailProductViewHolder.ivOrderDetailProductImg
					, StaticUtils.options, new SimpleImageLoadingListener(){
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
				public void onProgressUpdate(String imageUri, View view,
						int current, int total) {
					// Same percent conversion as for the receipt arc.
					holder.customArc.setProgress(Math.round(100.0f * current / total));
				}
			});

			// image of the product shown in this row
			final String productImage = product.productImage;
			// The listener is set again on every bind, so a recycled row opens the image of the
			// product it shows now.
			orderDetailProductViewHolder.ivOrderDetailProductImg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					ArrayList<String> imageDetailList = new ArrayList<String>();
					imageDetailList.add(productImage);
					Intent intent = new Intent();
					intent.setClass(OrderDetailActivity.this, ImagePagerActivity.class);
					intent.putExtra("image_position", 0);
					// The pager gets a one-item list and starts at position 0.
					intent.putStringArrayListExtra("big_smail_images", imageDetailList);
					startActivity(intent);
					overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
				}
			});
			return convertView;
		}
		
	}

	private class OrderDetailProductViewHolder {
		ImageView ivOrderDetailProductImg;
		CustomArc customArc;
		
		TextView tvOrderDetailProductNo;
		TextView tvOrderDetailProductName;
		TextView tvOrderDetailProductProperty;
		TextView tvOrderDetailProductNum;
	
		TextView tvOrderDetailProductPrice;
		TextView tvOrderDetailProductUnitPrice;
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.order_detail_head_btn_showLeft){
			finish();
			overridePendingTransition(R.anim.left_to_right_activity,R.anim.right_to_right_activity);
		}else if(v.getId() == R.id.order_detail_receipt){
			ArrayList<String> imageDetailList = new ArrayList<String>();
			// The receipt opens full size only while the order's dealFlag is empty.
			if("".equals(order.dealFlag)){
				imageDetailList.add(order.annexUrl);
				Intent intent = new Intent();
				intent.setClass(OrderDetailActivity.this, ImagePagerActivity.class);
				intent.putExtra("image_position", 0);
				intent.putStringArrayListExtra("big_smail_images", imageDetailList);
				startActivity(intent);
				overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
			}
		}else if(v.getId() == R.id.order_detail_head_btn_showRight){
			if(alphaAnimation != null) {
				alphaAnimation.cancel();
			}
			StaticUtils.virbate(this);
			// Repeats the paid-state check from setValue, so the dialog opens only for orders that
			// still show the button.
			if(!"已付款".equals(order.orderState)){
				// The dialog is 4/5 of the screen width and 3/5 of its height: for a 1080 by 1920
				// screen, 864 by 1152.
				new DialogBuilder(OrderDetailActivity.this, StaticUtils.sysWidth*4/5, StaticUtils.sysHeight *3/5)
				.setTitle("上存收據")
				.setItems(phoneMethod, new DialogBuilder.OnDialogItemClickListener() {
					@Override
					public void onDialogItemClick(Context context, DialogBuilder builder, Dialog dialog,
							int position) {
						if(position == 0){
							camera();
						}else{
							photoAlbum();
						}
					}
				}).create().show();
			}
		}
	}
	/**
	 * With write permission this opens a picker for any image type, and the result comes back
	 * under REQUEST_PHOTO; without it only a permission request is made, and the user must tap
	 * again afterwards.
	 */
	private void photoAlbum() {
		// alternative if !checkWriteExternalStorage
		if(PermissionUtils.checkWriteExternalStorage(this)) {
			Intent intent = new Intent();
	        intent.setType("image/*");
	        intent.setAction(Intent.ACTION_GET_CONTENT);
	        startActivityForResult(intent, REQUEST_PHOTO);
		} else {
			PermissionUtils.requestWriteExternalStorage(this);
		}
	}
	@Override
	public void onRequestPermissionsResult(int permsRequestCode, String[] permissions, int[] grantResults) {
		// an interrupted request delivers no results
		boolean granted = (grantResults.length == 0 || PackageManager.PERMISSION_GRANTED == grantResults[0]);
        // Code 300 is the one camera() uses for its camera permission request; on denial each case
        // opens a dialog that points the user to the settings.
        switch (permsRequestCode) {
            case PermissionUtils.REQUEST_WRITE_EXTERNAL_STORAGE:
                if(!granted) {
                	PermissionUtils.showOpenPermissionsDialog(OrderDetailActivity.this, "幫助", "請打開文件管理權限", "設置", "取消");
                }
                break;
            case 300:
            	if(!granted) {
            		PermissionUtils.showOpenPermissionsDialog(OrderDetailActivity.this, "幫助", "請打開照相機權限", "設置", "取消");
            	}
            	break;
        }
    }
	
	/**
	 * Both codes are matched in onActivityResult to tell a camera result from a gallery result.
	 */
	private static final int REQUEST_CAMERA = 1;
	private static final int REQUEST_PHOTO = 2;
	/**
	 * Needs write permission and mounted storage first. The capture intent carries no output URI,
	 * so the camera hands back only a small bitmap in the "data" extra.
	 */
	private void camera() {
		// alternative if !checkWriteExternalStorage
		if(PermissionUtils.checkWriteExternalStorage(this)) {
			String SDState = Environment.getExternalStorageState();
	        if(Environment.MEDIA_MOUNTED.equals(SDState)){
	            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
	            try {
	            	startActivityForResult(intent, REQUEST_CAMERA);
	            } catch (Exception e) {
	            	// When the capture activity cannot be started, the camera permission is
	            	// requested with code 300 if it is not yet held.
	            	if (!PermissionUtils.checkCamera(this)) {
	            		PermissionUtils.requestPermissions(this, Manifest.permission.CAMERA, 300);
	            	}
	            }
	        }else{
	        	Toast.makeText(OrderDetailActivity.this, "內存卡不存在", Toast.LENGTH_LONG).show();
	        }
		} else {
			PermissionUtils.requestWriteExternalStorage(this);
		}
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only results with RESULT_OK are handled; a cancelled pick or shot just reaches the final
		// super call.
		if (resultCode == RESULT_OK) {
			// protraitFile is still null when the result reaches a recreated activity before
			// onResume has run initFile.
			if(protraitFile == null) initFile();
		    if (requestCode == REQUEST_PHOTO) {
		    	Uri uri = data.getData();
		    	// The content URI is turned into a file path by FileUtils.getPath, and that path
		    	// is opened as a plain file.
		    	String path = FileUtils.getPath(this, uri);
		    	try {
					InputStream in = new FileInputStream(path);
					// The whole picture is decoded, then written back into the per-order file as
					// JPEG at quality 100.
					Bitmap bitmap = BitmapFactory.decodeStream(in);
					FileOutputStream out;
					try {
						out = new FileOutputStream(protraitFile);
						// A file that does not decode as an image gives no bitmap and no upload.
						if(bitmap != null) bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
						out.flush();
						out.close();
						in.close();
						if(bitmap != null){
							toUploadImage();
						}
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				} catch (FileNotFoundException e) {
					// Failing to open the picked file shows the upload-failed toast.
					Toast.makeText(OrderDetailActivity.this, "圖片上存失敗", Toast.LENGTH_SHORT).show();
				}
		    } else if (requestCode == REQUEST_CAMERA) {
                try {
                    super.onActivityResult(requestCode, resultCode, data);
                    // The thumbnail bitmap that the capture activity put into the "data" extra.
                    Bitmap bitmap = (Bitmap) data.getExtras().get("data");
					FileOutputStream out;
					try {
						out = new FileOutputStream(
								protraitFile);
						bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
						out.flush();
						out.close();
						if(bitmap != null){
							toUploadImage();
						}
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	
	/**
	 * Kept as a field so onDestroy can dismiss it if the activity ends while an upload runs.
	 */
	private ProgressDialog progressDialog;
	@SuppressLint("HandlerLeak")
	private void toUploadImage() {
		// Created from onActivityResult on the main thread, so the toasts and the refetch run
		// there; what 1 means success, 0 means failure.
		Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1: 
					Toast.makeText(OrderDetailActivity.this, "圖片上存成功", Toast.LENGTH_SHORT).show();
					// After success the order is fetched again, so setValue shows the new receipt
					// URL.
					sendBroadcast(new Intent(BroadcastReceiverUtils.REFRESH_BROADCAST));
					getOrderDetailList(orderId);
					break;
				case 0:
					Toast.makeText(OrderDetailActivity.this, "圖片上存失敗", Toast.LENGTH_SHORT).show();
				}
			}
		};	
		// Not cancelable, so the user cannot act on the screen until the worker thread dismisses
		// it.
		progressDialog = ProgressDialog.show(this, "", getResources().getString(R.string.loading), false);
		progressDialog.setCancelable(false);
		new Thread() {
			public void run() {
				// Starts as failure, so an exception or any return value other than 1 reports a
				// failed upload.
				Message m = new Message();
				m.what = 0;
				try {
					// The worker thread prepares a Looper before the upload; the result message
					// still goes to the main-thread handler. The Looper is quit before its loop, so
					// the thread ends.
					Looper.prepare();
					int i = sendPicToServer();
					if (i == 1)
						m.what = 1;
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					progressDialog.dismiss();
				}
				handler.sendMessage(m);
				Looper.myLooper().quitSafely();
				Looper.loop();
			};
		}.start();
	}

	/**
	 * Sends the orderId as a text part and the JPEG as a file part in one multipart body. It
	 * returns 1 only when the response is JSON with a non-empty "path"; any exception returns 0.
	 */
	private int sendPicToServer() {
		String sURL = HttpsUrl.url19; 
		HttpURLConnection conn;
		String BOUNDARY = "---------------------------265001916915724";// boundary就是request头和上传文件内容的分隔符
		String LINEND = "\r\n";
		String MULTIPART_FROM_DATA = "multipart/form-data";
		String CONTENT_TYPE = "Content-Type: image/jpeg" + LINEND; // 内容类型
		String PREFIX = "--";
		try {
			URL url = new URL(sURL);
			conn = (HttpURLConnection) url.openConnection();
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST"); 
			conn.setRequestProperty("connection", "Keep-Alive");
			conn.setRequestProperty("Content-Type", "text/plain");
			// setRequestProperty replaces an earlier value for the same key, so the multipart type
			// with its boundary is the one sent.
			conn.setRequestProperty("Content-Type", MULTIPART_FROM_DATA+ "; boundary=" + BOUNDARY);
			
			DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
			FileInputStream fin = new FileInputStream(savePathString);
			String mediaString="";
			// Each part opens with "--" plus the boundary and CRLF, then its headers, a blank line
			// and its content.
			mediaString += PREFIX + BOUNDARY + LINEND; // 第一行
			mediaString += "Content-Disposition: form-data; name=\"orderId\"" + LINEND;
			mediaString += LINEND; 
			mediaString += orderId + LINEND; // 内容
			
			mediaString += PREFIX + BOUNDARY + LINEND; // 分隔符
			mediaString += "Content-Disposition: form-data; image=\"uploadFile\"; filename=\""+ savePathString + "\"" + LINEND; // 头
			mediaString += CONTENT_TYPE + LINEND; //内容类型
			
			System.out.println("url 参数："+mediaString);
			dos.write(mediaString.getBytes());
			// Copies the file in chunks of the bytes available, capped at 524288: a 700000-byte
			// file goes as 524288 and then 175712 bytes, and the loop ends when a read of size 0
			// returns 0.
			int bytesAvailable = fin.available();
			int maxBufferSize = 524288;
			int bufferSize = Math.min(bytesAvailable, maxBufferSize);
			byte[] buffer = new byte[bufferSize];
			int bytesRead = fin.read(buffer, 0, bufferSize);
			while (bytesRead > 0) {
				dos.write(buffer, 0, bufferSize);
				bytesAvailable = fin.available();
				bufferSize = Math.min(bytesAvailable, maxBufferSize);
				bytesRead = fin.read(buffer, 0, bufferSize);
			}
			// After the file bytes come two CRLFs and then the closing marker, which is the
			// boundary wrapped in "--" on both sides.
			dos.writeBytes(LINEND + LINEND);
			
			dos.writeBytes(PREFIX + BOUNDARY + PREFIX);
			// Reading the response completes the request; each line is joined back with CRLF
			// before JSON parsing.
			BufferedReader input = new BufferedReader(new InputStreamReader(conn.getInputStream()));
			StringBuilder response = new StringBuilder();
			String oneLine = "";
			while ((oneLine = input.readLine()) != null) {
				response.append(oneLine + LINEND);
			}
			try {
				JSONObject jsonRoot = new JSONObject(response.toString());
				// A response without "path" throws JSONException and yields 0.
				String sAnnexUrlImg = jsonRoot.getString ("path");
				if("".equals(sAnnexUrlImg)){
					annexUrl= "";
				}else{
					// The path is put under HttpsUrl.url, inserting "/admin/../" unless it is
					// already there: "upload/a.jpg" becomes HttpsUrl.url +
					// "/admin/../upload/a.jpg".
					if(sAnnexUrlImg.contains("/admin/../")){
						annexUrl=HttpsUrl.url+sAnnexUrlImg;
					}else{
						annexUrl=HttpsUrl.url+"/admin/../"+sAnnexUrlImg;
					}
				}
				if("".equals(annexUrl)){
					return 0;
				}
			} catch (JSONException e) {
				e.printStackTrace();
				return 0;
			}
			if(dos != null) {
				dos.flush();
				dos.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		} 
		return 1;
	}
	
	/**
	 * Set by sendPicToServer on the worker thread; whether it is empty decides the upload's
	 * result.
	 */
	String annexUrl= "";
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismisses a dialog that is still showing, so it does not outlive the activity.
		if(progressDialog!=null){
			progressDialog.dismiss();
		}
	}
	
	@Override
	public void onBackPressed() {
		// Finishes with the same slide transition as the left header button.
		finish();
		overridePendingTransition(R.anim.left_to_right_activity,R.anim.right_to_right_activity);
	}
}
