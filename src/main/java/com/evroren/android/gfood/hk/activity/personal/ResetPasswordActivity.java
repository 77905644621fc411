/*
 * Asks for a phone number and requests a password reset for it from the server. A valid number
 * starts ConnectWeb.findPasswordToWeb on a background thread under a cancelable progress dialog,
 * and the reply reaches handler on the main thread.
 */
package com.evroren.android.gfood.hk.activity.personal;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.evroren.android.gfood.hk.R;
import com.evroren.android.gfood.hk.net.ConnectWeb;
import com.evroren.android.gfood.hk.util.BroadcastReceiverUtils;
import com.evroren.android.gfood.hk.util.ManageApplication;
import com.evroren.android.gfood.hk.util.StaticUtils;

/**
 * @description : 忘記密碼界面
 */
public class ResetPasswordActivity extends Activity implements View.OnClickListener {

    EditText edPhone;
    /**
     * The last submitted number is kept in this field so the handler can put it in the broadcast
     * after the thread finishes.
     */
    String sPhone;
    private ProgressDialog progressDialog;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ManageApplication.getInstance().addActivity(this);
        setContentView(R.layout.layout_personal_reset_password);
        setUpViews();
    }

    public void setUpViews() {
        this.findViewById(R.id.public_head_btn_right).setVisibility(
                View.GONE);
        this.findViewById(R.id.public_head_btn_left).setOnClickListener(this);
        ((TextView) this.findViewById(R.id.public_head_tv))
                .setText("找回密碼");
        edPhone = (EditText) findViewById(R.id.reset_password_phone);
        findViewById(R.id.reset_password_btn_ok).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.reset_password_btn_ok) {  //完成
            sPhone = edPhone.getText().toString().trim();
            // Empty input is rejected before StaticUtils.checkPhone runs. Either failure shows the
            // same message and sends no request.
            if ("".equals(sPhone) || !StaticUtils.checkPhone(sPhone)) {
                Toast.makeText(this, getResources().getString(R.string.phone_is_not_correct), Toast.LENGTH_SHORT).show();
            } else {
                findPasswordToWeb(sPhone);
            }
        } else if (v.getId() == R.id.public_head_btn_left) {
            finish();
            overridePendingTransition(R.anim.left_to_right_activity, R.anim.right_to_right_activity);
        }
    }

    private void findPasswordToWeb(final String sPhone) {
        progressDialog = ProgressDialog.show(this, "", getResources().getString(R.string.loading), false);
        // Unlike registration, the user can dismiss this dialog with back, but the request keeps
        // running and its reply still reaches the handler.
        progressDialog.setCancelable(true);
        new Thread() {
            @Override
            public void run() {
                Message m = new Message();
                try {
                    // The server reply is shown to the user as-is. A failed request leaves "" (or
                    // null on an exception), which the handler reports as a failure.
                    m.obj = new ConnectWeb().findPasswordToWeb(sPhone);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Sent from finally, so every request produces exactly one message, even after
                    // an exception.
                    progressDialog.dismiss();
                    handler.sendMessage(m);
                }
            }
        }.start();
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.left_to_right_activity, R.anim.right_to_right_activity);
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // A failed request keeps the screen open so the user can try again.
            if (msg.obj == null || "".equals(msg.obj)) {
                Toast.makeText(ResetPasswordActivity.this, "找回密碼失敗，請稍後再試", Toast.LENGTH_SHORT).show();
                return;
            }
            // Closes the screen and broadcasts to login with the server's reply.
            Toast.makeText(ResetPasswordActivity.this, msg.obj + "", Toast.LENGTH_SHORT).show();
            finish();
            Intent intent = new Intent(BroadcastReceiverUtils.USER_To_LOGIN);
            intent.putExtra("from", "resetpassword");
            // This is the field set in onClick, the number the reset was requested for, not the
            // server's reply.
            intent.putExtra("sPhone", sPhone);
            ResetPasswordActivity.this.sendBroadcast(intent);
        }
    };
}
