/*
 * Exercises the points mall, IntegralMallActivity, against the shop server: exchanging vouchers
 * and presents, the points check, the filter and sort popups, and recovery after a failed first
 * load. Each test makes a member through member, which also stores two addresses, opens the mall
 * with openMall, then acts on list rows built from the adapter. Results are checked both on screen
 * and in the server's records, through coupons, the member's points field and the present orders.
 * Waits use until, since the server's answers arrive after the tap.
 */
package com.dorrirel.activity;

import static com.dorrirel.Shop.until;
import static com.dorrirel.Shop.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrirel.R;
import com.dorrirel.adapter.PresentAdapter;
import com.dorrirel.entity.AddrBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import shopserver.Reply;
import shopserver.ShopServer.Member;

@RunWith(RobolectricTestRunner.class)
public class IntegralMallTest {

	/** A new logged-in member with these points and a default and a second address. */
	private static Member member(String points) {
		Member m = com.dorrirel.Shop.logIn();
		m.member_points = points;
		// "1" comes first, so the default address is added first; since the name and street reuse
		// the flag, the default is 收货人1 at 长安街1号 and the second is 收货人0 at 长安街0号.
		for (String def : new String[] { "1", "0" }) {
			Map<String, String> a = new HashMap<>();
			a.put("member_id", m.member_id);
			a.put("member_name", "收货人" + def);
			a.put("phone", m.mobile);
			a.put("area_info", "北京 北京市 东城区");
			a.put("address", "长安街" + def + "号");
			a.put("is_default", def);
			server.addresses.addAddr(a);
		}
		return m;
	}

	private static List<String> rows(ListView list, int id) {
		List<String> texts = new ArrayList<>();
		ListAdapter a = list.getAdapter();
		for (int i = 0; i < a.getCount(); i++) {
			// Each row is built fresh from the adapter with no view to reuse, so the texts do not
			// depend on which rows the list has laid out.
			texts.add(((TextView) a.getView(i, null, list).findViewById(id)).getText().toString());
		}
		return texts;
	}

	/** Taps the button in row i of the list; returns the toast that answers. */
	private static String tap(ListView list, int i, int button) {
		// Counting toasts before the tap keeps an older toast from being taken as the answer.
		int shown = ShadowToast.shownToastCount();
		list.getAdapter().getView(i, null, list).findViewById(button).performClick();
		until(() -> ShadowToast.shownToastCount() > shown);
		return ShadowToast.getTextOfLatestToast();
	}

	/** Opens the popup under the view, again until its options have loaded, and picks its row i. */
	private static void pick(IntegralMallActivity a, int opener, int i) {
		// A one-element array lets the lambda hand the popup list out, since captured locals must
		// stay unchanged.
		ListView[] popup = new ListView[1];
		until(() -> {
			// The opener is tapped again on each poll, because the popup can open before its
			// options have loaded; the wait ends once the list has a row i.
			a.findViewById(opener).performClick();
			popup[0] = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
					.getContentView().findViewById(R.id.show_listview);
			return popup[0].getAdapter() != null && popup[0].getAdapter().getCount() > i;
		});
		// Position and id are both i, so a listener reading either picks the same row.
		popup[0].performItemClick(null, i, i);
	}

	private static ListView openMall(String points) {
		IntegralMallActivity a = Robolectric.buildActivity(IntegralMallActivity.class).setup().get();
		TextView count = (TextView) a.findViewById(R.id.integral_count);
		ListView list = (ListView) a.findViewById(R.id.integral_mall_listview);
		// The label must show the expected points and the list must have an adapter, so both the
		// member data and the first page have arrived.
		until(() -> points.equals(count.getText().toString()) && list.getAdapter() != null);
		return list;
	}

	private static List<Map<String, String>> coupons(Member m) {
		List<Map<String, String>> held = new ArrayList<>();
		// Only coupons whose member_id matches are kept, so coupons held by other members are left
		// out.
		for (Map<String, String> c : server.pointsMall.coupons) {
			if (c.get("member_id").equals(m.member_id)) {
				held.add(c);
			}
		}
		return held;
	}

