/*
 * Collects the password, newsletter choice and terms agreement to finish a registration whose
 * other fields arrive as intent extras from the previous screen. The register button checks both
 * passwords and the terms box, then calls ConnectWeb.registernetWork on a background thread under
 * a non-cancelable progress dialog. The numeric result comes back through registerHandler on the
 * main thread. A result of 2 closes the screen and broadcasts USER_To_LOGIN with the phone and
 * area price, 4 reports a number already registered, and anything else is a failure. The two check
 * boxes keep their state as "0" or "1" tags on their views.
 */
package com.evroren.android.gfood.hk.activity.personal;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.evroren.android.gfood.hk.R;
import com.evroren.android.gfood.hk.net.ConnectWeb;
import com.evroren.android.gfood.hk.ui.DialogBuilder;
import com.evroren.android.gfood.hk.util.BroadcastReceiverUtils;
import com.evroren.android.gfood.hk.util.ManageApplication;
import com.evroren.android.gfood.hk.util.StaticUtils;

/**
 * @description : 註冊表單
 */
public class RegisterSafeActivity extends Activity implements View.OnClickListener {
    EditText edPassword, edPasswordAgain;
    TextView emailFormatTitle, emailFormat, btnSubscribe_news, btnTerm, btnTermAgree;
    private ProgressDialog progressDialog;

    /**
     * Set from the subscribe box's tag just before the request is sent.
     */
    boolean isSubscribe_news;
    /**
     * Copied from the starting intent in setUpViews, except sPassword, which checkUpToRegister
     * fills from the input.
     */
    String sNameCall, sLastName, sFirstName, sEmail, sTelePhone, sMobilePhone, sFax, sCompanyName, sArea, sAddress, sPassword;

