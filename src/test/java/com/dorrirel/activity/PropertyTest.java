/*
 * Drives the member's assets screen, its balance and points history screen and the online top-up
 * screen under Robolectric against the shop server object held by Shop. Each test logs a member
 * in, changes that member's balance or points on the server while holding the server's lock,
 * starts the screens, and polls with until so the asynchronous replies can reach the views.
 * Helpers read list rows through the adapter and collect the header and footer texts of a pull
 * layout. Another helper counts live Volley dispatcher threads, so a test can check that resuming
 * a screen starts no extra request queue.
 */
package com.dorrirel.activity;

import static com.dorrirel.Shop.clickAndAwaitToast;
import static com.dorrirel.Shop.until;
import static com.dorrirel.Shop.server;
import static com.dorrirel.Shop.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.NetworkDispatcher;
import com.dorrirel.R;
import com.dorrirel.pulltorefresh.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import shopserver.Outage;
import shopserver.Profile;
import shopserver.ShopServer.Member;

@RunWith(RobolectricTestRunner.class)
public class PropertyTest {

	/** DetailActivity as PropertyActivity opens it: type "1" points, "2" balance. */
	private static DetailActivity detail(String type) {
		// The "type" extra picks which history the screen loads, and it is the only extra these
		// tests give it.
		Intent in = new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class).putExtra("type", type);
		return Robolectric.buildActivity(DetailActivity.class, in).setup().get();
	}

	/**
	 * Returns -1 rather than 0 while no adapter is set, so a poll for a row count can never pass
	 * before the first reply has arrived.
	 */
	private static int rows(ListView list) {
		return list.getAdapter() == null ? -1 : list.getAdapter().getCount();
	}

	private static TextView row(ListView list, int position, int id) {
		// Passing a null convertView inflates a fresh row, so the text read comes from the
		// adapter's data at that position and not from a recycled view.
		return (TextView) list.getAdapter().getView(position, null, list).findViewById(id);
	}

	/** The texts of the pull layout's header and footer. */
	static List<String> bars(PullToRefreshLayout layout) {
		List<String> texts = new ArrayList<>();
		// Reads only the layout's direct TextView children, in child order, and skips any other
		// child view.
		for (int i = 0; i < layout.getChildCount(); i++) {
			View child = layout.getChildAt(i);
			if (child instanceof TextView) {
				texts.add(((TextView) child).getText().toString());
			}
		}
		return texts;
	}

	/** The running request dispatchers of all the screens' queues. */
	static long dispatchers() {
		// Counts every live thread in the JVM that is a NetworkDispatcher, so the number covers
		// all queues at once, not just one screen's.
		return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
	}

	/** The screen PropertyActivity starts from the view with this id. */
	private static Intent started(PropertyActivity p, int id) {
		p.findViewById(id).performClick();
		return shadowOf(p).getNextStartedActivity();
	}

	@Test
	public void assetsShowTheMembersBalanceAndPointsAndLeadOn() {
		Member m = com.dorrirel.Shop.logIn();
		// Both changes are made while holding the server's monitor, so any code that also locks
		// the server sees either neither change or both.
		synchronized (server) {
			server.profile.change(m, Profile.BALANCE, "+8.5", "退款");
			server.profile.change(m, Profile.POINTS, "+120", "签到");
		}
		ActivityController<PropertyActivity> c = Robolectric.buildActivity(PropertyActivity.class).setup();
		PropertyActivity p = c.get();
		final TextView rest = (TextView) p.findViewById(R.id.my_property_rest);
		until(() -> rest.getText().length() > 0);
		// The balance of 8.5 is shown with two decimals.
		assertEquals("8.50", rest.getText().toString());
		long queues = dispatchers();
		// Clearing the text before pause and resume means the next wait can only pass once the
		// resumed screen has loaded again. The dispatcher count must then equal the one taken
		// before, so the reload reused the existing request queue.
		rest.setText("");
		c.pause().resume();
		until(() -> rest.getText().length() > 0);
		assertEquals(queues, dispatchers());
		assertEquals("120个", ((TextView) p.findViewById(R.id.my_property_integral)).getText().toString());

		// Each click records one started intent and started() takes the next one, so the four
		// checks read the four screens in the order their views were clicked.
		assertEquals("2", started(p, R.id.rest_detail).getStringExtra("type"));
		Intent points = started(p, R.id.integral_detail);
		assertEquals(DetailActivity.class.getName(), points.getComponent().getClassName());
		assertEquals("1", points.getStringExtra("type"));
		assertEquals(ChargeOnLineActivity.class.getName(), started(p, R.id.rest_charge).getComponent().getClassName());
		assertEquals(IntegralMallActivity.class.getName(), started(p, R.id.integral_mall).getComponent().getClassName());
	}

	@Test
	public void balanceHistoryPagesNewestFirstAndAFailedLoadMoreSaysSo() {
		Member m = com.dorrirel.Shop.logIn();
		synchronized (server) {
			// Eleven top-ups of 10.00 and then a 30.00 spend give 11 × 10.00 − 30.00 = 80.00. With
			// the history listed newest first, the spend is row 0 and the first top-up is the
			// twelfth entry, which falls on page 2.
			for (int i = 1; i <= 11; i++) {
				server.profile.change(m, Profile.BALANCE, "+10.00", "在线充值" + i);
			}
			server.profile.change(m, Profile.BALANCE, "-30.00", "购物消费");
			server.profile.change(m, Profile.POINTS, "+5", "签到");
		}
		assertEquals("80.00", m.available_predeposit);
		DetailActivity a = detail("2");
		final ListView list = (ListView) a.findViewById(R.id.detail_listview);
		PullToRefreshLayout refresh = (PullToRefreshLayout) a.findViewById(R.id.detail_activity_refresh);
		// A page holds 10 rows, so 10 of the 12 balance entries show first; the points entry
		// belongs to the other history.
		until(() -> rows(list) == 10);
		assertEquals("购物消费", row(list, 0, R.id.detail_item_type).getText().toString());
		assertEquals("-30.00", row(list, 0, R.id.detail_item_monney).getText().toString());
		// Negative amounts are drawn in red and positive ones in green.
		assertEquals(Color.RED, row(list, 0, R.id.detail_item_monney).getCurrentTextColor());
		assertEquals(Color.GREEN, row(list, 1, R.id.detail_item_monney).getCurrentTextColor());

		a.onLoadMore(refresh);
		// Page 2 adds the remaining 12 − 10 = 2 entries, and the oldest top-up ends up last at
		// position 11.
		until(() -> rows(list) == 12);
		assertEquals("在线充值1", row(list, 11, R.id.detail_item_type).getText().toString());
		assertTrue(bars(refresh).contains("加载成功"));

		int shown = ShadowToast.shownToastCount();
		// A third page has nothing left. The screen answers with a toast, keeps its 12 rows and
		// shows the failure text in the footer.
		a.onLoadMore(refresh);
		until(() -> ShadowToast.shownToastCount() > shown);
		assertEquals("没有更多数据了", ShadowToast.getTextOfLatestToast());
		assertEquals(12, rows(list));
		assertTrue(bars(refresh).contains("加载失败"));

		// a failed first load and load-more say so; the next pull-up asks for page 2 again
		DetailActivity failed;
		PullToRefreshLayout pull;
		// Both the first load and a load-more complete inside the try block, so the Outage is
		// closed only after the header and the footer show their failure texts.
		try (Outage down = new Outage(server, "getDetailData")) {
			failed = detail("2");
			pull = (PullToRefreshLayout) failed.findViewById(R.id.detail_activity_refresh);
			until(() -> bars(pull).contains("刷新失败"));
			failed.onLoadMore(pull);
			until(() -> bars(pull).contains("加载失败"));
		}
		// Because the first page never loaded, this pull-up gets page 2, which holds just the 2
		// oldest entries. The list therefore shows 2 rows with the first top-up at position 1.
		failed.onLoadMore(pull);
		ListView second = (ListView) failed.findViewById(R.id.detail_listview);
		until(() -> rows(second) == 2);
		assertEquals("在线充值1", row(second, 1, R.id.detail_item_type).getText().toString());

		DetailActivity points = detail("1");
		final ListView pointList = (ListView) points.findViewById(R.id.detail_listview);
		// The points history holds only the single +5 entry, and it is shown with its sign.
		until(() -> rows(pointList) == 1);
		assertEquals("+5", row(pointList, 0, R.id.detail_item_monney).getText().toString());
	}

	@Test
	public void onlineTopUpStaysUnpaidAndLeavesTheBalanceAndOffersTheCard() {
		Member m = com.dorrirel.Shop.logIn();
		// The log count is taken first, so the test can prove that the unfinished payment writes
		// no balance log.
		int logs = server.profile.logs.size();
		ChargeOnLineActivity c = Robolectric.setupActivity(ChargeOnLineActivity.class);
		// An empty amount is refused with a toast. After typing 50, the tap reports the payment as
		// not completed, and the balance, the log count and the open screen all stay unchanged.
		assertEquals("请输入充值金额", clickAndAwaitToast(c, R.id.charge_online_wx));
		type(c, R.id.charge_online_etMoney, "50");
		assertEquals("支付未完成，余额未变", clickAndAwaitToast(c, R.id.charge_online_wx));
		assertEquals("0.00", m.available_predeposit);
		assertEquals(logs, server.profile.logs.size());
		assertFalse(c.isFinishing());

		c.findViewById(R.id.charge_online_card).performClick();
		Intent next = shadowOf(c).getNextStartedActivity();
		assertEquals(CardChargeActivity.class.getName(), next.getComponent().getClassName());
		// The card screen is built from the exact intent that was captured, and its back button
		// must finish it.
		CardChargeActivity card = Robolectric.buildActivity(CardChargeActivity.class, next).setup().get();
		card.findViewById(R.id.charge_card_back).performClick();
		assertTrue(card.isFinishing());
	}
}
