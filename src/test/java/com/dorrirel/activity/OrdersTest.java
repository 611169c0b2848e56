/*
 * Exercises the member's orders screen, MyOrderActivity, against the shop server: a tab for all
 * orders and one per state, paging with load more, the order detail, paying, evaluating, returning
 * goods, failed loads and recreation by the system. order puts a new order straight into the
 * server in a chosen state, and open builds the screen, with a "flag" extra choosing its first
 * tab. Tab contents are read through tab, rows and row, the pull bar through bar, and loadMore
 * calls the fragment's listener directly instead of dragging the list. Toasts are counted before
 * an action so only a new one is read.
 */
package com.dorrirel.activity;

import static com.dorrirel.Shop.clickAndAwaitToast;
import static com.dorrirel.Shop.server;
import static com.dorrirel.Shop.type;
import static com.dorrirel.Shop.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.dorrirel.R;
import com.dorrirel.Shop;
import com.dorrirel.entity.PresentOderBean;
import com.dorrirel.pulltorefresh.PullToRefreshLayout;
import com.dorrirel.pulltorefresh.PullToRefreshLayout.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import shopserver.Orders.Line;
import shopserver.Orders.Order;
import shopserver.Orders.Receiver;
import shopserver.Orders.Review;
import shopserver.Outage;
import shopserver.ShopServer.Member;

@RunWith(RobolectricTestRunner.class)
public class OrdersTest {

	/**
	 * Only writes the member id into the "user" preferences, which the screen reads when it is
	 * built.
	 */
	private static void login(String memberId) {
		RuntimeEnvironment.getApplication().getSharedPreferences("user", Context.MODE_PRIVATE).edit()
				.putString("userId", memberId).commit();
	}

	/** An order of the member, one piece of each goods, put in the given state. */
	private static Order order(Member m, String state, String... goods) {
		// The receiver's area_info ends with a space, so the detail screen's joined address reads
		// "北京市 北京市 朝阳区 建国路8号".
		Receiver to = new Receiver();
		to.true_name = "张三";
		to.mob_phone = "13900000009";
		to.area_info = "北京市 北京市 朝阳区 ";
		to.address = "建国路8号";
		List<Line> lines = new ArrayList<>();
		for (String g : goods) {
			Line l = new Line();
			l.goods_id = g;
			l.goods_num = "1";
			lines.add(l);
		}
		// The order is made and its state set while holding the server's monitor, so a reader that
		// locks server sees the order only with its final state.
		synchronized (server) {
			// create returns a list; its first entry is taken as the new order.
			Order o = server.orders.create(m.member_id, to, "", lines).get(0);
			o.order_state = state;
			return o;
		}
	}

