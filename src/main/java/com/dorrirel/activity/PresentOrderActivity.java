/*
 * Shows three order pages in a ViewPager, paired with a tab bar, plus a back button that closes
 * the activity. onCreate inflates the layout, init builds the three fragments and the pager
 * adapter, and initTabBar then styles the tab bar and attaches it to the pager. The order matters
 * because initTabBar uses the tab bar and pager views that init looks up.
 */
package com.dorrirel.activity;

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
import com.dorrirel.fragment.FinishPresentFragment;
import com.dorrirel.fragment.SendedPresentFragment;
import com.dorrirel.fragment.UnSendPresentFragment;
import com.dorrirel.tabmenu.SimpleTabLayout;
import com.dorrirel.util.HandyTabBar;
import com.dorrirel.util.TabBarStyle;

import java.util.ArrayList;

public class PresentOrderActivity extends FragmentActivity implements
		OnClickListener {
	private ImageButton back;
	private PresentOrderActivity mContext;

	private ViewPager vp;
	/**
	 * Tab titles. Their length sets the adapter's page count, so they must stay in step, position
	 * by position, with the three fragments added to pages.
	 */
	private String[] items = { "待发货", "已发货", "已完成" };

	private TabBarStyle mTabBarStyle;
	private HandyTabBar tabBar;
	private ArrayList<Fragment> pages;
	private String flag;

	protected void onCreate(Bundle savedInstanceState) {
		// A window feature must be requested before setContentView, or Android throws when the
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.present_order_layout);
		mContext = this;
		init();
		initTabBar();
	}

	private void init() {
		back = (ImageButton)findViewById(R.id.present_order_back);
		tabBar = (HandyTabBar) findViewById(R.id.present_order_tab_bar);
		vp = (ViewPager) findViewById(R.id.present_order_viewpager);
		pages = new ArrayList<Fragment>();
		UnSendPresentFragment unSend = new UnSendPresentFragment();
		SendedPresentFragment sended = new SendedPresentFragment();
		FinishPresentFragment done = new FinishPresentFragment();
		pages.add(unSend);
		pages.add(sended);
		pages.add(done);
		vp.setAdapter(new MyClassAdapter(getSupportFragmentManager()));
		back.setOnClickListener(this);

	}

	private void initTabBar() {
		mTabBarStyle = new TabBarStyle.Builder(mContext)
				.setDrawIndicator(1)
				.setIndicatorColorResource(R.color.red)
				.setDrawDivider(false)
				.setDrawLine(0)
				.setlineColorResource(R.color.red)
				.setIndicatorHeight(6)
				.build();
		SimpleTabLayout simpleTabLayout = new SimpleTabLayout();
		tabBar.attachToViewPager(vp, simpleTabLayout, mTabBarStyle);
	}

	class MyClassAdapter extends FragmentPagerAdapter {

		public MyClassAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Returns the prebuilt instance for a position. Indices 0 to 2 line up with the titles
			// in items.
			return pages.get(position);
		}

		@Override
		public int getCount() {
			return items.length;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return items[position];
		}

	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.present_order_back:
			finish();
			break;

		default:
			break;
		}
	}

}
