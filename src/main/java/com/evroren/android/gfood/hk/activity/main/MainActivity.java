/*
 * Hosts the main screen: a two-page ViewPager under two header tabs, the left sliding menu
 * inherited from BaseActivity, and a cart count badge. Tab clicks and page swipes both recolor the
 * tabs and move the underline, and a page change also switches the menu's touch mode. The badge is
 * filled from ShopCartMgr at setup and again on each cart-change broadcast, and the receiver is
 * released in onDestroy. Back must be pressed twice within the wait time to leave.
 */
package com.evroren.android.gfood.hk.activity.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.evroren.android.gfood.hk.R;
import com.evroren.android.gfood.hk.activity.cart.ShopCartActivity;
import com.evroren.android.gfood.hk.activity.main.fragment.GfoodPagerMainFragment;
import com.evroren.android.gfood.hk.activity.main.fragment.GfoodPagerMainListFragment;
import com.evroren.android.gfood.hk.db.ShopCartMgr;
import com.evroren.android.gfood.hk.util.BroadcastReceiverUtils;
import com.evroren.android.gfood.hk.util.LoginCodeUtil;
import com.evroren.android.gfood.hk.util.ManageApplication;
import com.evroren.android.gfood.hk.util.StaticUtils;
import com.evroren.android.gfood.hk.util.permission.PermissionUtils;
import com.ttx.android.left.slidingmenu.lib.SlidingMenu;

import java.util.ArrayList;

