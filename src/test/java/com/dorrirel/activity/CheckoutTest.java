package com.dorrirel.activity;

import static com.dorrirel.Shop.clickAndAwaitToast;
import static com.dorrirel.Shop.server;
import static com.dorrirel.Shop.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrirel.R;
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

import shopserver.Orders.Line;
import shopserver.Orders.Order;
import shopserver.Orders.Receiver;
import shopserver.ShopServer.Member;

/** The knot's screens: merchant orders, the pay screen, the cart and the promotions tab. */
@RunWith(RobolectricTestRunner.class)
public class CheckoutTest {

	/** A new member, logged in, with no cart, orders or addresses. */
	static Member fresh() {
		Member m = new Member();
		synchronized (server) {
			int id = 0;
			for (Member other : server.members) {
				id = Math.max(id, Integer.parseInt(other.member_id));
			}
			m.member_id = String.valueOf(id + 1);
			m.mobile = "1360000" + m.member_id;
			m.member_name = "买家" + m.member_id;
			m.member_avatar = "avatar.png";
			m.paypwd = "";
			server.members.add(m);
		}
		RuntimeEnvironment.getApplication().getSharedPreferences("user", Context.MODE_PRIVATE).edit()
				.putString("userId", m.member_id).commit();
		return m;
	}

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
		Order o;
		synchronized (server) {
			o = server.orders.create(fresh().member_id, to, "", lines).get(0);
		}
		MerchantOrderActivity a = Robolectric.buildActivity(MerchantOrderActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MerchantOrderActivity.class).putExtra("storeId", "1")).setup().get();
		ListView lv = (ListView) a.findViewById(R.id.merchant_order_listview);
		until(() -> lv.getAdapter() != null);
		boolean shown = false;
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			TextView sn = (TextView) lv.getAdapter().getView(i, null, lv).findViewById(R.id.merchant_item_sn);
			shown |= o.order_sn.equals(sn.getText().toString());
		}
		assertTrue(shown);
	}

	/** The member's orders, oldest first. */
	static List<Order> orders(Member m) {
		List<Order> list = new ArrayList<>();
		synchronized (server) {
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
		PayActivity a = Robolectric.buildActivity(PayActivity.class, new Intent(RuntimeEnvironment.getApplication(), PayActivity.class)
				.putExtra("goodsId", goodsId).putExtra("count", count).putExtra("flag", "goods")).setup().get();
		until(() -> ((ListView) a.findViewById(R.id.pay_store_listview)).getAdapter() != null);
		return a;
	}

	@Test
	public void buyingNowShipsToTheDefaultAddressAndTheOrderStaysUnpaid() {
		Member m = fresh();
		Map<String, String> addr = new HashMap<>();
		addr.put("member_id", m.member_id);
		addr.put("member_name", "李四");
		addr.put("phone", "13911112222");
		addr.put("area_info", "广东省 广州市 天河区");
		addr.put("address", "体育西路1号");
		addr.put("is_default", "1");
		synchronized (server) {
			server.addresses.addAddr(addr);
		}
		PayActivity a = buyNow("24", "2");
		assertEquals("李四", text(a, R.id.pay_addr_name));
		assertEquals("¥25.80", text(a, R.id.pay_total));
		assertEquals("支付未完成，订单仍待付款", clickAndAwaitToast(a, R.id.pay_submit));
		List<Order> placed = orders(m);
		assertEquals(1, placed.size());
		assertEquals("10", placed.get(0).order_state);
		assertEquals("体育西路1号", placed.get(0).receiver.address);
		assertEquals("2", placed.get(0).lines.get(0).goods_num);
	}

	@Test
	public void withNoAddressTheOrderIsRefusedUntilOneIsPicked() {
		Member m = fresh();
		PayActivity a = buyNow("24", "1");
		assertEquals("请选择收货地址", clickAndAwaitToast(a, R.id.pay_submit));
		assertTrue(orders(m).isEmpty());
		a.findViewById(R.id.pay_activity_change).performClick();
		Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals("change", pick.getStringExtra("flag"));
		AddrBean bean = new AddrBean();
		bean.true_name = "王五";
		bean.mob_phone = "13933334444";
		bean.province = "北京市";
		bean.city = "北京市";
		bean.area = "朝阳区";
		bean.street = "建国路8号";
		shadowOf(a).receiveResult(pick, 301, new Intent().putExtra("bean", bean));
		assertEquals("北京市 北京市 朝阳区 建国路8号", text(a, R.id.pay_addr_text));
		clickAndAwaitToast(a, R.id.pay_submit);
		assertEquals("建国路8号", orders(m).get(0).receiver.address);
	}
}