	@Test
	public void exchangingAVoucherSpendsPointsAndAddsAnUnusedCoupon() {
		Member m = member("500");
		ListView list = openMall("500");
		assertEquals(List.of("水果店代金券", "超市代金券", "家电代金券"), rows(list, R.id.integral_item_money));

		// Row 1 is the supermarket voucher: after the exchange it is gone from the list and the
		// points fall from 500 to 400, so it costs 100, and the coupon records voucher type 2.
		assertEquals("兑换成功", tap(list, 1, R.id.integral_item_btn_change));
		assertEquals(List.of("水果店代金券", "家电代金券"), rows(list, R.id.integral_item_money));
		assertEquals("400", m.member_points);
		assertEquals("2", coupons(m).get(0).get("voucher_t_id"));

		CouponActivity c = Robolectric.buildActivity(CouponActivity.class).setup().get();
		ViewPager vp = (ViewPager) c.findViewById(R.id.classify_view_pager);
		// Page 0 of the coupon screen is read here; the new coupon shows there with price 10.
		ListView unused = (ListView) ((FragmentPagerAdapter) vp.getAdapter()).getItem(0).getView().findViewById(R.id.counpon_listview);
		until(() -> unused.getAdapter() != null);
		assertEquals(List.of("10"), rows(unused, R.id.coupon_item_price));
	}

	@Test
	public void aSecondExchangeTappedBeforeTheFirstReplyRemovesItsOwnRow() {
		Member m = member("1000");
		ListView list = openMall("1000");
		// The second row's view is built now, before any exchange, so its button still belongs to
		// the supermarket voucher later on.
		android.view.View second = list.getAdapter().getView(1, null, list);
		com.dorrirel.Shop.clickAndAwaitServer(list.getAdapter().getView(0, null, list).findViewById(R.id.integral_item_btn_change), () -> {
			// The coupons are read under the server's monitor, the lock order creation also takes,
			// until the first exchange is recorded.
			synchronized (server) {
				return !coupons(m).isEmpty();
			}
		});
		// After the first exchange the list is [超市代金券, 家电代金券]. Tapping the earlier view must
		// remove 超市代金券; had it used its old position 1, 家电代金券 would go instead.
		second.findViewById(R.id.integral_item_btn_change).performClick();
		until(() -> list.getAdapter().getCount() == 1);
		assertEquals(List.of("家电代金券"), rows(list, R.id.integral_item_money));
	}

	@Test
	public void aVoucherNeedsEnoughPoints() {
		Member m = member("60");
		ListView list = openMall("60");

		// With 60 points the 100-point voucher is refused, and the list, the points and the
		// coupons all stay as they were.
		assertEquals("积分不足", tap(list, 1, R.id.integral_item_btn_change));
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("60", m.member_points);
		assertTrue(coupons(m).isEmpty());
	}

	@Test
	public void vouchersFilterByDenominationAndSortAndPresentsFilterByLevel() {
		member("500");
		ListView list = openMall("500");
		IntegralMallActivity a = (IntegralMallActivity) list.getContext();

		pick(a, R.id.ll_01, 1);
		// Row 1 of the first popup keeps only the supermarket voucher.
		until(() -> list.getAdapter().getCount() == 1);
		assertEquals(List.of("超市代金券"), rows(list, R.id.integral_item_money));
		pick(a, R.id.ll_02, 3);
		// The sort brings back all three vouchers, so the denomination picked before is not kept,
		// and sort row 3 lists them in reverse order.
		until(() -> list.getAdapter().getCount() == 3);
		assertEquals(List.of("家电代金券", "超市代金券", "水果店代金券"), rows(list, R.id.integral_item_money));
		pick(a, R.id.ll_02, 1);
		// The count stays at 3 here, so the wait is on the first row changing instead.
		until(() -> !rows(list, R.id.integral_item_money).get(0).equals("家电代金券"));
		assertEquals(List.of("水果店代金券", "超市代金券", "家电代金券"), rows(list, R.id.integral_item_money));

		a.findViewById(R.id.present).performClick();
		// Showing the present tab swaps the list's adapter for a PresentAdapter.
		until(() -> list.getAdapter() instanceof PresentAdapter);
		assertEquals(List.of("保温杯", "雨伞", "电饭煲"), rows(list, R.id.present_change_name));
		pick(a, R.id.ll_01, 2);
		until(() -> list.getAdapter().getCount() == 1);
		assertEquals(List.of("电饭煲"), rows(list, R.id.present_change_name));
	}

