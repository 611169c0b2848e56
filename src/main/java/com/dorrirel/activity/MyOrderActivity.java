/*
 * Builds a row of six text tabs and a ViewPager of six order fragments, kept in the same order so
 * that tab i and page i match. A tab click moves the pager to the index stored in the tab's tag,
 * and each page change recolours the tabs through select, so clicks and swipes share one path. The
 * WeChat API is registered first because each fragment receives it in its constructor.
 */
package com.dorrirel.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorrirel.R;
import com.dorrirel.fragment.AllOrderFragment;
import com.dorrirel.fragment.OrderReturnFragment;
import com.dorrirel.fragment.OrderSendedFragment;
import com.dorrirel.fragment.OrderUnJudgeFragment;
import com.dorrirel.fragment.OrderUnSendFragment;
import com.dorrirel.fragment.OrderUnpayFragment;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;

/**
 * My orders, one tab per state: all, unpaid, not shipped, shipped, to review and returns. The
 * "flag" extra ("1" to "5", none for all) picks the tab shown first. Every tab's rows pay through
 * the WeChat API made here.
 */
public class MyOrderActivity extends FragmentActivity implements OnClickListener {
	/** The app's WeChat id, the one MyAplication gives the share setup. */
	private static final String APP_ID = "YOUR_WEIXIN_APP_ID";
	private ImageButton back;
	private ViewPager vp;
	private String[] items = { "全部", "待付款", "待发货", "待收货", "待评价", "退换" };
	private TextView[] tabs = new TextView[items.length];
	private ArrayList<Fragment> pages;
	/** Also read by an order fragment that the system re-creates. */
	public IWXAPI msgApi;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_order_activity);
		// This has to run before init, where the fragments are built with msgApi.
		msgApi = WXAPIFactory.createWXAPI(this, APP_ID);
		msgApi.registerApp(APP_ID);
		init();
	}

	private void init() {
		back = (ImageButton) findViewById(R.id.my_order_back);
		vp = (ViewPager) findViewById(R.id.my_order_viewpager);
		LinearLayout tabRow = (LinearLayout) findViewById(R.id.my_order_tabs);
		pages = new ArrayList<Fragment>();
		pages.add(new AllOrderFragment(msgApi, this));
		pages.add(new OrderUnpayFragment(msgApi, this));
		pages.add(new OrderUnSendFragment(msgApi, this));
		pages.add(new OrderSendedFragment(msgApi, this));
		pages.add(new OrderUnJudgeFragment(msgApi, this));
		pages.add(new OrderReturnFragment(msgApi, this));
		for (int i = 0; i < items.length; i++) {
			tabs[i] = new TextView(this);
			tabs[i].setText(items[i]);
			tabs[i].setGravity(Gravity.CENTER);
			// The tag is the tab's index; onClick reads it back as an Integer to choose the page.
			tabs[i].setTag(i);
			tabs[i].setOnClickListener(this);
			// A zero width with weight 1 splits the row evenly among the six tabs.
			tabRow.addView(tabs[i], new LinearLayout.LayoutParams(0,
					LinearLayout.LayoutParams.MATCH_PARENT, 1));
		}
		vp.setAdapter(new OrderPagerAdapter(getSupportFragmentManager()));
		vp.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				select(position);
			}
		});
		// MineFragment sends no flag for all orders, else "1" unpaid ... "5" returns.
		String flag = getIntent().getStringExtra("flag");
		// A missing flag opens "全部", and "3" opens index 3, "待收货". A flag that is not a number
		// makes parseInt throw.
		int first = flag == null ? 0 : Integer.parseInt(flag);
		vp.setCurrentItem(first);
		// select is called directly because setting page 0, which is already current, raises no
		// onPageSelected. A flag outside 0 to 5 highlights no tab here.
		select(first);
		back.setOnClickListener(this);
	}

	private void select(int position) {
		for (int i = 0; i < tabs.length; i++) {
			// The chosen tab gets the title colour and every other tab black, so an old highlight
			// is cleared on each call.
			tabs[i].setTextColor(getResources().getColor(
					i == position ? R.color.title : R.color.black));
		}
	}

	class OrderPagerAdapter extends FragmentPagerAdapter {

		public OrderPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Returns the fragments built in init rather than creating new ones.
			return pages.get(position);
		}

		@Override
		public int getCount() {
			return pages.size();
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.my_order_back) {
			finish();
		} else {
			// Any other clicked view is taken to be a tab with an Integer tag.
			vp.setCurrentItem((Integer) v.getTag());
		}
	}
}
