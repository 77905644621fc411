/*
 * Collects a rating and comment form and submits it through ConnectWeb. On creation getWebText
 * fetches, on one background thread, the project options for a picker dialog and the survey items
 * for a multi-choice grid, and handler then sets the grid adapter on the UI thread. Choosing a
 * project sets the button's text and stores that option's textId in its tag. submit reads every
 * field, reports the first failed check in a toast, and otherwise submitToWeb sends the data on a
 * thread; submitHandler shows a success dialog when the reply is "ok" and a failure dialog with a
 * retry that reruns submit.
 */
package com.evroren.android.gfood.hk.activity.clienttalk;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.evroren.android.gfood.hk.R;
import com.evroren.android.gfood.hk.bean.TextValue;
import com.evroren.android.gfood.hk.net.ConnectWeb;
import com.evroren.android.gfood.hk.net.HttpsUrl;
import com.evroren.android.gfood.hk.ui.DialogBuilder;
import com.evroren.android.gfood.hk.util.ManageApplication;
import com.evroren.android.gfood.hk.util.StaticUtils;

import java.util.ArrayList;

public class MyTalkActivity extends Activity implements View.OnClickListener {
	Button btnSubmit;
	GridView investigateGridview;
	ImageButton btnHeadLeft;
	Button projectName;
	EditText quotedPriceNo, companyName, commentContent;
	RatingBar serviceRatingbar, foodRatingbar;
	/**
	 * Labels for the picker dialog, index-aligned with projectNameList so one dialog position
	 * selects both the label and its textId.
	 */
	String[] projectNames = new String[0];
	private ProgressDialog progressDialog;
	/**
	 * Replaced from the background thread in getWebText; may become null if the fetch returns
	 * null.
	 */
	private ArrayList<TextValue> projectNameList = new ArrayList<TextValue>();
	private ArrayList<TextValue> investigateList = new ArrayList<TextValue>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ManageApplication.getInstance().addActivity(this);
		setContentView(R.layout.layout_client_talk_my_talk);
		initView();
	}

	private void initView() {
		StaticUtils.getScreen(this);
		findViewById(R.id.public_head_btn_right).setVisibility(View.GONE);
		btnHeadLeft = (ImageButton) findViewById(R.id.public_head_btn_left);
		btnHeadLeft.setOnClickListener(this);
		btnHeadLeft.setImageResource(R.drawable.btn_head_go_left);
		((TextView) findViewById(R.id.public_head_tv)).setText("我的評價");
		projectName = (Button) findViewById(R.id.my_talk_project_name);
		projectName.setOnClickListener(this);
		quotedPriceNo = (EditText) findViewById(R.id.my_talk_quoted_price_no);
		serviceRatingbar = (RatingBar) findViewById(R.id.my_talk_service_ratingbar);
		foodRatingbar = (RatingBar) findViewById(R.id.my_talk_food_ratingbar);
		companyName = (EditText) findViewById(R.id.my_talk_company_name);
		commentContent = (EditText) findViewById(R.id.my_talk_comment_content);
		btnSubmit = (Button) findViewById(R.id.my_talk_btn_submit);
		btnSubmit.setOnClickListener(this);
		investigateGridview = (GridView) findViewById(R.id.my_talk_investigate_gridview);
		// With no selector highlight, the compound checkbox drawable is the only visible mark of a
		// checked item.
		investigateGridview.setSelector(android.R.color.transparent);
		// The grid keeps each item's checked state by adapter position, whatever is on screen.
		investigateGridview.setChoiceMode(GridView.CHOICE_MODE_MULTIPLE);
		investigateGridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// view is the tapped item's own row; the grid has already toggled its state, so
				// the first tap checks the item.
				TextView t = (TextView) view;
				if (!investigateGridview.isItemChecked(position)) {
					t.setCompoundDrawablesWithIntrinsicBounds(
							getResources().getDrawable(R.drawable.btn_checkbox_unchecked), null, null, null);
				} else {
					t.setCompoundDrawablesWithIntrinsicBounds(
							getResources().getDrawable(R.drawable.btn_checkbox_checked), null, null, null);
				}
			}
		});
		getWebText();
	}

	/**
	 * The two lists are fetched one after another; if the first fetch throws, neither field is
	 * replaced and the second fetch is not attempted.
	 */
	private void getWebText() {
		progressDialog = ProgressDialog.show(MyTalkActivity.this, "", getResources().getString(R.string.loading), false);
		progressDialog.setCancelable(false);
		new Thread() {
			public void run() {
				try {
					projectNameList = new ConnectWeb().getWebTextList(HttpsUrl.url12);
					investigateList = new ConnectWeb().getWebTextList(HttpsUrl.url13);
					// projectNames stays empty when no options arrive, and the option dialog then
					// lists none.
					if (projectNameList != null && projectNameList.size() > 0) {
						projectNames = new String[projectNameList.size()];
						for (int i = 0; i < projectNameList.size(); i++) {
							projectNames[i] = projectNameList.get(i).textValue;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					progressDialog.dismiss();
				}
				// Sent after the try block, so the grid adapter is set even after a failed load;
				// it then shows no items.
				handler.sendMessage(new Message());
			}
		}.start();
	}

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			investigateGridview.setAdapter(new InvestigateGvAdapter());
		}
	};

	public class InvestigateGvAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// A null investigateList counts as no items, so the grid stays empty instead of
			// failing.
			return investigateList == null ? 0 : investigateList.size();
		}

		@Override
		public Object getItem(int position) {
			return investigateList == null ? null : investigateList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Ids are positions, matching the position-keyed checked state the grid keeps.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			InvestigateGvHolder investigateGvHolder;
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.item_investigate_gridview, parent, false);
				investigateGvHolder = new InvestigateGvHolder();
				investigateGvHolder.investigateGvName = (TextView) convertView
						.findViewById(R.id.investigate_gridview_name);
				convertView.setTag(investigateGvHolder);
			} else {
				investigateGvHolder = (InvestigateGvHolder) convertView.getTag();
			}
			investigateGvHolder.investigateGvName.setText(investigateList.get(position).textValue
					+ "");
			// A recycled row shows this item's checked state, not the one it showed before.
			investigateGvHolder.investigateGvName.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(
					investigateGridview.isItemChecked(position) ? R.drawable.btn_checkbox_checked : R.drawable.btn_checkbox_unchecked), null, null, null);
			return convertView;
		}
	}

	private class InvestigateGvHolder {
		TextView investigateGvName;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.public_head_btn_left) {
			// Closes with the same animations as onBackPressed.
			finish();
			overridePendingTransition(R.anim.left_to_right_activity,
					R.anim.right_to_right_activity);
		} else if (v.getId() == R.id.my_talk_project_name) {
			showProjectNameDialog();
		} else if (v.getId() == R.id.my_talk_btn_submit) {
			submit();
		}
	}

	private void submit() {
		// getTag() + "" gives the text "null" while no option has been chosen; otherwise it is the
		// textId set by showProjectNameDialog.
		final String sProjectName = projectName.getText().toString(),
				sProjectId = projectName.getTag() + "",
				sQuotedPriceNo = quotedPriceNo.getText().toString();
		final float serviceRatingbarValue = serviceRatingbar.getRating(),
				foodRatingbarValue = foodRatingbar.getRating();
		final String sCompanyName = companyName.getText().toString(),
				sCommentContent = commentContent.getText().toString(),
				sInvestigate = getInvestigateGridview();
		// Checks run in a fixed order and only the first failure is shown; comparisons are with
		// the empty string, so text of spaces passes.
		if ("".equals(sProjectName)) {
			Toast.makeText(MyTalkActivity.this, "請選擇選購項目/到會美食", Toast.LENGTH_SHORT).show();
		} else if ("".equals(sQuotedPriceNo)) {
			Toast.makeText(MyTalkActivity.this, "發票編號不能為空", Toast.LENGTH_SHORT).show();
		} else if (serviceRatingbarValue == 0.0f) {
			Toast.makeText(MyTalkActivity.this, "請選擇服務評分", Toast.LENGTH_SHORT).show();
		} else if (foodRatingbarValue == 0.0f) {
			Toast.makeText(MyTalkActivity.this, "請選擇食物評分", Toast.LENGTH_SHORT).show();
		} else if ("".equals(sCompanyName)) {
			Toast.makeText(MyTalkActivity.this, "名稱/公司名稱不能為空", Toast.LENGTH_SHORT).show();
		} else if ("".equals(sCommentContent)) {
			Toast.makeText(MyTalkActivity.this, "評語不能為空", Toast.LENGTH_SHORT).show();
		} else if ("".equals(sInvestigate)) {
			Toast.makeText(MyTalkActivity.this, "問卷調查至少選擇一項", Toast.LENGTH_SHORT).show();
		} else {
			submitToWeb(sProjectName, sProjectId, sQuotedPriceNo,
					serviceRatingbarValue, foodRatingbarValue, sCompanyName,
					sCommentContent, sInvestigate);
		}
	}

	private void submitToWeb(final String sProjectName,
			final String sProjectId, final String sQuotedPriceNo,
			final float serviceRatingbarValue, final float foodRatingbarValue,
			final String sCompanyName, final String sCommentContent,
			final String sInvestigate) {
		// Not cancellable, so the form cannot be touched until the thread dismisses it.
		progressDialog = ProgressDialog.show(MyTalkActivity.this, "", "正在提交表單", false);
		progressDialog.setCancelable(false);
		new Thread() {
			public void run() {
				// msg.obj stays null when submitMyTalk throws, and submitHandler treats that as a
				// failure.
				Message msg = new Message();
				try {
					String result = new ConnectWeb().submitMyTalk(sProjectName,
							sProjectId, sQuotedPriceNo, serviceRatingbarValue,
							foodRatingbarValue, sCompanyName, sCommentContent,
							sInvestigate);
					msg.obj = result;
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					progressDialog.dismiss();
				}
				submitHandler.sendMessage(msg);
			}
		}.start();
	}

	Handler submitHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The literal comes first, so a null msg.obj simply fails the comparison.
			if ("ok".equals(msg.obj)) {
				// Dialog size is four fifths of StaticUtils.sysWidth and three fifths of
				// sysHeight; for 1080 by 1920 that gives 864 by 1152.
				Dialog dialog = new DialogBuilder(MyTalkActivity.this,
						StaticUtils.sysWidth * 4 / 5,
						StaticUtils.sysHeight * 3 / 5).setTitle("提示")
						.setMessage("評論成功，等待管理員回覆！")
						.setButtons("確認", "",
								new DialogBuilder.OnDialogButtonClickListener() {
									@Override
									public void onDialogButtonClick(
											Context context, DialogBuilder builder,
											Dialog dialog, int dialogId, int which) {
										// Only BUTTON_LEFT finishes the activity; any other button
										// value does nothing here.
										if (which == BUTTON_LEFT) {
											finish();
										}
									}
								}).create();
				dialog.setCancelable(false);
				dialog.show();
			} else {
				Dialog dialog = new DialogBuilder(MyTalkActivity.this,
						StaticUtils.sysWidth * 4 / 5,
						StaticUtils.sysHeight * 3 / 5).setTitle("提示")
						.setMessage("評論失敗")
						.setButtons("關閉", "重試", new DialogBuilder.OnDialogButtonClickListener() {
							@Override
							public void onDialogButtonClick(Context context,
									DialogBuilder builder, Dialog dialog, int dialogId,
									int which) {
								if (which == BUTTON_LEFT) {
									finish();
								} else {
									// Retry calls submit again, which re-reads the still-filled
									// form and validates it before a new request.
									submit();
								}
							}
						}).create();
				dialog.setCancelable(false);
				dialog.show();
			}
		}
	};

	// Joins the ids of all checked survey items, each followed by a comma
	private String getInvestigateGridview() {
		// With items at positions 0 and 2 checked and textIds 5 and 9, the result is "5,9,"
		// including the trailing comma.
		String sInvestigate = "";
		// investigateList is null when the survey items failed to load: nothing is checked then.
		for (int i = 0; investigateList != null && i < investigateList.size(); i++) {
              // Reads the checked state the grid keeps by position, so hidden items count too.
              if (investigateGridview.isItemChecked(i)) {
				sInvestigate += investigateList.get(i).textId + ",";
			}
		}
		return sInvestigate;
	}

	/**
	 * When the project options failed to load, projectNames is empty and the dialog offers nothing
	 * to pick.
	 */
	private void showProjectNameDialog() {
		new DialogBuilder(MyTalkActivity.this, StaticUtils.sysWidth * 4 / 5,
				StaticUtils.sysHeight * 3 / 5).setTitle("選擇選購")
				.setItems(projectNames, new DialogBuilder.OnDialogItemClickListener() {
					@Override
					public void onDialogItemClick(Context context,
							DialogBuilder builder, Dialog dialog, int position) {
						projectName.setText(projectNames[position] + "");
						// Text and tag are set together, so submit always reads a label and id
						// from the same option.
						projectName.setTag(projectNameList.get(position).textId);
					}
				}).create().show();
	}

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.left_to_right_activity,
				R.anim.right_to_right_activity);
	}
}
