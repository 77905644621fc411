/*
 * Shows the bundled privacy policy page and gates the next step of registration behind an agree
 * checkbox. The isAgree flag starts false, so the next button is disabled until the check text is
 * tapped; each tap swaps the checkbox icon and button background and flips the flag. Next opens
 * RegisterActivity and finishes this screen, so going back from registration skips the policy.
 */
package com.evroren.android.gfood.hk.activity.personal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.evroren.android.gfood.hk.R;
import com.evroren.android.gfood.hk.util.ManageApplication;

public class PrivacyPolicyActivity extends Activity implements View.OnClickListener {

	boolean isAgree;

	WebView webView;
	TextView textCheck, btnNext;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ManageApplication.getInstance().addActivity(this);

		this.setContentView(R.layout.layout_personal_register_privacy_policy);
		setUpViews();
	}

	public void setUpViews() {

		findViewById(R.id.register_privacy_policy_head_btn_left).setOnClickListener(this);

		webView = (WebView) findViewById(R.id.register_privacy_policy_webshow);

		textCheck = (TextView) findViewById(R.id.register_privacy_policy_bottom_text_check);
		btnNext = (TextView) findViewById(R.id.register_privacy_policy_bottom_btn_next);

		textCheck.setOnClickListener(this);
		btnNext.setOnClickListener(this);

		webView.loadUrl("file:///android_asset/privacy_policy.html");
		
		// Applies the initial false state so next cannot be pressed before agreeing.
		btnNext.setEnabled(isAgree);
	}

	@Override
	public void onClick(View v) {

		if (v.getId() == R.id.register_privacy_policy_head_btn_left) {
			finish();
			overridePendingTransition(R.anim.left_to_right_activity, R.anim.right_to_right_activity);
		} else if (v.getId() == R.id.register_privacy_policy_bottom_text_check) {
			// The icon is chosen from the value before the flip below, so a tap while unchecked
			// shows the checked icon and turns the button red.
			if (!isAgree) {
				textCheck.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.btn_checkbox_checked), null);
				btnNext.setBackgroundResource(R.drawable.drawable_round_red);
				
			} else {
				textCheck.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.btn_checkbox_unchecked),null);
				btnNext.setBackgroundResource(R.drawable.drawable_round_gray);
			}
			btnNext.setEnabled(isAgree = !isAgree);
		}else if(v.getId() == R.id.register_privacy_policy_bottom_btn_next) {
			startActivity(new Intent(this, RegisterActivity.class));
			overridePendingTransition(R.anim.no_change, R.anim.top_up_activity);
			finish();
		}
	}
	
   @Override
	public void onBackPressed() {
		// Closes with the same animation the next button uses.
		finish();
		overridePendingTransition(R.anim.no_change, R.anim.top_up_activity);
		}
}
