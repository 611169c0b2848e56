/*
 * Checks the coupon screen and the present order screen for member 1, whose coupons and present
 * orders already sit in the shop server. page taps a tab and waits for its fragment view, and
 * awaitRows waits for a list's adapter and reads one text per row. The present order tabs are
 * paged by calling the fragment's refresh listener directly, and the last test repeats the paging
 * failure case under an Outage.
 */
package com.dorrirel.activity;

import static com.dorrirel.Shop.until;
import static com.dorrirel.Shop.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrirel.R;
import com.dorrirel.pulltorefresh.PullToRefreshLayout;
import com.dorrirel.pulltorefresh.PullToRefreshLayout.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import shopserver.Outage;

@RunWith(RobolectricTestRunner.class)
public class PointsMallTest {

	/** Logs the member in (and so starts the shop server, before any screen asks it). */
	private static void logIn(String memberId) {
		// Reading Shop.server initializes Shop's class; the assertion also requires its pointsMall
		// field to be set.
		assertNotNull(server.pointsMall);
		RuntimeEnvironment.getApplication().getSharedPreferences("user", Context.MODE_PRIVATE).edit()
				.putString("userId", memberId).commit();
	}

	/** Taps tab i of the screen's tab bar; returns the page's fragment view, once built. */
	private static View page(ViewPager vp, int i) {
		ViewGroup screen = (ViewGroup) vp.getParent();
		// The tab bar is taken to be the pager's sibling just before it, so the layout must keep
		// the two in that order.
		ViewGroup tabs = (ViewGroup) screen.getChildAt(screen.indexOfChild(vp) - 1);
		tabs.getChildAt(i).performClick();
		assertEquals(i, vp.getCurrentItem());
		// The tapped tab must become the current page and show as selected.
		assertTrue(tabs.getChildAt(i).isSelected());
		until(() -> ((android.support.v4.app.FragmentPagerAdapter) vp.getAdapter()).getItem(i).getView() != null);
		return ((android.support.v4.app.FragmentPagerAdapter) vp.getAdapter()).getItem(i).getView();
	}

	/** The text of one view in each row the list's adapter gives. */
	private static List<String> rows(ListView list, int id) {
		List<String> texts = new ArrayList<>();
		ListAdapter a = list.getAdapter();
		// A missing adapter gives an empty list instead of an exception.
		for (int i = 0; a != null && i < a.getCount(); i++) {
			TextView t = (TextView) a.getView(i, null, list).findViewById(id);
			// An empty label falls back to its hint, so a row whose text was not set still yields
			// a string.
			texts.add(t.getText().length() > 0 ? t.getText().toString() : t.getHint().toString());
		}
		return texts;
	}

	private static List<String> awaitRows(View page, int listId, int id) {
		ListView list = (ListView) page.findViewById(listId);
		until(() -> list.getAdapter() != null);
		return rows(list, id);
	}

	@Test
	public void couponsAreListedByState() {
		logIn("1");
		CouponActivity a = Robolectric.buildActivity(CouponActivity.class).setup().get();
		ViewPager vp = (ViewPager) a.findViewById(R.id.classify_view_pager);

		// Each coupon tab lists one coupon of its state; tabs 0 and 2 are told apart by their
		// validity dates, tab 1 by the coupon's price.
		assertEquals(List.of("有效期:2026-01-01至2030-12-31"), awaitRows(page(vp, 0), R.id.counpon_listview, R.id.coupon_item_date));
		assertEquals(List.of("10"), awaitRows(page(vp, 1), R.id.counpon_listview, R.id.coupon_item_price));
		assertEquals(List.of("有效期:2025-01-01至2025-06-30"), awaitRows(page(vp, 2), R.id.counpon_listview, R.id.coupon_item_date));
	}

	@Test
	public void presentOrdersAreListedByStateAPageAtATime() {
		logIn("1");
		PresentOrderActivity a = Robolectric.buildActivity(PresentOrderActivity.class).setup().get();
		ViewPager vp = (ViewPager) a.findViewById(R.id.present_order_viewpager);

		// Tabs 0 and 2 each hold one present order, shown with its state word.
		assertEquals(List.of("待发货"), awaitRows(page(vp, 0), R.id.order_listview, R.id.present_order_state));
		assertEquals(List.of("已完成"), awaitRows(page(vp, 2), R.id.order_listview, R.id.present_order_state));

		View sent = page(vp, 1);
		ListView list = (ListView) sent.findViewById(R.id.order_listview);
		List<String> first = awaitRows(sent, R.id.order_listview, R.id.present_order_sn);
		// Tab 1 holds 12 orders, and the first page shows 10 of them.
		assertEquals(10, first.size());
		OnRefreshListener tab = (OnRefreshListener) ((android.support.v4.app.FragmentPagerAdapter) vp.getAdapter()).getItem(1);
		PullToRefreshLayout refresh = (PullToRefreshLayout) sent.findViewById(R.id.order_refresh);
		tab.onLoadMore(refresh);
		until(() -> list.getAdapter().getCount() == 12);
		// Load more appends the remaining 2 after the first 10, which keep their order.
		assertEquals(first, rows(list, R.id.present_order_sn).subList(0, 10));

		int toasts = ShadowToast.shownToastCount();
		tab.onLoadMore(refresh);
		until(() -> ShadowToast.shownToastCount() > toasts);
		assertEquals("没有更多数据了", ShadowToast.getTextOfLatestToast());
		// A further load more only toasts and leaves the 12 rows.
		assertEquals(12, list.getAdapter().getCount());

		tab.onRefresh(refresh);
		// Refresh starts again from the first page, so the list drops back to the same first 10.
		until(() -> list.getAdapter().getCount() == 10);
		assertEquals(first, rows(list, R.id.present_order_sn));
	}

	@Test
	public void aFailedPresentOrderLoadEndsItsBarAndTheNextLoadMoreAsksForThatPageAgain() {
		logIn("1");
		PullToRefreshLayout refresh;
		OnRefreshListener tab;
		try (Outage down = new Outage(server, "getPresentOrder")) {
			ViewPager vp = (ViewPager) Robolectric.buildActivity(PresentOrderActivity.class).setup().get()
					.findViewById(R.id.present_order_viewpager);
			refresh = (PullToRefreshLayout) page(vp, 1).findViewById(R.id.order_refresh);
			tab = (OnRefreshListener) ((android.support.v4.app.FragmentPagerAdapter) vp.getAdapter()).getItem(1);
			// Both failures show on the bar: 刷新失败 in the header for the first refresh, 加载失败 in the
			// footer for the load more.
			until(() -> "刷新失败".equals(((TextView) refresh.getChildAt(0)).getText().toString()));
			tab.onLoadMore(refresh);
			until(() -> "加载失败".equals(((TextView) refresh.getChildAt(1)).getText().toString()));
		}
		tab.onLoadMore(refresh);
		ListView list = (ListView) refresh.findViewById(R.id.order_listview);
		// The retry gets the 2 orders of page 2, so the failed load more did not move the page on.
		until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
	}
}
