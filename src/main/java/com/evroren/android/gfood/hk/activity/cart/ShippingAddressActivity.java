/*
 * Shows the logged-in member's registered contact details and pre-fills an editable delivery form
 * with them, then validates that form and passes it on to TransportActivity. initViews wires the
 * views, reads the stored area price and starts a background fetch; the worker thread sets the
 * shared member field and posts an empty message so profileHandler can fill both panels on the UI
 * thread. The area button opens RegisterAreaActivity, and its result replaces both the area text
 * and areaPrice. A broadcast registered in onCreate and released in onDestroy closes this screen
 * once an order has been submitted.
 */
package com.evroren.android.gfood.hk.activity.cart;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.evroren.android.gfood.hk.R;
import com.evroren.android.gfood.hk.activity.personal.RegisterAreaActivity;
import com.evroren.android.gfood.hk.bean.Member;
import com.evroren.android.gfood.hk.net.ConnectWeb;
import com.evroren.android.gfood.hk.util.BroadcastReceiverUtils;
import com.evroren.android.gfood.hk.util.LoginCodeUtil;
import com.evroren.android.gfood.hk.util.ManageApplication;
import com.evroren.android.gfood.hk.util.StaticUtils;

/**
 * One listener serves the header back button, the reload link, the area button and the next
 * button, and onClick tells them apart by view id.
 */
public class ShippingAddressActivity extends Activity implements View.OnClickListener {

    // 結果處理
    private final static int TO_AREA_RESULT = 0;
    // 载入刷新对话框
    ProgressDialog progressDialog;
    // 注册信息
    Member member;

    // 注册-信息-称呼
    TextView registerCall;

    // 注册-信息-姓
    TextView registerLastname;

    // 注册-信息-名
    TextView registerFirstname;
    // 注册-信息-公司
    TextView registerCompany;

    // 注册-信息-区
    TextView registerArea;

    // 注册-信息-地址
    TextView registerAddress;

    // 注册-信息-电话
    TextView registerTelPhone;

    // 注册-信息-手机
    TextView registerMobilePhone;

    // 重新读取
    TextView btnLoadAgain;

    // 送货-信息-称呼
    EditText deliverCall;

    // 送货-信息-姓
    EditText deliverLastName;

    // 送货-信息-名
    EditText deliverFirstName;

    // 送货-信息-公司
    EditText deliverCompany;

    // 送货-信息-区
    Button deliverArea;

    // 送货-信息-地址
    EditText deliverAddress;

    // 送货-信息-电话
    EditText deliverTelPhone;

    // 送货-信息-手机
    EditText deliverMobilePhone;

    // 提交物流的数据
    private String sNameCall;
    /**
     * These fields are filled from the trimmed delivery inputs only when the next button runs
     * checkUpLegal, and they are then copied into the extras for the next screen.
     */
    private String sLastName;
    private String sFirstName;
    private String sCompanyName;
    private String sArea;
    // 区域快递费
    double areaPrice;
    private String sAddress;
    private String sTelePhone;
    private String sMobilePhone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Hands this activity to the shared ManageApplication instance before any views are set
        // up.
        ManageApplication.getInstance().addActivity(this);

        setContentView(R.layout.layout_shopcart_shipping_address);

        // 初始化信息
        initViews();

