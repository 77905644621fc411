/*
 * Shows a grouped list of registration areas and returns the picked area to the caller as an
 * activity result. On creation it opens a non-cancelable progress dialog and loads the groups from
 * ConnectWeb on a background thread. A message to listHandler then builds the pinned-header list
 * on the main thread. SectionComposerAdapter flattens the groups into one run of rows, with each
 * group's areaNameList forming a section titled by that group's areaName. Picking a row finishes
 * with result_areaName and result_areaProce, while back or the left header button finishes with
 * the selectArea extra that was passed in.
 */
package com.evroren.android.gfood.hk.activity.personal;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.evroren.android.gfood.hk.R;
import com.evroren.android.gfood.hk.bean.Area;
import com.evroren.android.gfood.hk.bean.RigisterArea;
import com.evroren.android.gfood.hk.net.ConnectWeb;
import com.evroren.android.gfood.hk.ui.SosUniversalAdapter;
import com.evroren.android.gfood.hk.ui.SosUniversalListView;
import com.evroren.android.gfood.hk.util.ManageApplication;

import java.util.ArrayList;

/**
 * @description : 註冊地區選擇
 */
public class RegisterAreaActivity extends Activity implements View.OnClickListener {
    /**
     * Groups of areas from the server. The loader thread replaces this list as a whole, and
     * listHandler reads it once the message arrives.
     */
    ArrayList<RigisterArea> areaList = new ArrayList<RigisterArea>();
    SectionComposerAdapter adapter;
    SosUniversalListView areaListView;

