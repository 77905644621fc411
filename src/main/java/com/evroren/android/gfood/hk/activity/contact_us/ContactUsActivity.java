/*
 * Shows the contact page and turns each tap into an outside action. The two phone entries open the
 * dialer with a number filled in, the email entry opens a chooser of mail apps with the recipient
 * preset, and the web entry opens a browser view. The header's left button and the system back key
 * both finish the page with the same slide-out animation. A cart-change receiver is registered
 * when the views are set up and unregistered in onDestroy, so the two calls must stay paired.
 */
package com.evroren.android.gfood.hk.activity.contact_us;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evroren.android.gfood.hk.R;
import com.evroren.android.gfood.hk.util.BroadcastReceiverUtils;
import com.evroren.android.gfood.hk.util.ManageApplication;

public class ContactUsActivity extends Activity implements View.OnClickListener{
    TextView headText;
    Button btnHeadCartNum;
    TextView btnBuyPhone;
    TextView btnQueryPhone;
    TextView btnEmail;
    TextView btnURL;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ManageApplication.getInstance().addActivity(this);
        setContentView(R.layout.layout_contact_us);
        initView();
    }

    private void initView() {
        // The shared header's right button has no use on this page, so it is removed from the
        // layout; the left one acts as back and is handled in onClick.
        findViewById(R.id.public_head_btn_right).setVisibility(View.GONE);
        findViewById(R.id.public_head_btn_left).setOnClickListener(this);

        ((TextView)findViewById(R.id.public_head_tv)).setText("聯絡我們");

        btnBuyPhone = (TextView) findViewById(R.id.contact_us_btn_buy_phone);
        btnBuyPhone.setOnClickListener(this);

        btnQueryPhone = (TextView) findViewById(R.id.contact_us_btn_query_phone);
        btnQueryPhone.setOnClickListener(this);

        btnEmail = (TextView) findViewById(R.id.contact_us_btn_email);
        btnEmail.setOnClickListener(this);

        btnURL = (TextView) findViewById(R.id.contact_us_btn_company_url);
        btnURL.setOnClickListener(this);

        // Unregistering a receiver that was never registered throws IllegalArgumentException, so
        // if this call moves out of initView, the matching unregister in onDestroy must move with
        // it.
        registerReceiver(change_shopcart_head_sum, new IntentFilter(BroadcastReceiverUtils.CHANGE_SHOPCART_HEAD_SUM_AND_SHPOCART_LIST));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(change_shopcart_head_sum);
    }

    BroadcastReceiver change_shopcart_head_sum = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    };

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.contact_us_btn_buy_phone) {
            // ACTION_DIAL only fills the number into the dialer and leaves placing the call to the
            // user, so no call permission is needed.
            Uri uri = Uri.parse("tel:12345678");
            Intent intent = new Intent(Intent.ACTION_DIAL, uri);
            startActivity(intent);
            overridePendingTransition(R.anim.right_to_left_activity, R.anim.left_to_left_activity);
        } else if (v.getId() == R.id.contact_us_btn_query_phone) {
            Uri uri = Uri.parse("tel:87654321");
            Intent intent = new Intent(Intent.ACTION_DIAL, uri);
            startActivity(intent);
            overridePendingTransition(R.anim.right_to_left_activity, R.anim.left_to_left_activity);
        } else if (v.getId() == R.id.contact_us_btn_email) {
            String[] reciver = new String[]{"info@shop.example"};
            String mySbuject = "";
            String[] myCc = new String[]{};
            String mybody = "";
            Intent myIntent = new Intent(android.content.Intent.ACTION_SEND);
            // The message/rfc822 type limits the chooser to apps that handle email messages rather
            // than every app that accepts shared text.
            myIntent.setType("message/rfc822");
            myIntent.putExtra(android.content.Intent.EXTRA_EMAIL, reciver);
            // EXTRA_EMAIL and EXTRA_CC are arrays and EXTRA_SUBJECT a String, the types that
            // receiving apps read them by.
            myIntent.putExtra(android.content.Intent.EXTRA_CC, myCc);
            myIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, mySbuject);
            myIntent.putExtra(android.content.Intent.EXTRA_TEXT, mybody);
            // Wrapping the intent in a chooser shows the app picker on every tap, even when a
            // default mail app is set.
            startActivity(Intent.createChooser(myIntent, ""));
        } else if (v.getId() == R.id.contact_us_btn_company_url) {
            Uri uri = Uri.parse("https://www.shop.example/");
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);

        } else if (v.getId() == R.id.public_head_btn_left) {
            // Same exit path as onBackPressed, so the header back button and the system back key
            // animate alike.
            finish();
            overridePendingTransition(R.anim.no_change, R.anim.right_to_right_activity);
        }
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.no_change, R.anim.right_to_right_activity);
    }
}
