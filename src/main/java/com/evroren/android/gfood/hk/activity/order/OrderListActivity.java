/*
 * Shows the signed-in user's orders in a pull-to-refresh list and lets the user attach a receipt
 * photo to an unpaid order. Order lists come from ConnectWeb on a background thread or AsyncTask
 * and are stored in the shared orderList field. A first load builds a new OrderAdapter through
 * listHandler, while a pull or a broadcast refresh hands the data to the existing adapter. Tapping
 * an order's image records its id in orderId, then opens the camera or the photo picker. The
 * result is re-encoded as JPEG into the file built by initFile and posted as multipart form data
 * by sendPicToServer, and a successful upload reloads the list.
 */
package com.evroren.android.gfood.hk.activity.order;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evroren.android.gfood.hk.R;
import com.evroren.android.gfood.hk.activity.main.MainActivity;
import com.evroren.android.gfood.hk.bean.Order;
import com.evroren.android.gfood.hk.net.ConnectWeb;
import com.evroren.android.gfood.hk.net.HttpsUrl;
import com.evroren.android.gfood.hk.ui.CustomArc;
import com.evroren.android.gfood.hk.ui.DialogBuilder;
import com.evroren.android.gfood.hk.ui.RefreshListView;
import com.evroren.android.gfood.hk.util.BroadcastReceiverUtils;
import com.evroren.android.gfood.hk.util.FileUtils;
import com.evroren.android.gfood.hk.util.LoginCodeUtil;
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

public class OrderListActivity extends ListActivity implements View.OnClickListener {

    // variables
    // ProgressDialog
    private ProgressDialog progressDialog;
    // BaseAdapter
    OrderAdapter orderAdapter;
    // SavePath
    private String savePathString;
    /**
     * The local JPEG that both the camera and the album results overwrite; sendPicToServer reads
     * the same file back through savePathString.
     */
    private File protraitFile;
    // 上传附件： 拍照/相册
    String[] phoneMethod = new String[] { "拍照", "相冊" };
    /**
     * Set by sendPicToServer to the server URL of the uploaded image, or to an empty string when
     * the reply carries no path.
     */
    String annexUrl = "";
    /**
     * Request codes passed to startActivityForResult so that onActivityResult can tell a camera
     * result from an album result.
     */
    private static final int REQUEST_CAMERA = 1;
    private static final int REQUEST_PHOTO = 2;
    // 点击的哪一个
    int orderId = 0;

    /**
     * Written by worker threads and AsyncTasks and read on the UI thread; onListItemClick and the
     * adapter's image click handler index into it.
     */
    ArrayList<Order> orderList;

    private RefreshListView refreshListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ManageApplication.getInstance().addActivity(this);