public class MainActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * Fragments served by the adapter; list order is page order, so the list must be filled before
	 * setAdapter.
	 */
	private ArrayList<Fragment> pagerItemList = new ArrayList<Fragment>();
	ViewPager gfoodViewPager;

	TextView btnLeftMemu;
	TextView btnRightMemu;

	TextView btnCartNum;

	ShopCartMgr shopCartMgr;
	SlidingMenu sm;
	View leftMenuBottom;
	View rightMenuBottom;

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_viewpager_main);
		StaticUtils.getScreen(this);
		PermissionUtils.getPersimmions(MainActivity.this);
        initView();
    }

	private void initView() {

		sm = getSlidingMenu();
		shopCartMgr = new ShopCartMgr(this);
		findViewById(R.id.main_head_btn_showLeft).setOnClickListener(this);
		findViewById(R.id.main_head_btn_showRight).setOnClickListener(this);

		btnCartNum = (TextView) findViewById(R.id.main_head_cart_num);
		btnCartNum.setOnClickListener(this);
		// The badge is filled once here; later updates come through the receiver registered next,
		// which must stay paired with the unregister in onDestroy.
		setHeadCartSum();
		registerReceiver(change_shopcart_head_sum, new IntentFilter(BroadcastReceiverUtils.CHANGE_SHOPCART_HEAD_SUM_AND_SHPOCART_LIST));

		btnLeftMemu = (TextView) findViewById(R.id.main_head_menu_btn_left);
		btnRightMemu = (TextView) findViewById(R.id.main_head_menu_btn_right);
		leftMenuBottom = findViewById(R.id.main_head_menu_left_bottom);
		rightMenuBottom = findViewById(R.id.main_head_menu_right_bottom);
		btnLeftMemu.setOnClickListener(this);
		btnRightMemu.setOnClickListener(this);


		gfoodViewPager = (ViewPager) findViewById(R.id.gfood_viewpager);
		gfoodViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int position) {
				switch (position){
					case 0:
						getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
						btnLeftMemu.setTextColor(Color.rgb(238, 0, 0));
						btnRightMemu.setTextColor(Color.rgb(51, 51, 51));
						leftMenuBottom.setVisibility(View.VISIBLE);
						rightMenuBottom.setVisibility(View.INVISIBLE);
						break;
					default:
						// On any page after the first, margin mode means only a drag from the
						// screen edge opens the menu, so horizontal swipes reach the ViewPager
						// instead.
						getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
						btnLeftMemu.setTextColor(Color.rgb(51, 51, 51));
						btnRightMemu.setTextColor(Color.rgb(238, 0, 0));
						leftMenuBottom.setVisibility(View.INVISIBLE);
						rightMenuBottom.setVisibility(View.VISIBLE);
						break;
				}
			}
			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
		pagerItemList.add(new GfoodPagerMainFragment());
		pagerItemList.add(new GfoodPagerMainListFragment());

		gfoodViewPager.setCurrentItem(0);

		// The first page's touch mode is set here directly rather than through onPageSelected,
		// because page 0 is selected before the adapter is attached.
		getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		gfoodViewPager.setAdapter(new GfoodViewPagerAdapter(getSupportFragmentManager()));

	}

	private void setHeadCartSum() {
		if(shopCartMgr == null){
			shopCartMgr = new ShopCartMgr(this);
		}
		// The total is taken for the current user id. A count of zero or less hides the badge;
		// otherwise the number is shown, so a total of 3 shows the text 3.
		int cartNum = new ShopCartMgr(this).getTotalSum(LoginCodeUtil.getUser_id(this));
		if (cartNum <= 0) {
			btnCartNum.setVisibility(View.GONE);
		} else {
			btnCartNum.setVisibility(View.VISIBLE);
			// A String must be passed here: passing the int alone would call
			// TextView.setText(int), which looks up a string resource with that id.
			btnCartNum.setText("" + cartNum);
		}
	}

	BroadcastReceiver change_shopcart_head_sum = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			setHeadCartSum();
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(change_shopcart_head_sum);
	}

	@Override
	public void onClick(View v) {
		// Tab clicks apply the same styling as onPageSelected before moving the pager, so the
		// header changes at once; keep both places in step when changing colors.
		if (v.getId() == R.id.main_head_menu_btn_left) {
			btnLeftMemu.setTextColor(Color.rgb(238, 0, 0));
			btnRightMemu.setTextColor(Color.rgb(51, 51, 51));
			leftMenuBottom.setVisibility(View.VISIBLE);
			rightMenuBottom.setVisibility(View.INVISIBLE);
			gfoodViewPager.setCurrentItem(0);
		}else if(v.getId() == R.id.main_head_menu_btn_right){
			btnLeftMemu.setTextColor(Color.rgb(51, 51, 51));
			btnRightMemu.setTextColor(Color.rgb(238, 0, 0));
			leftMenuBottom.setVisibility(View.INVISIBLE);
			rightMenuBottom.setVisibility(View.VISIBLE);
			gfoodViewPager.setCurrentItem(1);
		}else if (v.getId() == R.id.main_head_btn_showLeft) {
			sm.showMenu(true);
		} else if(v.getId() == R.id.main_head_btn_showRight || v.getId() == R.id.main_head_cart_num){
			startActivity(new Intent(this, ShopCartActivity.class));
			overridePendingTransition(R.anim.right_to_left_activity, R.anim.left_to_left_activity);
		}
	}

	public class GfoodViewPagerAdapter extends FragmentPagerAdapter {

		public GfoodViewPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return pagerItemList.size();
		}

		@Override
		public Fragment getItem(int position) {
			Fragment fragment = null;
			// Positions past the end of the list fall back to the first fragment; with two pages,
			// position 2 would return the first page's fragment.
			if (position < pagerItemList.size()) {
				fragment = pagerItemList.get(position);
			} else {
				fragment = pagerItemList.get(0);
			}
			return fragment;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The menu key toggles the sliding menu, and returning false keeps an options menu from
		// being shown.
		toggle();
		return false;
	}

	/** 记录第一次点击的触屏事件的等待时间 */
	long waitTime = 2000;
	/** 记录当前获得焦点的触屏事件的时间 */
	long touchTime = 0;

	@Override
	public void onBackPressed() {
		long currentTime = System.currentTimeMillis();
		// touchTime starts at 0, so the first press always shows the toast and records its time. A
		// second press 1500 ms later gives 1500 < 2000 and exits, while one 2500 ms later only
		// shows the toast again and restarts the window.
		if ((currentTime - touchTime) >= waitTime) {
			Toast.makeText(this, "再按一次退出", Toast.LENGTH_SHORT).show();
			touchTime = currentTime;
		} else {
			//彻底退出程序
			finish();
			ManageApplication.getInstance().exit();
		}
	}



}
