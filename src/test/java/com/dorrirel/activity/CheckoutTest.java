/*
 * Covers the buying path against the server: a store's merchant orders, the pay screen reached by
 * buying now or from the cart, vouchers on that screen, the cart tab's counting, checks and
 * deletes, and a promotion's detail page. Helpers either seed the server's objects directly while
 * holding its lock (orders, addresses, vouchers) or talk to it over HTTP as the app does (post,
 * cart). The UI is then driven through Robolectric, with until idling the main looper while
 * replies arrive. Several checks rebind a list row with another row's view to copy what recycling
 * does.
 */
package com.dorrirel.activity;

import static com.dorrirel.Shop.clickAndAwaitToast;
import static com.dorrirel.Shop.server;
import static com.dorrirel.Shop.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrirel.MainActivity;
import com.dorrirel.R;
import com.dorrirel.Shop;
import com.dorrirel.consts.UrlConst;
import com.dorrirel.entity.AddrBean;
import com.dorrirel.entity.StepOneStoreBean;
import com.dorrirel.fragment.ShoppingCarFragment;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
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

import shopserver.Orders.Line;
import shopserver.Orders.Order;
import shopserver.Orders.Receiver;
import shopserver.ShopServer.Member;

/** The knot's screens: merchant orders, the pay screen, the cart and the promotions tab. */
@RunWith(RobolectricTestRunner.class)
public class CheckoutTest {