        // initView calls initFile before orderId is restored below, so at this point the image
        // path is always built with orderId 0, giving ".../gfood/order/0.jpg".
        setContentView(R.layout.layout_order_list);
        // 初始化
        initView();
        // The tapped order outlives a recreation while the camera or album is open.
        if (savedInstanceState != null) orderId = savedInstanceState.getInt("orderId");
        // 注册广播
        registerReceiver(refreshBroadcast, new IntentFilter(BroadcastReceiverUtils.REFRESH_BROADCAST));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keyed "orderId" to match the lookup in onCreate.
        outState.putInt("orderId", orderId);
    }

    /**
     * 初始化
     */
    private void initView() {
        // These run before any row is bound; getView and the receipt dialog later read
        // StaticUtils.imageLoader, options, sysWidth and sysHeight.
        StaticUtils.getScreen(this);
        StaticUtils.getImageLoader();
        StaticUtils.getDisplayImageOptions();

        // The right header button is hidden, and the left one returns through onClick.
        findViewById(R.id.public_head_btn_right).setVisibility(View.GONE);

        findViewById(R.id.public_head_btn_left).setOnClickListener(this);
        ((TextView)findViewById(R.id.public_head_tv)).setText("訂單");

        // 文件保存路径
        initFile();
        // 所有订单列表
        getOrderList();

        // android.R.id.list is the id ListActivity binds to, so this RefreshListView is the list
        // that setListAdapter fills.
        refreshListView = (RefreshListView)findViewById(android.R.id.list);


        // OnRefreshListener()
        refreshListView.setonRefreshListener(new RefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The fetch runs in doInBackground, while the adapter update and onRefreshComplete
                // run in onPostExecute on the UI thread.
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... params) {
                        try {
                            // If the fetch throws, orderList keeps its previous value, so
                            // onPostExecute shows the old list again.
                            orderList = new ConnectWeb().getAllOrderList(LoginCodeUtil.getUser_id(OrderListActivity.this));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return null;
                    }
                    @Override
                    protected void onPostExecute(Void result) {
                        // setOrderList gives the adapter a new list with the items. A pull before the
                        // first load has come in creates the adapter here.
                        if (orderAdapter == null) {
                            setListAdapter(orderAdapter = new OrderAdapter(OrderListActivity.this, null));
                        }
                        orderAdapter.setOrderList(orderList);
                        orderAdapter.notifyDataSetChanged();

                        // Runs whether or not the fetch succeeded, so the pull header always
                        // closes and the success toast always shows.
                        refreshListView.onRefreshComplete();

                        Toast.makeText(OrderListActivity.this, getResources().getString(R.string.refresh_success), Toast.LENGTH_SHORT).show();
                    }
                }.execute();
            }
        });
    }

    /**
     * file
     */
    private void initFile() {
        // Builds the directory path on external storage and creates any missing folders before the
        // file inside it is created.
        savePathString = Environment.getExternalStorageDirectory().getAbsolutePath() + "/gfood/order/";
        protraitFile = new File(savePathString);
        if (!protraitFile.exists()) {
            protraitFile.mkdirs();
        }
        // The file name is the current orderId plus ".jpg", so orderId 42 gives
        // ".../gfood/order/42.jpg".
        savePathString += orderId + ".jpg";
        protraitFile = new File(savePathString);
        if (!protraitFile.exists()) {
            try {
                // An empty file is created only when none exists; an existing image is left in
                // place until a new result overwrites it.
                protraitFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 所有订单列表
     */
    private void getOrderList() {
        //progressDialog ： 使用ProgressDialog显示出一个等待加载的进度条
        progressDialog = ProgressDialog.show(this, "", getResources().getString(R.string.loading), false);
        //如果这个方法返回值为false,对话框将不可过消，
        //如果返回值为true,手机的返回键可以取消该对话框
        progressDialog.setCancelable(true);

        // A plain thread is used, so the adapter is set through listHandler rather than from this
        // thread.
        new Thread() {
            public void run() {
                try {
                    orderList = new ConnectWeb().getAllOrderList(LoginCodeUtil.getUser_id(OrderListActivity.this));
                    // A message is sent only after a successful fetch; if getAllOrderList throws,
                    // no adapter is set and the list stays empty.
                    listHandler.sendMessage(new Message());
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // The dialog is dismissed on both success and failure, because it was shown
                    // before the thread started.
                    progressDialog.dismiss();
                }
            }
        }.start();
    }

    /**
     * Handler
     */
    Handler listHandler = new Handler() {
        // listHandler is created as an activity field with the no-argument constructor, so it is
        // bound to the main looper and this method runs on the UI thread; the message contents are
        // ignored.
        @Override
        public void handleMessage(Message msg) {
            // A new adapter is created on the UI thread each time the list loads, and the field is
            // assigned here. Until the first load or a refresh finishes, orderAdapter is null.
            setListAdapter(orderAdapter = new OrderAdapter(OrderListActivity.this, orderList));
        }
    };

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        Intent intent = new Intent();
        intent.setClass(this, OrderDetailActivity.class);
        // Subtracting one maps the clicked row to its orderList index, so row 1 opens
        // orderList.get(0); the order's id travels to OrderDetailActivity as the "orderId" extra.
        intent.putExtra("orderId", orderList.get(position-1).orderId);
        startActivity(intent);
        // The new screen slides in from the right to match the right_to_right exit animation used
        // when leaving this list.
        overridePendingTransition(R.anim.right_to_left_activity, R.anim.left_to_left_activity);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.public_head_btn_left) {
            this.finish();
            // A missing "from" extra also counts as not "left", so MainActivity is started unless
            // the caller passed exactly "left".
            if (!"left".equals(getIntent().getStringExtra("from"))) {
                Intent intent = new Intent(this, MainActivity.class);
                startActivity(intent);
            }
            overridePendingTransition(R.anim.no_change, R.anim.right_to_right_activity);
        }
    }


    /**
     * 相冊
     */
    private void photoAlbum() {
        // 檢查讀寫權限
        if (PermissionUtils.checkWriteExternalStorage(this)) {
            Intent intent = new Intent();
            // 显示图片
            intent.setType("image/*");
            // Action
            intent.setAction(Intent.ACTION_GET_CONTENT);
            // The chosen image comes back through onActivityResult under REQUEST_PHOTO.
            startActivityForResult(intent, REQUEST_PHOTO);
        } else {
            // 請求寫的權限
            PermissionUtils.requestWriteExternalStorage(this);
        }
    }

    /**
     * 權限請求回調
     */
    @Override
    public void onRequestPermissionsResult(int permsRequestCode,
                                            String[] permissions,
                                            int[] grantResults) {
        // A grant here does not reopen the camera or the album; the user has to pick from the
        // receipt dialog again.
        switch (permsRequestCode) {
            // 300 must match the camera request code used in camera(). A denial only shows a
            // dialog pointing to the settings; an interrupted request delivers no results and
            // shows nothing.
            case PermissionUtils.REQUEST_WRITE_EXTERNAL_STORAGE:
                // 從手機相冊獲取照片
                // 檢查讀寫權限
                boolean storageAccepted = grantResults.length == 0 || grantResults[0] == PackageManager.PERMISSION_GRANTED;
                if (!storageAccepted) {
                    PermissionUtils.showOpenPermissionsDialog(this, "幫助", "請打開文件管理權限", "設置", "取消");
                }
                break;
            case 300:
                // 調用攝像頭(拍照获取照片)
                boolean isCamera = grantResults.length == 0 || grantResults[0] == PackageManager.PERMISSION_GRANTED;
                if (!isCamera) {
                    PermissionUtils.showOpenPermissionsDialog(this, "幫助", "請打開照相機權限", "設置", "取消");
                }
                break;
        }
    }

    /**
     * 照相
     */
    private void camera() {
        // Write access to storage is checked first, since the captured image is saved into
        // protraitFile on external storage.
        if (PermissionUtils.checkWriteExternalStorage(this)) {
            String SDState = Environment.getExternalStorageState();
            if (Environment.MEDIA_MOUNTED.equals(SDState)) {
                // No EXTRA_OUTPUT is set, so the camera app returns a small preview Bitmap in the
                // "data" extra, which onActivityResult saves.
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                try {
                    startActivityForResult(intent, REQUEST_CAMERA);
                } catch (Exception e) {
                    // The camera permission is requested only when launching the capture activity
                    // throws; the result arrives under request code 300.
                    if (!PermissionUtils.checkCamera(this)) {
                        PermissionUtils.requestPermissions(this, Manifest.permission.CAMERA, 300);
                    }
                }
            } else {
                Toast.makeText(this, "內存卡不存在", Toast.LENGTH_LONG).show();
            }
        } else {
            // 請求寫的權限
            PermissionUtils.requestWriteExternalStorage(this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed picks skip all handling and fall through to the super call at the
        // end.
        if (resultCode == RESULT_OK) {
            // initFile rebuilds savePathString from scratch, so calling it here does not append to
            // an old path.
            if (protraitFile == null) {
                initFile();
            }
            if (requestCode == REQUEST_PHOTO) {
                Uri uri = data.getData();
                // FileUtils resolves the content Uri to a file path; an empty path skips decoding
                // and uploading.
                String path = FileUtils.getPath(this, uri);
                Log.v("sendPicToServer",  "start update pic! 0000010000000 "+path);
                if (!TextUtils.isEmpty(path)) {
                    try {
                        InputStream is = new FileInputStream(path);
                        Bitmap bitmap = BitmapFactory.decodeStream(is);

                        // 得到本地Bitmap
                        FileOutputStream fos = new FileOutputStream(protraitFile);
                        // A file that does not decode as an image gives no bitmap and no upload.
                        if (bitmap != null) bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                        // The output stream is flushed and closed before the upload, because
                        // sendPicToServer reopens the same file by path.
                        fos.flush();
                        fos.close();
                        is.close();
                        if (bitmap != null) {
                            // 上传图片服务器
                            toUploadImage(orderId);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.v("sendPicToServer",  "0000010000000 "+e.toString());
                    }
                }
            } else if (requestCode == REQUEST_CAMERA) {
                try {
                    super.onActivityResult(requestCode, resultCode, data);

                    // Any missing extra throws here and is caught by the outer catch, so nothing
                    // is written or uploaded.
                    Bitmap bitmap = (Bitmap) data.getExtras().get("data");

                    try {
                        FileOutputStream outStream = new FileOutputStream(protraitFile);
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
                        outStream.flush();
                        outStream.close();

                        if (bitmap != null) {
                            // 上传图片服务器
                            toUploadImage(orderId);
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

        // Both request codes reach this super call, so the camera branch calls super twice.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 上传图片 途径：相机、相册
     *
     * @param orderId 订单 id
     */
    @SuppressLint("HandlerLeak")
    private void toUploadImage(final int orderId) {
        // Built on the UI thread that called toUploadImage, so handleMessage can show toasts and
        // the reload can post to listHandler.
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // what is 1 only when sendPicToServer returned 1; any other value, including an
                // exception during upload, shows the failure toast.
                if (msg.what == 1) {
                    Toast.makeText(OrderListActivity.this, "圖片上存成功", Toast.LENGTH_SHORT).show();

                    // A successful upload refetches the list so that the new annexUrl image
                    // appears in the order's row.
                    new Thread() {
                        public void run() {
                            try {
                                orderList = new ConnectWeb().getAllOrderList(LoginCodeUtil.getUser_id(OrderListActivity.this));
                                listHandler.sendMessage(new Message());
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                progressDialog.dismiss();
                            }
                        }
                    }.start();
                } else {
                    Toast.makeText(OrderListActivity.this, "圖片上存失敗", Toast.LENGTH_SHORT).show();
                }
            }
        };
        // Unlike the initial load, this dialog cannot be cancelled with the back key, so it stays
        // up until the upload thread dismisses it.
        progressDialog = ProgressDialog.show(this, "", getResources().getString(R.string.loading), false);
        //如果这个方法返回值为false,对话框将不可过消，
        //如果返回值为true,手机的返回键可以取消该对话框
        progressDialog.setCancelable(false);
        new Thread() {
            public void run() {
                // what starts at 0, so it reports failure unless the upload explicitly succeeds.
                Message m = new Message();
                m.what = 0;
                try {
                    // Looper.prepare gives this worker thread its own looper before the upload
                    // runs. It is quit before Looper.loop at the end, so the loop returns and the
                    // thread ends once the result has been sent.
                    Looper.prepare();
                    // sendPicToServer runs on this worker thread because it performs blocking
                    // network I/O.
                    if (sendPicToServer(orderId) == 1) {
                        m.what = 1;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    progressDialog.dismiss();
                }
                handler.sendMessage(m);
                Looper.myLooper().quitSafely();
                Looper.loop();
            }
        }.start();
    }

    /**
     * 上传图片
     *
     * @param orderId
     */
    private int sendPicToServer(int orderId) {
        // Marks where each part of the multipart body starts and ends; each part opens with "--"
        // plus this value, and the body closes with "--" plus this value plus "--".
        String BOUNDARY = "---------------------------265001916915724";
        String LINEND = "\r\n";
        // Caps each read from the image file at 524288 bytes.
        final int MAX_BUFFER_SIZE = 512 * 1024;// 512kb
        try {
            // 建立连接
            URL url = new URL(HttpsUrl.url19);       //接收处理图片服务接口地址
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            //允许Input、Output，不使用Cache
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            //使用POST方法
            conn.setRequestMethod("POST");
            conn.setRequestProperty("connection", "Keep-Alive");
            conn.setRequestProperty("Content-Type", "text/plain");
            // setRequestProperty replaces an earlier value for the same key, so the request is
            // sent as multipart/form-data with BOUNDARY, not text/plain.
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);

            // 传输参数
            DataOutputStream dos = new DataOutputStream(conn.getOutputStream());

            // Reads the file at savePathString, the same file onActivityResult just wrote, so the
            // uploaded image is always the most recent result.
            FileInputStream fin = new FileInputStream(savePathString);
            StringBuffer sb = new StringBuffer();
            // The first part is a plain form field named orderId whose value is the id followed by
            // CRLF.
            sb.append("--" + BOUNDARY + LINEND);
            sb.append("Content-Disposition: form-data; name=\"orderId\"" + LINEND);
            sb.append(LINEND);
            sb.append(orderId + LINEND);

            // 第二次 拼接字符串
            sb.append("--"+BOUNDARY+LINEND);
            // The second part's header gives the full local path as the filename and declares the
            // body as JPEG; the raw file bytes follow the blank line.
            sb.append("Content-Disposition: form-data; image=\"uploadFile\"; filename=\"" + savePathString + "\"" + LINEND);
            sb.append("Content-Type: image/jpeg" + LINEND);
            sb.append(LINEND);
            // sb转化为字符串
            String partHeaders = sb.toString();
            System.out.println("url 参数：" + partHeaders);
            dos.write(partHeaders.getBytes());


            // Each chunk size is the remaining available bytes capped at MAX_BUFFER_SIZE; a 700 KB
            // file reads 524288 bytes, then 196608, and then available is 0, so a zero-length read
            // returns 0 and ends the loop.
            int bytesAvailable = fin.available();
            int bufferSize = Math.min(bytesAvailable, MAX_BUFFER_SIZE);
            byte[] buffer = new byte[bufferSize];
            int length = -1;
            while ((length = fin.read(buffer, 0, bufferSize)) > 0) {
                dos.write(buffer, 0, length);
                bytesAvailable = fin.available();
                bufferSize = Math.min(bytesAvailable, MAX_BUFFER_SIZE);
            }
            // Closes the file part and then the whole multipart body with the terminating
            // boundary.
            dos.writeBytes(LINEND + LINEND);
            dos.writeBytes("--" + BOUNDARY + "--");

            // 获取响应数据
            BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            StringBuilder sBuilder = new StringBuilder();
            String oneLine;
            while ((oneLine = reader.readLine()) != null) {
                sBuilder.append(oneLine + LINEND);
            }
            try {
                JSONObject obj = new JSONObject(sBuilder.toString());
                // getString throws JSONException when "path" is absent, which returns 0.
                String sAnnexUrlImg = obj.getString("path");
                if ("".equals(sAnnexUrlImg)) {
                    annexUrl = "";
                } else {
                    // A path such as "upload/a.jpg" becomes HttpsUrl.url +
                    // "/admin/../upload/a.jpg"; a path that already contains "/admin/../" is only
                    // prefixed with HttpsUrl.url.
                    if (sAnnexUrlImg.contains("/admin/../")) {
                        annexUrl = HttpsUrl.url + sAnnexUrlImg;
                    } else {
                        annexUrl = HttpsUrl.url + "/admin/../" + sAnnexUrlImg;
                    }
                }
                // An empty path in the reply counts as a failed upload.
                if ("".equals(annexUrl)) {
                    return 0;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                return 0;
            }

            // The output stream is closed only after the reply is read; an exception before this
            // line skips the close and returns 0.
            if (dos != null) {
                dos.flush();
                dos.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
        // Reached only when the reply parsed and yielded a non-empty annexUrl.
        return 1;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A dialog still showing when the activity is destroyed would leak its window, so it is
        // dismissed here.
        if (progressDialog != null) progressDialog.dismiss();

        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(refreshBroadcast);
    }

    @Override
    public void onBackPressed() {
        // Unlike the header's back button, the system back key never starts MainActivity.
        this.finish();
        overridePendingTransition(R.anim.no_change, R.anim.right_to_right_activity);
    }

    /**
     * OrderAdapter
     */
    private class OrderAdapter extends BaseAdapter {

        /**
         * Starts as the list passed to the constructor and is replaced by setOrderList; null means
         * an empty list.
         */
        ArrayList<Order> orderList;
        /**
         * A single Order shared by all rows; getView overwrites it with the row's item before
         * binding, and it stays blank only while there are no items.
         */
        Order order = new Order();
        /**
         * Order 构造方法
         */
        public OrderAdapter(Context context, ArrayList<Order> orderList) {
            this.orderList = orderList;
        }

        @Override
        public int getCount() {
            // A null list reports zero rows, so getView is not called before data arrives.
            if (orderList == null) {
                return 0;
            } else {
                return orderList.size();
            }
        }

        /**
         * set OrderList
         */
        public void setOrderList(ArrayList<Order> orderList) {
            // The adapter gets a new list filled from the argument; a null argument (no orders)
            // leaves it empty.
            this.orderList = new ArrayList<Order>();
            if (orderList != null) {
                this.orderList.addAll(orderList);
            }
        }

        @Override
        public Object getItem(int position) {
            // Returns the Order at the adapter position, which is the position without the offset
            // used in onListItemClick.
            return orderList == null ? null : orderList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The item id is the order's orderId, not its position.
            return orderList == null ? 0 : orderList.get(position).orderId;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            OrderViewHolder orderViewHolder;
            // A new row inflates its views once and stores them in an OrderViewHolder tag; a
            // recycled row reuses the tag to skip the findViewById calls.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_order_list, parent, false);
                orderViewHolder = new OrderViewHolder();
                orderViewHolder.tvOrderNo = (TextView) convertView.findViewById(R.id.item_order_no);
                orderViewHolder.tvOrderState = (TextView) convertView.findViewById(R.id.item_order_state);
                orderViewHolder.tvOrderPirce = (TextView) convertView.findViewById(R.id.item_order_price);
                orderViewHolder.tvOrderInputDate = (TextView) convertView.findViewById(R.id.item_order_input_date);
                orderViewHolder.orderImage = (ImageView) convertView.findViewById(R.id.item_order_image);
                orderViewHolder.orderCustomaArc = (CustomArc) convertView.findViewById(R.id.item_order_progress);
                convertView.setTag(orderViewHolder);
            } else {
                orderViewHolder = (OrderViewHolder) convertView.getTag();
            }
            // Guards against a null or empty list, in which case the shared order object is shown
            // as it stands.
            if (orderList != null && orderList.size() != 0) {
                order = orderList.get(position);
            }
            orderViewHolder.tvOrderNo.setText("訂單編號：" + order.orderNo);
            orderViewHolder.tvOrderPirce.setText("訂單價錢：$" + order.orderTotalPrice);
            orderViewHolder.tvOrderInputDate.setText("下單日期：" + order.orderInputDate);
            // The state is wrapped in a font tag and rendered through Html.fromHtml so that only
            // the state value is coloured.
            String htmlStr = "訂單狀態：<font color='#000000'>" + order.orderState + "</font>";
            if ("已付款".equals(order.orderState)) {
                htmlStr = "訂單狀態：<font color='#000000'>" + order.orderState + "</font>";
            }
            orderViewHolder.tvOrderState.setText(Html.fromHtml(htmlStr));

            // Rows with an image URL load it with Universal Image Loader and show the progress arc
            // while loading; rows without one show the upload placeholder drawable and hide the
            // arc.
            if (order.annexUrl != null && !"".equals(order.annexUrl)) {
                // 使用第三方加载库（UniversalImageLoader）
                orderViewHolder.orderCustomaArc.setVisibility(View.VISIBLE);
                // The anonymous listeners need a final reference to the holder, because
                // orderViewHolder is reassigned in this method.
                final OrderViewHolder finalOrderViewHolder = orderViewHolder;
                StaticUtils.imageLoader.displayImage(order.annexUrl, orderViewHolder.orderImage, StaticUtils.options, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        finalOrderViewHolder.orderCustomaArc.setProgress(0);
                        finalOrderViewHolder.orderCustomaArc.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        finalOrderViewHolder.orderCustomaArc.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        finalOrderViewHolder.orderCustomaArc.setVisibility(View.GONE);
                    }
                }, new ImageLoadingProgressListener() {
                    @Override
                    public void onProgressUpdate(String imageUri, View view, int current, int total) {
                        // The progress is a rounded percentage, so 30 of 120 bytes sets 25.
                        finalOrderViewHolder.orderCustomaArc.setProgress(Math.round(100.0f * current / total));
                    }
                });
            } else {
                // orderCustomaArc
                orderViewHolder.orderCustomaArc.setVisibility(View.GONE);
                // orderImage
                orderViewHolder.orderImage.setImageResource(R.drawable.order_shangchuan);
            }
            // The listener is set again on every bind, so a recycled row always uses its current
            // position.
            orderViewHolder.orderImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    StaticUtils.virbate(OrderListActivity.this);
                    // 上傳收據
                    if (!"已付款".equals(orderList.get(position).orderState)) {
                        // The dialog is sized from the screen; a 1080x1920 screen gives 864x1152.
                        DialogBuilder builder = new DialogBuilder(
                                OrderListActivity.this, StaticUtils.sysWidth*4/5, StaticUtils.sysHeight*3/5).setTitle("上存收據")
                                    .setItems(phoneMethod, new DialogBuilder.OnDialogItemClickListener() {

                                        @Override
                                        public void onDialogItemClick(Context context, DialogBuilder builder, Dialog dialog,
                                                                      int which) {
                                            Log.v("orderList", "position=" + position);
                                            // orderId is recorded before the camera or album
                                            // starts, so the later upload and the saved instance
                                            // state refer to this row's order; item 0 of
                                            // phoneMethod starts the camera, and any other item
                                            // opens the album.
                                            orderId = orderList.get(position).orderId;
                                            if (which == 0) {
                                                // 拍照
                                                camera();
                                            } else {
                                                photoAlbum();
                                            }
                                        }
                                    });

                        Dialog dialog = builder.create();
                        dialog.show();
                    }
                }});
            // Orders whose state equals "已付款" get no dialog, only the vibration.
            return convertView;
        }
    }

    /**
     * OrderViewHolder
     */
    private class OrderViewHolder {
        TextView tvOrderNo;
        TextView tvOrderPirce;
        TextView tvOrderInputDate;
        TextView tvOrderState;
        ImageView orderImage;
        CustomArc orderCustomaArc;
    }

    /**
     * 广播接收器
     * 刷新页面数据
     */
    BroadcastReceiver refreshBroadcast = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Same fetch-and-update flow as the pull refresh, started by the REFRESH_BROADCAST
            // action registered in onCreate.
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    try {
                        orderList = new ConnectWeb().getAllOrderList(LoginCodeUtil.getUser_id(OrderListActivity.this));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return null;
                }
                @Override
                protected void onPostExecute(Void result) {
                    if (orderAdapter == null) {
                        setListAdapter(orderAdapter = new OrderAdapter(OrderListActivity.this, null));
                    }
                    orderAdapter.setOrderList(orderList);
                    orderAdapter.notifyDataSetChanged();
                    // Called even though no pull started the refresh; the success toast also shows
                    // when the fetch threw.
                    refreshListView.onRefreshComplete();
                    Toast.makeText(OrderListActivity.this, getResources().getString(R.string.refresh_success), Toast.LENGTH_SHORT).show();
                }
            }.execute();
        }
    };
}