        // Registration here is paired with unregisterReceiver in onDestroy, so the receiver is
        // attached exactly once for the life of this activity.
        registerReceiver(submit_order_ok_finish_all_activity, new IntentFilter(
                BroadcastReceiverUtils.SUBMIT_ORDER_OK_FINISH_ALL_ACTIVITY));
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Without this call the receiver registered in onCreate would outlive the activity.
        unregisterReceiver(submit_order_ok_finish_all_activity);
    }


    /**
     * 接收通知
     */
    BroadcastReceiver submit_order_ok_finish_all_activity = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Closes this screen as soon as the order-submitted broadcast arrives, whatever step
            // the user has reached.
            finish();
        }

    };

    // 初始化
    private void initViews() {
        // The shared header layout has a right button that this screen hides, and a left button
        // that acts as back.
        findViewById(R.id.public_head_btn_right).setVisibility(View.GONE);
        findViewById(R.id.public_head_btn_left).setOnClickListener(this);

        ((TextView) findViewById(R.id.public_head_tv)).setText("送貨地址");

        // 重新读取
        btnLoadAgain = (TextView) findViewById(R.id.shipping_address_btn_load_again);
        btnLoadAgain.setOnClickListener(this);


        // 注册-信息-称呼
        registerCall = (TextView) findViewById(R.id.shipping_address_register_call);

        // 注册-信息-姓
        registerLastname = (TextView) findViewById(R.id.shipping_address_register_lastname);

        // 注册-信息-名
        registerFirstname = (TextView) findViewById(R.id.shipping_address_register_firstname);

        // 注册-信息-公司
        registerCompany = (TextView) findViewById(R.id.shipping_address_register_company);

        // 注册-信息-区
        registerArea = (TextView) findViewById(R.id.shipping_address_register_area);

        // 注册-信息-地址
        registerAddress = (TextView) findViewById(R.id.shipping_address_register_address);

        // 注册-信息-电话
        registerTelPhone = (TextView) findViewById(R.id.shipping_address_register_tel_phone);

        // 注册-信息-手机
        registerMobilePhone = (TextView) findViewById(R.id.shipping_address_register_mobile_phone);


        // 送货-信息-称呼
        deliverCall = (EditText) findViewById(R.id.shipping_address_deliver_call);

        // 送货-信息-姓
        deliverLastName = (EditText) findViewById(R.id.shipping_address_deliver_lastname);

        // 送货-信息-名
        deliverFirstName = (EditText) findViewById(R.id.shipping_address_deliver_firstname);

        // 送货-信息-公司
        deliverCompany = (EditText) findViewById(R.id.shipping_address_deliver_company);

        // 送货-信息-区
        deliverArea = (Button) findViewById(R.id.shipping_address_deliver_area);
        deliverArea.setOnClickListener(this);

        // 送货-信息-地址
        deliverAddress = (EditText) findViewById(R.id.shipping_address_deliver_address);

        // 送货-信息-电话
        deliverTelPhone = (EditText) findViewById(R.id.shipping_address_deliver_tel_phone);

        // 送货-信息-手机
        deliverMobilePhone = (EditText) findViewById(R.id.shipping_address_deliver_mobile_phone);

        findViewById(R.id.shipping_address_btn_next).setOnClickListener(this);

        // The stored area price must be read before the fetch starts, because profileHandler uses
        // it to decide whether to pre-fill the delivery area.
        areaPrice = LoginCodeUtil.getUser_areaPrice(this);
        getMyProfileDetailNetWeb();
    }

    // 网络读取
    private void getMyProfileDetailNetWeb() {
        // A non-cancelable dialog blocks input until the worker's finally block dismisses it, on
        // success and on failure alike.
        progressDialog = ProgressDialog.show(this, "", getResources().getString(R.string.loading),
                false);
        progressDialog.setCancelable(false);

        new Thread() {

            @Override
            public void run() {
                // The message carries no data; the handler reads the member field instead.
                Message m = new Message();
                try {
                    // Runs off the main thread; member is written here and read only by
                    // profileHandler after the message arrives.
                    member = new ConnectWeb().getMyProfileDetailNetWeb(LoginCodeUtil.getUser_id(ShippingAddressActivity.this));
                } catch (Exception e) {
                    // An exception is only printed, so member keeps its earlier value, which is
                    // null if no load has succeeded yet, and the handler then shows the reload
                    // link.
                    e.printStackTrace();
                } finally {
                    // Because this runs in finally, the dialog is closed and the handler is
                    // notified on every path, so the UI is never left waiting.
                    progressDialog.dismiss();
                    profileHandler.sendMessage(m);
                }
            }
        }.start();
    }

    /**
     * A Handler created with no arguments binds to the looper of the thread that constructs the
     * activity, so handleMessage runs where it can safely update views.
     */
    Handler profileHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // A null member means the fetch failed or returned nothing; only the reload link is
            // shown and the form stays as it was.
            if (member != null) {
                btnLoadAgain.setVisibility(View.GONE);
                registerCall.setText(member.call);
                registerLastname.setText(member.lastName);
                registerFirstname.setText(member.firstName);
                registerCompany.setText(member.company);
                registerArea.setText(member.area);
                registerAddress.setText(member.address);
                registerTelPhone.setText(member.telPhone);
                registerMobilePhone.setText(member.mobilePhone);

                deliverCall.setText(member.call);
                deliverLastName.setText(member.lastName);
                deliverFirstName.setText(member.firstName);
                deliverCompany.setText(member.company);

                // If the stored price is 0 or below, the area button is left blank, so
                // checkUpLegal rejects the form until the user picks an area, which also supplies
                // a price. For example, a price of 35.0 lets the member's registered area be
                // pre-filled and used as is.
                if (areaPrice <= 0) {
                    deliverArea.setText("");
                } else {
                    deliverArea.setText(member.area);
                }

                deliverAddress.setText(member.address);
                deliverTelPhone.setText(member.telPhone);
                deliverMobilePhone.setText(member.mobilePhone);
            } else {
                btnLoadAgain.setVisibility(View.VISIBLE);
            }
        }
    };

    @Override
    public void onClick(View v) {
        // The back button closes this screen with the same reverse slide animation as
        // onBackPressed.
        if (v.getId() == R.id.public_head_btn_left) {
            finish();
            overridePendingTransition(R.anim.left_to_right_activity,
                    R.anim.right_to_right_activity);
        } else if (v.getId() == R.id.shipping_address_deliver_area) {
            // TO_AREA_RESULT is the request code that onActivityResult matches to read the chosen
            // area back.
            startActivityForResult(new Intent(this, RegisterAreaActivity.class), TO_AREA_RESULT);
            overridePendingTransition(R.anim.right_to_left_activity, R.anim.left_to_left_activity);
        } else if (v.getId() == R.id.shipping_address_btn_load_again) {
            // Retrying repeats the whole fetch, dialog included, and the reload link is hidden
            // again only if the new result is non-null.
            getMyProfileDetailNetWeb();
        } else if (v.getId() == R.id.shipping_address_btn_next) {
            checkUpLegal();
        }
    }


    // 检测提交数据是否合法
    private void checkUpLegal() {
        // Company and address are read only after every check passes and are not validated, so
        // either one may be sent as an empty string.
        sNameCall = deliverCall.getText().toString().trim();
        sLastName = deliverLastName.getText().toString().trim();
        sFirstName = deliverFirstName.getText().toString().trim();
        sArea = deliverArea.getText().toString().trim();
        sTelePhone = deliverTelPhone.getText().toString().trim();
        sMobilePhone = deliverMobilePhone.getText().toString().trim();

        // The checks run in order and only the first failure shows a toast, so nothing is
        // submitted until all of them pass. For example, a one-character last name such as "陳" is
        // non-empty but fails the length rule on the next branch.
        if ("".equals(sNameCall)) {
            Toast.makeText(this, "稱呼不能為空，請輸入稱呼(先生/太太/小姐)", Toast.LENGTH_SHORT).show();
        } else if ("".equals(sLastName) || sLastName.length() < 2) {
            Toast.makeText(this, "名字不能為空且至少2个字符", Toast.LENGTH_SHORT).show();
        } else if ("".equals(sFirstName)) {
            Toast.makeText(this, "姓氏不能為空且至少1个字符", Toast.LENGTH_SHORT).show();
        } else if ("".equals(sTelePhone) || !StaticUtils.checkPhone(sTelePhone)) {
            Toast.makeText(this, "電話不能為空且至少8个字符", Toast.LENGTH_SHORT).show();
        } else if ("".equals(sMobilePhone) || !StaticUtils.checkPhone(sMobilePhone)) {
            Toast.makeText(this, "手提電話不能為空且至少8个字符", Toast.LENGTH_SHORT).show();
        } else if ("".equals(sArea)) {
            Toast.makeText(this, "請選擇區!", Toast.LENGTH_SHORT).show();
        } else {
            sCompanyName = deliverCompany.getText().toString().trim();
            sAddress = deliverAddress.getText().toString().trim();

            Intent intent = new Intent(this, TransportActivity.class);

            // 参数
            intent.putExtra("deliverCall", sNameCall);
            intent.putExtra("deliverLastName", sLastName);
            intent.putExtra("deliverFirstName", sFirstName);
            intent.putExtra("deliverCompany", sCompanyName);
            intent.putExtra("deliverArea", sArea);
            // Sent as a double: either the stored user price from initViews or the price returned
            // by the area picker, whichever was set last.
            intent.putExtra("deliverAreaPrice", areaPrice);
            intent.putExtra("deliverAddress", sAddress);
            intent.putExtra("deliverTelPhone", sTelePhone);
            intent.putExtra("deliverMobilePhone", sMobilePhone);

            // This activity is not finished here, so back navigation returns to the filled form;
            // it closes later through the broadcast receiver.
            startActivity(intent);
            overridePendingTransition(R.anim.right_to_left_activity, R.anim.left_to_left_activity);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A cancelled area pick does not return RESULT_OK, so the area text and price keep their
        // earlier values.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case TO_AREA_RESULT:
                    // The extras are read without a null check, on the assumption that a
                    // successful area pick always returns its extras.
                    Bundle areaBuddle = data.getExtras();
                    deliverArea.setText(areaBuddle.getString("result_areaName"));
                    // If the price extra is missing, 0 is stored, and a later reload would then
                    // leave the delivery area blank.
                    areaPrice = areaBuddle.getDouble("result_areaProce", 0);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back behaves the same as the header's left button, including the slide-out animation.
        finish();
        overridePendingTransition(R.anim.left_to_right_activity, R.anim.right_to_right_activity);
    }
}