    /* 存放所有格式 */
    String[] htmlType = new String[]{"Styled HTML", "Plain Text"};
    /**
     * Passed along only in the success broadcast, and 0 when the starting intent has no such
     * extra.
     */
    double areaPrice;  //区域价格

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ManageApplication.getInstance().addActivity(this);
        setContentView(R.layout.layout_personal_register_safe);
        setUpViews();
    }

    public void setUpViews() {
        // Runs before any click, so the email format dialog can size itself from
        // StaticUtils.sysWidth and sysHeight.
        StaticUtils.getScreen(this);

        Intent intent = getIntent();
        sNameCall = intent.getStringExtra("sNameCall");
        sLastName = intent.getStringExtra("sLastName");
        sFirstName = intent.getStringExtra("sFirstName");
        sEmail = intent.getStringExtra("sEmail");
        sTelePhone = intent.getStringExtra("sTelePhone");
        sMobilePhone = intent.getStringExtra("sMobilePhone");
        sFax = intent.getStringExtra("sFax");
        sCompanyName = intent.getStringExtra("sCompanyName");
        sArea = intent.getStringExtra("sArea");
        sAddress = intent.getStringExtra("sAddress");
        areaPrice = intent.getDoubleExtra("areaPrice", 0);  //取到之前所选择地区的价格

        this.findViewById(R.id.public_head_btn_left).setOnClickListener(this);
        this.findViewById(R.id.public_head_btn_right).setVisibility(View.GONE);
        ((TextView) this.findViewById(R.id.public_head_tv)).setText("登記註冊");
        this.findViewById(R.id.register_safe_btn_register).setOnClickListener(this);
        edPassword = (EditText) this.findViewById(R.id.register_safe_ed_password);
        edPasswordAgain = (EditText) this.findViewById(R.id.register_safe_ed_password_again);
        btnSubscribe_news = (TextView) this.findViewById(R.id.register_safe_btn_subscribe_news);
        emailFormatTitle = (TextView) this.findViewById(R.id.register_safe_email_format_title);
        emailFormat = (TextView) this.findViewById(R.id.register_safe_email_format);
        btnTerm = (TextView) this.findViewById(R.id.register_safe_btn_term);
        btnTermAgree = (TextView) this.findViewById(R.id.register_safe_btn_term_agree);
        btnSubscribe_news.setOnClickListener(this);
        emailFormat.setOnClickListener(this);
        btnTerm.setOnClickListener(this);
        btnTerm.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线 
        btnTermAgree.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.register_safe_btn_register) {  //立即註冊
            checkUpToRegister();
        } else if (v.getId() == R.id.public_head_btn_left) {
            returnRegister();
        } else if (v.getId() == R.id.register_safe_btn_subscribe_news) {  //訂閲最新消息
            // A tag of "0" means unchecked. Checking the box reveals the email format row, and
            // unchecking hides it again. Any other tag, including none, is treated as checked and
            // flips to "0".
            if ("0".equals(btnSubscribe_news.getTag())) {
                emailFormatTitle.setVisibility(View.VISIBLE);
                emailFormat.setVisibility(View.VISIBLE);
                btnSubscribe_news.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.btn_checkbox_checked), null);
                btnSubscribe_news.setTag("1");
            } else {
                emailFormatTitle.setVisibility(View.GONE);
                emailFormat.setVisibility(View.GONE);
                btnSubscribe_news.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.btn_checkbox_unchecked), null);
                btnSubscribe_news.setTag("0");
            }
        } else if (v.getId() == R.id.register_safe_email_format) {  //Email格式
            // The dialog is four fifths of the screen wide and three fifths tall. Picking a row
            // writes that format's name into emailFormat, whose text is sent with the
            // registration.
            new DialogBuilder(this, StaticUtils.sysWidth * 4 / 5, StaticUtils.sysHeight * 3 / 5)
                    .setTitle("Email Format")
                    .setItems(htmlType, new DialogBuilder.OnDialogItemClickListener() {
                        @Override
                        public void onDialogItemClick(Context context, DialogBuilder builder, Dialog dialog, int position) {
                            emailFormat.setText(htmlType[position]);
                        }
                    }).create().show();
        } else if (v.getId() == R.id.register_safe_btn_term) {  //免責聲明與條款
            Intent term = new Intent(RegisterSafeActivity.this, TermServiceActivity.class);
            startActivity(term);
            overridePendingTransition(R.anim.right_to_left_activity, R.anim.left_to_left_activity);
        } else if (v.getId() == R.id.register_safe_btn_term_agree) {
            // Uses the same tag toggle as the subscribe box, and checkUpToRegister refuses to
            // register while this tag is "0".
            if ("0".equals(btnTermAgree.getTag())) {
                btnTermAgree.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.btn_checkbox_checked), null);
                btnTermAgree.setTag("1");
            } else {
                btnTermAgree.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.btn_checkbox_unchecked), null);
                btnTermAgree.setTag("0");
            }
        }
    }

    private void checkUpToRegister() {
        sPassword = edPassword.getText().toString().trim();
        String sPasswordAgain = edPasswordAgain.getText().toString().trim();
        // Both entries are trimmed first, so leading and trailing spaces don't count toward the
        // 6-character minimum.
        if ("".equals(sPassword) || sPassword.length() < 6 || "".equals(sPasswordAgain) || sPasswordAgain.length() < 6) {
            Toast.makeText(RegisterSafeActivity.this, "密碼不能為空且至少6个字符", Toast.LENGTH_SHORT).show();
            return;
        }
        // Compared after trimming, so entries that differ only in outer spaces still match.
        if (!sPassword.equals(sPasswordAgain)) {
            Toast.makeText(RegisterSafeActivity.this, "2次密碼不一致", Toast.LENGTH_SHORT).show();
            return;
        }
        if ("0".equals(btnTermAgree.getTag())) {
            Toast.makeText(RegisterSafeActivity.this, "必須免責聲明與條款", Toast.LENGTH_SHORT).show();
            return;
        }
        // The newsletter is on only when the tag is exactly "1".
        isSubscribe_news = "1".equals(btnSubscribe_news.getTag());
        progressDialog = ProgressDialog.show(this, "", getResources().getString(R.string.loading), false);
        progressDialog.setCancelable(false);
        new Thread() {
            @Override
            public void run() {
                // arg1 starts at 0, so an exception leaves 0 and the handler reports a generic
                // failure.
                Message m = new Message();
                try {
                    /* sTelePhone - 为注册时填写的电话号码 */
                    m.arg1 = new ConnectWeb().registernetWork(sNameCall, sLastName, sFirstName, sEmail, sTelePhone, sMobilePhone, sFax, sCompanyName, sArea, sAddress, sPassword, isSubscribe_news, emailFormat.getText().toString());
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Sent from finally, so the handler runs once per request and the user sees a
                    // result even when the call throws.
                    progressDialog.dismiss();
                    registerHandler.sendMessage(m);
                }
            }
        }.start();
    }

    @Override
    public void onBackPressed() {
        returnRegister();
    }

    /**
     * Back leaves without setting a result, and the typed passwords are discarded.
     */
    private void returnRegister() {
        finish();
        overridePendingTransition(R.anim.left_to_right_activity, R.anim.right_to_right_activity);
    }

    Handler registerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Result codes from registernetWork: 2 is success and 4 means the phone number is
            // already registered. Any other value, including 0 after an exception, is shown as a
            // failure.
            int r = msg.arg1;
            if (r == 2) {
                Toast.makeText(RegisterSafeActivity.this, "註冊成功", Toast.LENGTH_SHORT).show();
                finish();
                // The broadcast carries the registration phone number and the chosen area price to
                // whatever listens for USER_To_LOGIN.
                Intent intent = new Intent(BroadcastReceiverUtils.USER_To_LOGIN);
                intent.putExtra("from", "register");
                intent.putExtra("sPhone", sTelePhone);
                intent.putExtra("areaPrice", areaPrice);  //所选地区的价格
                RegisterSafeActivity.this.sendBroadcast(intent);
            } else if (r == 4) {
                Toast.makeText(RegisterSafeActivity.this, "號碼已存在，不能重複註冊", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(RegisterSafeActivity.this, "註冊失敗", Toast.LENGTH_SHORT).show();
            }
        }
    };
}