	@Test
	public void merchantOrdersShowTheStoresOrderOfToday() {
		Receiver to = new Receiver();
		to.true_name = "张三";
		to.mob_phone = "13900000009";
		to.area_info = "";
		to.address = "建国路8号";
		Line l = new Line();
		l.goods_id = "1";
		l.goods_num = "1";
		List<Line> lines = new ArrayList<>();
		lines.add(l);
		Order o, back;
		synchronized (server) {
			// create returns a list, and index 0 is the order for this single line; each order
			// comes from its own fresh member.
			o = server.orders.create(Shop.logIn().member_id, to, "", lines).get(0);
			back = server.orders.create(Shop.logIn().member_id, to, "", lines).get(0);
			// The state is set on the server's object directly, so no request is needed to move
			// the second order.
			back.order_state = "50";
		}
		MerchantOrderActivity a = Robolectric.buildActivity(MerchantOrderActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MerchantOrderActivity.class).putExtra("storeId", "1")).setup().get();
		ListView lv = (ListView) a.findViewById(R.id.merchant_order_listview);
		// Only the adapter is awaited, so the rows below are built by calling getView directly.
		until(() -> lv.getAdapter() != null);
		int shown = -1, returned = -1;
		// Each row is bound afresh and matched by order number; shown and returned stay -1 for an
		// order that is not listed.
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			String sn = ((TextView) lv.getAdapter().getView(i, null, lv).findViewById(R.id.merchant_item_sn)).getText().toString();
			shown = o.order_sn.equals(sn) ? i : shown;
			returned = back.order_sn.equals(sn) ? i : returned;
		}
		assertTrue(shown >= 0);
		// the unpaid order's row, taken for an order in return, shows no unpaid state
		View row = lv.getAdapter().getView(returned, lv.getAdapter().getView(shown, null, lv), lv);
		// An empty type text on the rebound row means the label left by the unpaid order was
		// cleared.
		assertEquals("", ((TextView) row.findViewById(R.id.merchant_item_type)).getText().toString());
	}

	/** The member's orders, oldest first. */
	static List<Order> orders(Member m) {
		List<Order> list = new ArrayList<>();
		synchronized (server) {
			// Scans every order on the server in stored order while holding the lock, and keeps
			// the member's own in a new list.
			for (Order o : server.orders.orders) {
				if (o.member_id.equals(m.member_id)) {
					list.add(o);
				}
			}
		}
		return list;
	}

	private static String text(PayActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The pay screen for count pieces of the goods, bought now, once its stores have come. */
	private static PayActivity buyNow(String goodsId, String count) {
		// Flag "goods" makes PayActivity take the goods and count from these extras, whereas the
		// cart path passes a cart_id extra.
		PayActivity a = Robolectric.buildActivity(PayActivity.class, new Intent(RuntimeEnvironment.getApplication(), PayActivity.class)
				.putExtra("goodsId", goodsId).putExtra("count", count).putExtra("flag", "goods")).setup().get();
		// Only the store list's adapter is awaited; the fields read right after rely on being set
		// by then.
		until(() -> ((ListView) a.findViewById(R.id.pay_store_listview)).getAdapter() != null);
		return a;
	}

	/** Gives the member a default address. */
	private static void withAddress(Member m) {
		Map<String, String> addr = new HashMap<>();
		addr.put("member_id", m.member_id);
		addr.put("member_name", "李四");
		addr.put("phone", "13911112222");
		addr.put("area_info", "广东省 广州市 天河区");
		addr.put("address", "体育西路1号");
		// is_default "1" makes this the address the pay screen shows.
		addr.put("is_default", "1");
		synchronized (server) {
			server.addresses.addAddr(addr);
		}
	}

	@Test
	public void buyingNowShipsToTheDefaultAddressAndTheOrderStaysUnpaid() {
		Member m = Shop.logIn();
		withAddress(m);
		PayActivity a = buyNow("24", "2");
		assertEquals("李四", text(a, R.id.pay_addr_name));
		// Two pieces of goods 24 must total ¥25.80, with the receiver taken from the default
		// address.
		assertEquals("¥25.80", text(a, R.id.pay_total));
		// The order is placed but payment does not complete, so the order stays in state "10".
		assertEquals("支付未完成，订单仍待付款", clickAndAwaitToast(a, R.id.pay_submit));
		List<Order> placed = orders(m);
		assertEquals(1, placed.size());
		assertEquals("10", placed.get(0).order_state);
		assertEquals("体育西路1号", placed.get(0).receiver.address);
		// The order records the default address's street and the bought count.
		assertEquals("2", placed.get(0).lines.get(0).goods_num);
	}

	@Test
	public void withNoAddressTheOrderIsRefusedUntilOneIsPicked() {
		Member m = Shop.logIn();
		PayActivity a = buyNow("24", "1");
		// With no address the submit is refused and no order reaches the server.
		assertEquals("请选择收货地址", clickAndAwaitToast(a, R.id.pay_submit));
		assertTrue(orders(m).isEmpty());
		a.findViewById(R.id.pay_activity_change).performClick();
		// The change link starts the address list for a result with flag "change"; 301, fed back
		// below, is the code that list returns for that flag.
		Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals("change", pick.getStringExtra("flag"));
		AddrBean bean = new AddrBean();
		bean.true_name = "王五";
		bean.mob_phone = "13933334444";
		bean.province = "北京市";
		bean.city = "北京市";
		bean.area = "朝阳区";
		bean.street = "建国路8号";
		// receiveResult hands the bean to the pay screen as if the list had returned it, and the
		// screen joins province, city, area and street with spaces.
		shadowOf(a).receiveResult(pick, 301, new Intent().putExtra("bean", bean));
		assertEquals("北京市 北京市 朝阳区 建国路8号", text(a, R.id.pay_addr_text));
		clickAndAwaitToast(a, R.id.pay_submit);
		// The order takes the picked address; this member has no stored address.
		assertEquals("建国路8号", orders(m).get(0).receiver.address);
	}

	/** Gives the member a voucher of the template (1: 5 off from 50, 2: 10 off from 100, store 1). */
	private static Map<String, String> voucher(Member m, String template, String price) {
		Map<String, String> c = new HashMap<>();
		// The id is built from member and template, so the same template given twice to one member
		// repeats the id.
		c.put("voucher_id", "m" + m.member_id + "t" + template);
		c.put("member_id", m.member_id);
		c.put("voucher_t_id", template);
		c.put("voucher_price", price);
		c.put("voucher_end_date", "1924920000");
		// The same map is read back after checkout, so a voucher marked used is seen through this
		// map.
		c.put("used", "0");
		synchronized (server) {
			server.pointsMall.coupons.add(c);
		}
		return c;
	}

	@Test
	public void aSecondVoucherReplacesTheFirstAndTheOrderUsesIt() {
		Member m = Shop.logIn();
		withAddress(m);
		Map<String, String> five = voucher(m, "1", "5");
		Map<String, String> ten = voucher(m, "2", "10");
		// The 128 expected below is this store's cost after 10 off, so 138 before it, which meets
		// both the 50 and the 100 thresholds.
		PayActivity a = buyNow("15", "2");
		ListView stores = (ListView) a.findViewById(R.id.pay_store_listview);
		until(() -> stores.getChildCount() > 0);
		View row = stores.getChildAt(0);
		// The popup is opened twice, picking item 0 and then item 1; the second pick must replace
		// the first, so only 10 comes off.
		for (int pick : new int[] {0, 1}) {
			row.findViewById(R.id.pay_activity_tvDiscount).performClick();
			ListView vouchers = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
					.findViewById(R.id.counpon_listview);
			vouchers.performItemClick(null, pick, pick);
		}
		// The same 128 shows with one decimal on the row and with two decimals and a currency sign
		// as the total.
		assertEquals("128.0", ((TextView) row.findViewById(R.id.pay_item_storeCost)).getText().toString());
		assertEquals("¥128.00", text(a, R.id.pay_total));
		clickAndAwaitToast(a, R.id.pay_submit);
		assertEquals("10.00", orders(m).get(0).voucher);
		assertEquals("1", ten.get("used"));
		// Only the voucher picked last is marked used; the first stays "0".
		assertEquals("0", five.get("used"));
	}

	@Test
	public void eachStoreGetsOnlyItsOwnRemarkAndARecycledRowNoOtherVoucher() throws Exception {
		Member m = Shop.logIn();
		withAddress(m);
		voucher(m, "1", "5");
		// Goods 2 and 7 go into the cart through the same HTTP calls the app makes, which puts
		// them in two stores.
		post(UrlConst.addToCart, "member_id=" + m.member_id + "&quantity=1&goods_id=2");
		post(UrlConst.addToCart, "member_id=" + m.member_id + "&quantity=1&goods_id=7");
		Map<String, JsonObject> lines = cart(m);
		PayActivity a = Robolectric.buildActivity(PayActivity.class, new Intent(RuntimeEnvironment.getApplication(), PayActivity.class)
				.putExtra("cart_id", lines.get("2").get("cart_id").getAsString() + "," + lines.get("7").get("cart_id").getAsString())).setup().get();
		ListView stores = (ListView) a.findViewById(R.id.pay_store_listview);
		until(() -> stores.getChildCount() == 2);
		// The store order in the adapter is not fixed, so store 1's row index is read from its
		// bean.
		int first = "1".equals(((StepOneStoreBean) stores.getAdapter().getItem(0)).store_id) ? 0 : 1;
		View row = stores.getChildAt(first);
		((TextView) row.findViewById(R.id.pay_item_remark)).setText("请尽快发货");
		row.findViewById(R.id.pay_activity_tvDiscount).performClick();
		((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.counpon_listview)).performItemClick(null, 0, 0);
		clickAndAwaitToast(a, R.id.pay_submit);
		for (Order o : orders(m)) {
			// Every store's order carries only its own remark: the typed text for store 1, an
			// empty one for the other.
			assertEquals("1".equals(o.store_id) ? "请尽快发货" : "", o.message);
		}
		// store 1's row, taken for store 2 as a scrolling list does
		stores.getAdapter().getView(1 - first, row, stores);
		// Rebinding store 1's view for store 2, which has no voucher picked, must reset the
		// discount text to the prompt.
		assertEquals("选择优惠券", ((TextView) row.findViewById(R.id.pay_activity_tvDiscount)).getText().toString());
	}

	/** Posts the form (already encoded) to url as the app does; returns the JSON reply. */
	static JsonObject post(String url, String form) throws Exception {
		// setDoOutput(true) makes HttpURLConnection send a POST; the body is the form as UTF-8
		// bytes, and the reply is parsed by Gson as one JSON object.
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(form.getBytes(StandardCharsets.UTF_8));
		}
		// getInputStream throws IOException on an HTTP error status, so a failing call ends the
		// case.
		return new com.google.gson.Gson().fromJson(new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8), JsonObject.class);
	}

	/** The member's cart lines, goods_id -> cart line, across stores. */
	static Map<String, JsonObject> cart(Member m) throws Exception {
		Map<String, JsonObject> lines = new HashMap<>();
		// The reply's data is an array of stores, each with a goods array; lines are keyed by
		// goods_id, so the same goods in two stores keeps only the last.
		for (JsonElement store : post(UrlConst.getCartList, "member_id=" + m.member_id).getAsJsonArray("data")) {
			for (JsonElement g : store.getAsJsonObject().getAsJsonArray("goods")) {
				lines.put(g.getAsJsonObject().get("goods_id").getAsString(), g.getAsJsonObject());
			}
		}
		return lines;
	}

	/** The view of the cart row: store s, goods g (or the store row when g is -1), made afresh. */
	private static View row(ShoppingCarFragment f, int s, int g) {
		ListView stores = (ListView) f.getView().findViewById(R.id.car_listview);
		// Both the store row and its goods row are built with no convertView, so each call
		// reflects the adapters' current data and clicks act on that data.
		View store = stores.getAdapter().getView(s, null, stores);
		ListView goods = (ListView) store.findViewById(R.id.car_goods_listview);
		// Any g below zero returns the store row itself.
		return g < 0 ? store : goods.getAdapter().getView(g, null, goods);
	}

	/** Clicks the view and waits for the next toast; returns its text. */
	private static String toastOf(View v) {
		// Unlike Shop.clickAndAwaitToast, this takes the view itself, which reaches views inside
		// hand-built rows that the activity's findViewById would not find.
		int shown = ShadowToast.shownToastCount();
		v.performClick();
		until(() -> ShadowToast.shownToastCount() > shown);
		return ShadowToast.getTextOfLatestToast();
	}

	private static String total(ShoppingCarFragment f) {
		return ((TextView) f.getView().findViewById(R.id.car_total)).getText().toString();
	}

	/** The cart tab of the main screen, once shown. */
	private static ShoppingCarFragment cartTab(MainActivity main) {
		// Button 4 is the cart tab; for a logged-out user it starts LoginActivity instead.
		main.findViewById(R.id.main_radio_btn04).performClick();
		until(() -> main.getSupportFragmentManager().findFragmentById(R.id.main_view_pager) instanceof ShoppingCarFragment);
		return (ShoppingCarFragment) main.getSupportFragmentManager().findFragmentById(R.id.main_view_pager);
	}

	@Test
	public void cartCountsWithinTheStockRemovesChoosesAndChecksOut() throws Exception {
		Member m = Shop.logIn();
		for (String goods : new String[] {"4", "9", "7"}) {
			post(UrlConst.addToCart, "member_id=" + m.member_id + "&quantity=1&goods_id=" + goods);
		}
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		ShoppingCarFragment f = cartTab(a);
		// The store count is awaited because the cart fills its list from the server's reply.
		until(() -> ((ListView) f.getView().findViewById(R.id.car_listview)).getAdapter().getCount() == 2);
		// store 1: goods 4 (52.00, 2 in stock) and 9 (5.50); store 2: goods 7 (15.90)
		assertEquals("商品数量不能少于1", toastOf(row(f, 0, 0).findViewById(R.id.car_goods_reduce)));
		// After the refused reduce at 1, one add brings goods 4 to its stock of 2, which the
		// server's cart must also show.
		row(f, 0, 0).findViewById(R.id.car_goods_add).performClick();
		until(() -> "2".equals(((TextView) row(f, 0, 0).findViewById(R.id.car_goods_count)).getText().toString()));
		assertEquals("2", cart(m).get("4").get("goods_num").getAsString());
		// A further add past the stock of 2 is refused with a toast.
		assertEquals("库存不足", toastOf(row(f, 0, 0).findViewById(R.id.car_goods_add)));

		row(f, 0, 1).findViewById(R.id.car_goods_check).performClick();
		// Goods 9 alone gives 5.50; adding store 2 adds 15.90 for 21.40; check-all adds goods 4 at
		// 2 × 52.00 for 125.40.
		assertEquals("¥5.50", total(f));
		row(f, 1, -1).findViewById(R.id.car_store_check).performClick();
		assertEquals("¥21.40", total(f));
		f.getView().findViewById(R.id.car_check_all).performClick();
		assertEquals("¥125.40", total(f));
		// Check-all also checks the store boxes, store 1's included.
		assertTrue(((CheckBox) row(f, 0, -1).findViewById(R.id.car_store_check)).isChecked());

		row(f, 1, 0).findViewById(R.id.car_goods_delete).performClick();
		// Deleting goods 7 leaves 2 × 52.00 + 5.50 = 109.50, and the wait covers the server round
		// trip.
		until(() -> "¥109.50".equals(total(f)));
		assertEquals(2, cart(m).size());

		f.getView().findViewById(R.id.car_submit).performClick();
		Intent pay = shadowOf(a).getNextStartedActivity();
		assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
		// The pay screen gets the checked lines' cart ids, goods 4 then 9, joined with a comma.
		assertEquals(cart(m).get("4").get("cart_id").getAsString() + "," + cart(m).get("9").get("cart_id").getAsString(),
				pay.getStringExtra("cart_id"));
	}

	@Test
	public void theCartSendsALoggedOutUserToLogIn() {
		// Clearing the "user" preferences removes the userId, so the user counts as logged out.
		RuntimeEnvironment.getApplication().getSharedPreferences("user", Context.MODE_PRIVATE).edit().clear().commit();
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		cartTab(a);
		assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aPromotionRowOpensItsGoods() {
		Shop.logIn();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.main_radio_btn03).performClick();
		// Button 3 opens the promotions tab; its list exists only once the fragment's view is
		// created, hence the two waits.
		until(() -> main.findViewById(R.id.activity_listview) != null);
		ListView promotions = (ListView) main.findViewById(R.id.activity_listview);
		until(() -> promotions.getAdapter() != null);
		// Clicking item 0 passes the promotion's id and name on to the detail screen.
		promotions.performItemClick(null, 0, 0);
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals("1", open.getStringExtra("aId"));
		assertEquals("冬季水果节 满100减10", open.getStringExtra("name"));
		ActivityDetail detail = Robolectric.buildActivity(ActivityDetail.class, open).setup().get();
		GridView goods = (GridView) detail.findViewById(R.id.activity_detail_gv);
		until(() -> goods.getAdapter() != null);
		// The promotion's detail lists five goods, the first of which is checked next.
		assertEquals(5, goods.getAdapter().getCount());
		View cell = goods.getAdapter().getView(0, null, goods);
		assertEquals("红富士苹果 山东 2.5kg", ((TextView) cell.findViewById(R.id.activity_detail_gv_name)).getText().toString());

		// quick add to cart: the badge over the cart icon counts up once the ball has flown
		until(() -> badge(detail.getWindow().getDecorView()) != null);
		// The badge count before the add is the baseline the click must raise by one.
		int before = Integer.parseInt(badge(detail.getWindow().getDecorView()));
		cell.findViewById(R.id.activity_detail_shoppingCar).performClick();
		// At most 100 rounds of 100 ms looper time and 50 ms real sleep, 10 s and 5 s in all, and
		// the loop stops as soon as the badge changes.
		for (int i = 0; i < 100 && badge(detail.getWindow().getDecorView()).equals(String.valueOf(before)); i++) {
			shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
			java.util.concurrent.locks.LockSupport.parkNanos(50_000_000L); // the reply comes in real time
		}
		assertEquals(String.valueOf(before + 1), badge(detail.getWindow().getDecorView()));
		detail.findViewById(R.id.activity_detail_share).performClick();
		Intent share = shadowOf(detail).getNextStartedActivity();
		assertEquals("冬季水果节 满100减10", share.getStringExtra("name"));
		// The share intent carries the promotion's name and an http link as "path".
		assertTrue(share.getStringExtra("path").startsWith("http"));
		detail.findViewById(R.id.goods_list_cart).performClick();
		// The cart icon starts a screen with flag "buy", the flag that makes MainActivity open the
		// cart tab.
		assertEquals("buy", shadowOf(detail).getNextStartedActivity().getStringExtra("flag"));
	}

	/** The count the cart badge shows, or null before it shows. */
	private static String badge(View v) {
		// The first visible BadgeView found depth first wins; a hidden one gives null and the
		// search goes on among its siblings.
		if (v instanceof com.dorrirel.addtocart.animation.BadgeView) {
			return v.getVisibility() == View.VISIBLE ? ((TextView) v).getText().toString() : null;
		}
		// The loop condition also tests for a ViewGroup, so a leaf view ends at once with null.
		for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
			String found = badge(((android.view.ViewGroup) v).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