	private static MyOrderActivity open(String flag) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyOrderActivity.class);
		// Without a flag the screen opens on the all-orders tab; flag "1" opens tab 1, as the
		// payment test checks.
		return Robolectric.buildActivity(MyOrderActivity.class, flag == null ? intent : intent.putExtra("flag", flag))
				.setup().get();
	}

	private static Fragment tab(MyOrderActivity a, int i) {
		ViewPager vp = (ViewPager) a.findViewById(R.id.my_order_viewpager);
		return ((FragmentPagerAdapter) vp.getAdapter()).getItem(i);
	}

	/** The tab's list once its first page has come. */
	private static ListView rows(Fragment f) {
		// The fragment's view exists only after the pager has built the page, and the list's
		// adapter only after the first page of data.
		until(() -> f.getView() != null);
		ListView l = (ListView) f.getView().findViewById(R.id.order_listview);
		until(() -> l.getAdapter() != null);
		return l;
	}

	private static View row(ListView l, int i) {
		// A fresh view with nothing to reuse, so its buttons reflect the order at position i.
		return l.getAdapter().getView(i, null, l);
	}

	private static boolean shown(View row, int id) {
		return row.findViewById(id).getVisibility() == View.VISIBLE;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String toastAfter(Runnable action) {
		int shown = ShadowToast.shownToastCount();
		action.run();
		// Waits for the toast count to rise past the count taken before the action.
		until(() -> ShadowToast.shownToastCount() > shown);
		return ShadowToast.getTextOfLatestToast();
	}

	/**
	 * The fragment itself must implement OnRefreshListener; the call starts the next page's load
	 * as a pull up would.
	 */
	private static void loadMore(Fragment f) {
		((OnRefreshListener) f).onLoadMore((PullToRefreshLayout) f.getView().findViewById(R.id.order_refresh));
	}

	/** The word on the tab's pull header (0) or footer (1). */
	private static String bar(Fragment f, int i) {
		// Child 0 is the header and child 1 the footer of the refresh layout.
		return ((TextView) ((ViewGroup) f.getView().findViewById(R.id.order_refresh)).getChildAt(i)).getText().toString();
	}

	/** Adds a camera picture through the screen's picture chooser. */
	private static void addPicture(Activity a, int id) {
		a.findViewById(id).performClick();
		// The chooser is a popup; its take-photo button starts the camera for a result.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.btn_take_photo).performClick();
		Intent camera = shadowOf(a).getNextStartedActivityForResult().intent;
		// The camera result carries an 8 by 8 bitmap in the "data" extra, which the screen takes
		// as the new picture.
		shadowOf(a).receiveResult(camera, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
	}

	@Test
	public void ordersShowByStateInPagesAndEveryTabsLoadMoreEnds() {
		login("1");
		// Member 1's orders are collected in the server's order; the screen lists them newest
		// first.
		List<Order> mine = new ArrayList<>();
		for (Order o : server.orders.orders) {
			if (o.member_id.equals("1")) {
				mine.add(o);
			}
		}
		MyOrderActivity a = open(null);
		Fragment all = tab(a, 0);
		ListView list = rows(all);
		// A page holds 10 orders, and row 0 is the last of mine, the newest.
		assertEquals(10, list.getAdapter().getCount());
		assertEquals(mine.get(mine.size() - 1).order_id, ((PresentOderBean) list.getAdapter().getItem(0)).order_id);
		loadMore(all);
		until(() -> list.getAdapter().getCount() == mine.size());
		// Once all orders are shown, another load more only answers with a toast and the count
		// stays the same.
		assertEquals("没有更多数据了", toastAfter(() -> loadMore(all)));
		assertEquals(mine.size(), list.getAdapter().getCount());

		// states[i] is the order state shown on tab i; tab 0 lists every state, so its entry is
		// unused.
		String[] states = { "", "10", "20", "30", "40", "50" };
		for (int i = 1; i < states.length; i++) {
			((ViewGroup) a.findViewById(R.id.my_order_tabs)).getChildAt(i).performClick();
			Fragment f = tab(a, i);
			ListView l = rows(f);
			int count = 0;
			for (Order o : mine) {
				count += o.order_state.equals(states[i]) ? 1 : 0;
			}
			// Each tab's whole set is expected after one load, so every state holds at most one
			// page here, and the next load more must report no more data.
			assertEquals(count, l.getAdapter().getCount());
			for (int r = 0; r < count; r++) {
				assertEquals(states[i], ((PresentOderBean) l.getAdapter().getItem(r)).order_state);
			}
			View r = row(l, 0);
			// Pay shows only in state 10 (tab 1), evaluate only in state 40 (tab 4), and return in
			// states 20 to 40; row 0 needs every tab to hold at least one order.
			assertEquals(i == 1, shown(r, R.id.all_order_item_pay));
			assertEquals(i == 4, shown(r, R.id.all_order_item_judge));
			assertEquals(i >= 2 && i <= 4, shown(r, R.id.all_order_item_return));
			assertEquals("没有更多数据了", toastAfter(() -> loadMore(f)));
		}
		((ViewGroup) a.findViewById(R.id.my_order_tabs)).getChildAt(0).performClick();
		// Going back to tab 0 shows the first page of 10 again, not all the orders loaded earlier.
		assertEquals(10, rows(all).getAdapter().getCount());
	}

	@Test
	public void aRowOpensItsOrdersDetail() {
		// Row 0 must be this order, the newest of the member's.
		Order o = order(Shop.logIn(), "30", "1", "5");
		o.shipping_company = "顺丰速运";
		o.shipping_code = "SF0000000123";
		MyOrderActivity a = open(null);
		row(rows(tab(a, 0)), 0).findViewById(R.id.all_order_item_detail).performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(o.order_id, next.getStringExtra("orderId"));

		OrderDetailActivity d = Robolectric.buildActivity(OrderDetailActivity.class, next).setup().get();
		until(() -> text(d, R.id.order_detail_sn).length() > 0);
		assertEquals(o.order_sn, text(d, R.id.order_detail_sn));
		assertEquals("张三", text(d, R.id.order_detail_name));
		assertEquals("北京市 北京市 朝阳区 建国路8号", text(d, R.id.order_detail_addr));
		assertEquals("老李农场直营店", text(d, R.id.order_detail_storeName));
		// ¥42.70 is the total the server gives for one each of goods 1 and 5.
		assertEquals("¥42.70", text(d, R.id.order_detail_allFee));
		// State 30 with shipping data shows the delivery block with its tracking number.
		assertEquals(View.VISIBLE, d.findViewById(R.id.order_ll_deliver).getVisibility());
		assertEquals("SF0000000123", text(d, R.id.order_detail_deliverNO));
		assertEquals(2, ((ListView) d.findViewById(R.id.order_detail_goodsList)).getAdapter().getCount());
	}

	@Test
	public void payingAnUnpaidOrderIsNotMadeAndItStaysUnpaid() {
		Order o = order(Shop.logIn(), "10", "8");
		MyOrderActivity a = open("1");
		// Flag "1" makes tab 1, the unpaid orders, the current page.
		assertEquals(1, ((ViewPager) a.findViewById(R.id.my_order_viewpager)).getCurrentItem());
		View row = row(rows(tab(a, 1)), 0);
		assertEquals("支付未完成，订单仍待付款",
				toastAfter(() -> row.findViewById(R.id.all_order_item_pay).performClick()));
		// The failed payment leaves the server's order in state 10.
		assertEquals("10", o.order_state);
	}

	@Test
	public void aReviewNeedsACommentIsKeptUnderEachGoodsAndLeavesToReview() {
		Order o = order(Shop.logIn(), "40", "1", "13");
		MyOrderActivity a = open("4");
		row(rows(tab(a, 4)), 0).findViewById(R.id.all_order_item_judge).performClick();
		JudgeActivity j = Robolectric.buildActivity(JudgeActivity.class, shadowOf(a).getNextStartedActivity())
				.setup().get();
		assertEquals("老李农场直营店", text(j, R.id.order_judge_storeName));
		assertEquals(2, ((ListView) j.findViewById(R.id.order_judge_listview)).getAdapter().getCount());

		// With no comment typed, submit is refused and nothing is stored for goods 13 under this
		// order.
		assertEquals("评论内容不能为空", clickAndAwaitToast(j, R.id.order_judge_submit));
		assertTrue(server.orders.reviews("13").stream().noneMatch(r -> r.order_id.equals(o.order_id)));

		addPicture(j, R.id.iv_upload_pic);
		assertEquals(1, ((GridView) j.findViewById(R.id.gv_show_imgs)).getAdapter().getCount());
		((RatingBar) j.findViewById(R.id.order_judge_starDescr)).setRating(4);
		type(j, R.id.order_judge_etContent, "草莓很新鲜");
		// While submitJudge is down the submit fails with a network-error toast, and the button
		// must be enabled again so the member can resend.
		try (Outage down = new Outage(server, "submitJudge")) {
			assertEquals("网络错误", clickAndAwaitToast(j, R.id.order_judge_submit));
		}
		assertTrue(j.findViewById(R.id.order_judge_submit).isEnabled());
		assertEquals("评价成功", clickAndAwaitToast(j, R.id.order_judge_submit));
		assertTrue(j.isFinishing());
		// Each goods of the order gets its own entry, the newest in its list, with the same order
		// id, text, score and single picture.
		for (String goods : new String[] { "1", "13" }) {
			List<Review> reviews = server.orders.reviews(goods);
			Review r = reviews.get(reviews.size() - 1);
			assertEquals(o.order_id, r.order_id);
			assertEquals("草莓很新鲜", r.geval_content);
			// The star rating of 4 set on the bar reaches the server as the text "4.0".
			assertEquals("4.0", r.geval_scores);
			assertEquals(1, r.geval_image.size());
		}
		// A new screen's tab 4 is empty: the evaluated order has left state 40, and no other order
		// of this member is in it.
		assertEquals(0, rows(tab(open("4"), 4)).getAdapter().getCount());
	}

	@Test
	public void returningGoodsShowsTheOrderSendsThePictureAndMovesItToReturns() {
		Order o = order(Shop.logIn(), "30", "5");
		MyOrderActivity a = open("3");
		row(rows(tab(a, 3)), 0).findViewById(R.id.all_order_item_return).performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		// The return button passes the order id in the "data" extra.
		assertEquals(o.order_id, next.getStringExtra("data"));

		ReturnGoddsActivity r = Robolectric.buildActivity(ReturnGoddsActivity.class, next).setup().get();
		until(() -> text(r, R.id.return_order_sn).length() > 0);
		assertEquals("张三", text(r, R.id.return_name));
		assertEquals("13900000009", text(r, R.id.return_contact_tell));
		// ¥12.80 is the fee for one piece of goods 5.
		assertEquals("¥12.80", text(r, R.id.return_order_fee));
		// The picture is sent as soon as it is taken, and the upload answers with its own toast.
		assertEquals("图片上传成功", toastAfter(() -> addPicture(r, R.id.return_upload_pic)));
		type(r, R.id.return_order_etContent, "橙子坏了");
		assertEquals("退换货申请已提交", clickAndAwaitToast(r, R.id.return_order_submit));
		assertTrue(r.isFinishing());
		assertEquals("50", o.order_state);
		assertEquals("橙子坏了", o.return_message);
		assertEquals(1, o.return_images.size());
	}

	@Test
	public void aFailedLoadEndsItsBarAndTheNextLoadMoreAsksForThatPageAgain() {
		Member m = Shop.logIn();
		// Twelve orders make two pages, of 10 and 2.
		for (int i = 0; i < 12; i++) {
			order(m, "10", "8");
		}
		Fragment all;
		try (Outage down = new Outage(server, "getOrder")) {
			all = tab(open(null), 0);
			// With getOrder down the first refresh fails and the header shows 刷新失败; the load more
			// then fails too and the footer shows 加载失败.
			until(() -> all.getView() != null && "刷新失败".equals(bar(all, 0)));
			loadMore(all);
			until(() -> "加载失败".equals(bar(all, 1)));
		}
		// The retry must ask for the same page the failed one asked for, page 2, giving the 2
		// remaining orders; had the failed try moved the page on, page 3 would be empty.
		loadMore(all);
		ListView l = rows(all);
		until(() -> l.getAdapter().getCount() == 2);
		assertEquals("加载成功", bar(all, 1));
	}

	@Test
	public void theOrdersScreenComesBackWhenTheSystemRecreatesIt() {
		order(Shop.logIn(), "10", "8");
		ActivityController<MyOrderActivity> c = Robolectric.buildActivity(MyOrderActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MyOrderActivity.class)).setup();
		// Each tab is tapped so every page's fragment has been made before the system recreates
		// the screen.
		for (int i = 0; i < 6; i++) {
			((ViewGroup) c.get().findViewById(R.id.my_order_tabs)).getChildAt(i).performClick();
		}
		// recreate destroys the activity and builds a new one from its saved state, as a
		// configuration change does.
		c.recreate();
		MyOrderActivity a = c.get();
		((ViewGroup) a.findViewById(R.id.my_order_tabs)).getChildAt(1).performClick();
		// FragmentPagerAdapter tags its fragments "android:switcher:" plus the pager id and
		// position, so this finds the restored tab 1 fragment rather than making a new one.
		Fragment unpaid = a.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.my_order_viewpager + ":1");
		// The restored tab must still work: its first row's pay button gives the same unpaid
		// toast.
		View row = row(rows(unpaid), 0);
		assertEquals("支付未完成，订单仍待付款",
				toastAfter(() -> row.findViewById(R.id.all_order_item_pay).performClick()));
	}
}
