package com.dorrirel.activity;

import static com.dorrirel.Shop.server;
import static com.dorrirel.Shop.until;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrirel.R;

import java.util.ArrayList;
import java.util.List;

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
}
