/*
 * Shows the user's coupons in three swipeable tabs, unused, used and expired, each a fragment
 * built with the member id read from the "user" preferences. onCreate reads userId before init so
 * the fragments receive it. init fills the pager, and initTabBar then attaches the tab bar to that
 * pager with a red indicator and line.
 */
package com.dorrirel.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageButton;

import com.dorrirel.R;
import com.dorrirel.fragment.CounponOutTimeFragment;
import com.dorrirel.fragment.CounponUnuseFragment;
import com.dorrirel.fragment.CounponUsedFragment;
import com.dorrirel.tabmenu.SimpleTabLayout;
import com.dorrirel.util.HandyTabBar;
import com.dorrirel.util.TabBarStyle;

import java.util.ArrayList;

public class CouponActivity extends FragmentActivity implements OnClickListener{
	private CouponActivity mContext;
	private ImageButton back;
	/**
	 * Tab titles in page order; their count also sets the page count, so it must match the number
	 * of fragments added in init.
	 */
	private String[] items={"未使用","已使用","已过期"};
	private ViewPager vp;
	private ArrayList<Fragment> pages;
	private HandyTabBar tabBar ;
	private TabBarStyle mTabBarStyle;
	private String userId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.coupon_activity_layout);
		mContext = this;
		SharedPreferences cookie = getSharedPreferences("user", MODE_PRIVATE);
		userId = cookie.getString("userId", "");
		init();
		initTabBar();
	}
	

	private void init() {
		back = (ImageButton) findViewById(R.id.mine_myCoupon_back);
		tabBar = (HandyTabBar) findViewById(R.id.classify_tab_bar);
		vp = (ViewPager) findViewById(R.id.classify_view_pager);
		
		// The order of the adds fixes page order: index 0 is unused, 1 is used and 2 is expired,
		// matching items.
		pages = new ArrayList<Fragment>();
		Fragment unused = new CounponUnuseFragment(userId);
		Fragment used = new CounponUsedFragment(userId);
		Fragment expired = new CounponOutTimeFragment(userId);
		pages.add(unused);
		pages.add(used);
		pages.add(expired);
		vp.setAdapter(new MyClassAdapter(getSupportFragmentManager()));
		back.setOnClickListener(this);
	}
	
	private void initTabBar() {
		mTabBarStyle = new TabBarStyle.Builder(mContext)
		.setDrawIndicator(0)
		.setIndicatorColorResource(R.color.red)
		.setDrawDivider(false)
		.setDrawLine(1)
		.setlineColorResource(R.color.red)
		.setIndicatorHeight(6)
		.build();

		SimpleTabLayout baseTabLayout = new SimpleTabLayout();
		// Runs after init, so the pager it attaches to already has its adapter.
		tabBar.attachToViewPager(vp, baseTabLayout, mTabBarStyle);

	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mine_myCoupon_back:
			finish();
			break;

		default:
			break;
		}
	}
	
	

	class MyClassAdapter extends FragmentPagerAdapter{

		public MyClassAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int index) {
			// Fragments are created once in init and handed out by index; nothing is built here.
			return pages.get(index);
		}

		@Override
		public int getCount() {
			// Returns 3 from the titles array; a fourth title without a fourth fragment would make
			// getItem(3) throw.
			return items.length;
		}
		
		@Override
		public CharSequence getPageTitle(int position) {
			return items[position];
		}
		
	}
}
