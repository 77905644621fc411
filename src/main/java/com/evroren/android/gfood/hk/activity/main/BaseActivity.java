/*
 * Sets up the sliding left menu for the activities that extend it. The menu layout goes behind the
 * content and the menu fragment is placed in it. The shadow, offset, fade and full-screen touch
 * mode are then configured.
 */
package com.evroren.android.gfood.hk.activity.main;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.evroren.android.gfood.hk.R;
import com.evroren.android.gfood.hk.activity.main.fragment.MenuFragment;
import com.ttx.android.left.slidingmenu.lib.SlidingMenu;
import com.ttx.android.left.slidingmenu.lib.app.SlidingFragmentActivity;

public class BaseActivity extends SlidingFragmentActivity{
    protected Fragment mFrag;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBehindContentView(R.layout.layout_left_frame);

        // Only a fresh start adds a new MenuFragment; after a restore the FragmentManager has
        // already recreated it, so it is looked up instead of being added a second time.
        if(savedInstanceState == null){
            FragmentTransaction t = this.getSupportFragmentManager().beginTransaction();
            mFrag = new MenuFragment();
            t.replace(R.id.left_menu_fragment, mFrag);
            t.commit();
        }else{
            mFrag = this.getSupportFragmentManager().findFragmentById(R.id.left_menu_fragment);
        }

        SlidingMenu sm = getSlidingMenu();
        sm.setShadowWidthRes(R.dimen.shadow_width);
        sm.setShadowDrawable(R.drawable.shadow);
        sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
        sm.setFadeDegree(0.35f);
        sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
    }
}
