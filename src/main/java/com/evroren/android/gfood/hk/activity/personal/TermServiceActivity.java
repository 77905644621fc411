/*
 * Shows the disclaimer and terms page, read from the raw resource disclaimer and rendered as HTML
 * in a WebView. The left header button and back both close it with the same slide animation.
 */
package com.evroren.android.gfood.hk.activity.personal;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.evroren.android.gfood.hk.R;
import com.evroren.android.gfood.hk.util.ManageApplication;
import com.evroren.android.gfood.hk.util.StaticUtils;

/**
 * @description : 免責聲明與條款
 */
public class TermServiceActivity extends Activity implements View.OnClickListener {
    WebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ManageApplication.getInstance().addActivity(this);
        setContentView(R.layout.layout_personal_register_term_service);
        // Looked up before setUpViews, which loads the page into it.
        webView = (WebView) findViewById(R.id.register_term_service_webshow);
        setUpViews();
    }

    public void setUpViews() {
        this.findViewById(R.id.public_head_btn_left).setOnClickListener(this);
        this.findViewById(R.id.public_head_btn_right).setVisibility(View.GONE);
        ((TextView) this.findViewById(R.id.public_head_tv)).setText("免責聲明興條款");
        String str = StaticUtils.getContent(R.raw.disclaimer, this);
        // With no base URL, the page is rendered from the string alone, read as UTF-8 HTML.
        webView.loadDataWithBaseURL(null, str, "text/html", "utf-8", null);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.public_head_btn_left) {
            finish();
            overridePendingTransition(R.anim.left_to_right_activity, R.anim.right_to_right_activity);
        }
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.left_to_right_activity, R.anim.right_to_right_activity);
    }
}