    /**
     * Shown while the area list loads and dismissed in the loader thread's finally block, whether
     * or not the request succeeded.
     */
    private ProgressDialog myDialog;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ManageApplication.getInstance().addActivity(this);
        setContentView(R.layout.layout_personal_register_area);
        setUpViews();
    }

    public void setUpViews() {
        this.findViewById(R.id.public_head_btn_left).setOnClickListener(this);
        this.findViewById(R.id.public_head_btn_right).setVisibility(
                View.GONE);
        ((TextView) this.findViewById(R.id.public_head_tv))
                .setText("區域選擇");
        getAreaList();
    }

    /**
     * Loads the groups off the main thread, so the network call does not block the UI. The dialog
     * is non-cancelable, so the user waits for the result.
     */
    private void getAreaList() {
        myDialog = ProgressDialog.show(this, "", getResources().getString(R.string.loading), false);
        myDialog.setCancelable(false);
        new Thread() {
            @Override
            public void run() {
                try {
                    areaList = new ConnectWeb().getRegisterAreaList();
                    // Sent only when the request returns without throwing. On an exception no
                    // message is sent, so the list stays unset and only the dialog closes.
                    listHandler.sendMessage(new Message());
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    myDialog.dismiss();
                }
            }
        }.start();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.public_head_btn_left) {
            returnRegister();
        }
    }

    @Override
    public void onBackPressed() {
        returnRegister();
    }

    /**
     * Leaving without a pick sends back the "selectArea" extra this screen was started with, as
     * "result_areaName", so the caller keeps its previous choice.
     */
    private void returnRegister() {
        Intent intent = new Intent(this, RegisterActivity.class);
        intent.putExtra("result_areaName", getIntent().getStringExtra("selectArea"));
        this.setResult(RESULT_OK, intent);
        this.finish();
        overridePendingTransition(R.anim.left_to_right_activity, R.anim.right_to_right_activity);
    }

    /**
     * Created with the activity on the main thread, so handleMessage runs there and can touch
     * views. Setup is skipped when the server returned null, which leaves the list empty.
     */
    Handler listHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (areaList != null) {
                areaListView = (SosUniversalListView) findViewById(R.id.register_area_sosUniversalListView);
                // The header is inflated with the list as parent but not attached, so it gets the
                // list's layout params while configurePinnedHeader fills it separately.
                areaListView.setPinnedHeaderView(LayoutInflater.from(RegisterAreaActivity.this).inflate(R.layout.item_composer_header, areaListView, false));
                // adapter is assigned here so the click listener below can look up the tapped row.
                areaListView.setAdapter(adapter = new SectionComposerAdapter(areaList));
                areaListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Intent intent = new Intent(RegisterAreaActivity.this, RegisterActivity.class);
                        // position is a flat row index that getItem maps back into its group. For
                        // example, with groups of 3 and 2 rows, position 4 is the second area of
                        // the second group.
                        intent.putExtra("result_areaName", adapter.getItem(position).areaName);
                        intent.putExtra("result_areaProce", adapter.getItem(position).areaPrice);  //把所选择的区域的价格传回
                        // Both picking and leaving report RESULT_OK, and only a pick adds
                        // result_areaProce.
                        RegisterAreaActivity.this.setResult(RESULT_OK, intent);
                        RegisterAreaActivity.this.finish();
                        overridePendingTransition(R.anim.left_to_right_activity, R.anim.right_to_right_activity);
                    }
                });
            }
        }
    };

    /**
     * 列表填充处理
     */
    class SectionComposerAdapter extends SosUniversalAdapter {
        /**
         * Every row count and index below is computed from this list on each call, and nothing is
         * cached.
         */
        ArrayList<RigisterArea> areaList;

        public SectionComposerAdapter(ArrayList<RigisterArea> areaList) {
            super();
            this.areaList = areaList;
        }

        /**
         * Total rows is the sum of every group's areaNameList size, and section headers take no
         * rows of their own. For example, groups of 3 and 2 give 5.
         */
        @Override
        public int getCount() {
            int c = 0;
            for (int i = 0; i < areaList.size(); i++) {
                c += areaList.get(i).areaNameList.size();
            }
            return c;
        }

        /**
         * Walks the groups with c as the first row index of the current group, until position
         * falls in [c, c + size). With sizes 3 and 2, position 4 misses rows 0..2, c becomes 3,
         * and item 4 - 3 = 1 of the second group is returned. A position past the last row returns
         * null.
         */
        @Override
        public Area getItem(int position) {
            Area rtA = null;
            int c = 0;
            for (int i = 0; i < areaList.size(); i++) {
                if (position >= c && position < c + areaList.get(i).areaNameList.size()) {
                    rtA = areaList.get(i).areaNameList.get(position - c);
                    break;
                } else {
                    c += areaList.get(i).areaNameList.size();
                }
            }
            return rtA;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Left empty because the list is loaded in one request, so no further page is fetched.
         */
        @Override
        protected void onNextPageRequested(int page) {
        }

        /**
         * The header text shows only on rows the base adapter marks as the start of a section.
         * Other rows hide it, so a group's title is not repeated.
         */
        @Override
        protected void bindSectionHeader(View view, int position, boolean displaySectionHeader) {
            if (displaySectionHeader) {
                view.findViewById(R.id.item_register_area_sosUniversalListView_header).setVisibility(View.VISIBLE);
                TextView lSectionTitle = (TextView) view.findViewById(R.id.item_register_area_sosUniversalListView_header);
                // The title comes from the group holding this row. For example, row 3 with sizes 3
                // and 2 is in section 1.
                lSectionTitle.setText(getSections()[getSectionForPosition(position)]);
            } else {
                view.findViewById(R.id.item_register_area_sosUniversalListView_header).setVisibility(View.GONE);
            }
        }

        @Override
        public View getAmazingView(int position, View convertView, ViewGroup parent) {
            View res = convertView;
            // A recycled row view is reused, and only its name text is reset below.
            if (res == null)
                res = getLayoutInflater().inflate(R.layout.item_composer, null);

            TextView lName = (TextView) res.findViewById(R.id.item_register_area_sosUniversalListView_name_tv);
            lName.setText(getItem(position).areaName);
            return res;
        }

        @Override
        public void configurePinnedHeader(View header, int position, int alpha) {
            // The pinned header shows the title of the section holding the given row, on a light
            // grey background.
            TextView lSectionHeader = (TextView) header;
            lSectionHeader.setText(getSections()[getSectionForPosition(position)]);
            lSectionHeader.setBackgroundColor(Color.rgb(238, 238, 238));
        }

        /**
         * Clamps section into [0, size - 1] and returns the flat index of that group's first row,
         * which is the sum of the sizes before it. With sizes 3 and 2, section 1 gives 3. With no
         * groups, the loop never runs and 0 is returned.
         */
        @Override
        public int getPositionForSection(int section) {
            if (section < 0)
                section = 0;
            if (section >= areaList.size())
                section = areaList.size() - 1;
            int c = 0;
            for (int i = 0; i < areaList.size(); i++) {
                if (section == i) {
                    return c;
                }
                c += areaList.get(i).areaNameList.size();
            }
            return 0;
        }

        /**
         * Uses the same running offset as getItem to find the group holding position, and returns
         * -1 when position is beyond the last row.
         */
        @Override
        public int getSectionForPosition(int position) {
            int c = 0;
            for (int i = 0; i < areaList.size(); i++) {
                if (position >= c && position < c + areaList.get(i).areaNameList.size()) {
                    return i;
                }
                c += areaList.get(i).areaNameList.size();
            }
            return -1;
        }

        /**
         * Returns section titles in group order, so an index from getSectionForPosition selects
         * the matching title.
         */
        @Override
        public String[] getSections() {
            String[] res = new String[areaList.size()];
            for (int i = 0; i < areaList.size(); i++) {
                res[i] = areaList.get(i).areaName;
            }
            return res;
        }
    }

}