	@Test
	public void aSortAfterAFailedFirstLoadShowsItsResults() {
		member("500");
		IntegralMallActivity a;
		// While open, Reply makes getIntegerChangeData answer status 0 with the message 获取失败, so
		// the screen's first load fails and shows it as a toast.
		try (Reply failed = new Reply(server, Map.of("status", "0", "out_txt", "获取失败"), "getIntegerChangeData")) {
			int shown = ShadowToast.shownToastCount();
			a = Robolectric.buildActivity(IntegralMallActivity.class).setup().get();
			until(() -> ShadowToast.shownToastCount() > shown);
		}
		assertEquals("获取失败", ShadowToast.getTextOfLatestToast());
		// The sort asks the server again after the Reply is closed, so the list fills although the
		// first load left it empty.
		pick(a, R.id.ll_02, 3);
		ListView list = (ListView) a.findViewById(R.id.integral_mall_listview);
		until(() -> list.getAdapter() != null);
		assertEquals(List.of("家电代金券", "超市代金券", "水果店代金券"), rows(list, R.id.integral_item_money));
	}

	@Test
	public void exchangingAPresentToAnotherAddressMakesAnUnsentOrder() {
		Member m = member("500");
		ListView list = openMall("500");
		IntegralMallActivity a = (IntegralMallActivity) list.getContext();
		a.findViewById(R.id.present).performClick();
		until(() -> list.getAdapter() instanceof PresentAdapter);

		list.getAdapter().getView(0, null, list).findViewById(R.id.present_btn_change).performClick();
		// peek leaves the intent in place so getNextStartedActivity can take it on the next line.
		until(() -> shadowOf(a).peekNextStartedActivity() != null);
		Intent change = shadowOf(a).getNextStartedActivity();
		// The extra joins area_info and address of the default address with no space: "北京 北京市 东城区"
		// plus "长安街1号".
		assertEquals("北京 北京市 东城区长安街1号", change.getStringExtra("addr"));
		ChangePresentActivity c = Robolectric.buildActivity(ChangePresentActivity.class, change).setup().get();

		c.findViewById(R.id.pay_activity_change).performClick();
		Intent picker = shadowOf(c).getNextStartedActivityForResult().intent;
		assertEquals("present", picker.getStringExtra("flag"));
		AddrBean other = new AddrBean();
		// Index 1 of the member's addresses is the second, non-default one added by member.
		other.address_id = server.addresses.of(m.member_id).get(1).address_id;
		other.true_name = "收货人0";
		other.mob_phone = m.mobile;
		other.address = "北京 北京市 东城区 长安街0号";
		// Result code 302 carries the chosen address in the "bean" extra, and the receiver label
		// must switch to it.
		shadowOf(c).receiveResult(picker, 302, new Intent().putExtra("bean", other));
		assertEquals("收货人0", ((TextView) c.findViewById(R.id.charge_present_receiver)).getText().toString());

		assertEquals("兑换成功", com.dorrirel.Shop.clickAndAwaitToast(c, R.id.change_present_submit));
		assertTrue(c.isFinishing());
		// The first present costs 300 points here: 500 before, 200 after.
		assertEquals("200", m.member_points);
		// The newest present order is the last in the list; it must belong to the member, be in
		// state 20 and point at the chosen address.
		Map<String, Object> order = server.pointsMall.presentOrders.get(server.pointsMall.presentOrders.size() - 1);
		assertEquals(List.of(m.member_id, "20", other.address_id),
				List.of(order.get("member_id"), order.get("state"), ((Map<?, ?>) order.get("address")).get("address_id")));
	}
}
