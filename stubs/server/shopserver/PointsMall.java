/*
 * The points mall: voucher templates and presents bought with points, the vouchers members hold
 * (coupons), present orders, and the points spent. Seeded from seed.json's "pointsMall".
 */
package shopserver;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import shopserver.Addresses.Address;
import shopserver.ShopServer.Member;

public class PointsMall {
	/** Coupon states. */
	public static final String UNUSED = "0", USED = "1", EXPIRED = "2";
	/** A new present order's state, not sent (30 is sent, 40 finished). */
	public static final String UNSENT = "20";

	private final ShopServer s;
	/** Voucher templates: the IntegerChangeBean fields, all strings. */
	public final List<Map<String, String>> vouchers;
	/** Denominations (MonneyBean) and member levels (GradBean), the list filters. */
	public final List<Map<String, String>> denominations, levels;
	/** Presents: the PresentBean fields plus pgoods_storage and pgoods_salenum. */
	public final List<Map<String, String>> presents;
	/**
	 * Vouchers members hold: the CouponBean fields plus member_id, voucher_t_id and used ("1" once
	 * spent). Dates are Unix seconds.
	 */
	public final List<Map<String, String>> coupons;
	/** Present orders: member_id, state, the PresentLisBean fields, one present and the address. */
	public final List<Map<String, Object>> presentOrders;
	/** The present each member last asked for in getPresentInfo, by member_id. */
	final Map<String, String> pendingPresent = new HashMap<>();

	PointsMall(ShopServer s) {
		this.s = s;
		JsonObject seed = s.seed.getAsJsonObject("pointsMall");
		vouchers = list(seed, "vouchers");
		denominations = list(seed, "denominations");
		levels = list(seed, "levels");
		presents = list(seed, "presents");
		coupons = list(seed, "coupons");
		presentOrders = new ArrayList<>();
		for (Map<String, String> o : list(seed, "presentOrders")) {
			presentOrders.add(order(o.get("member_id"), present(o.get("pgoods_id")), address(o.get("member_id"), o.get("address_id")),
					o.get("state"), Long.parseLong(o.get("addtime"))));
		}
		s.endpoints.put("getBasicInteger", this::getBasicInteger);
		s.endpoints.put("getIntegerChangeData", this::getIntegerChangeData);
		s.endpoints.put("changeInteger", this::changeInteger);
		s.endpoints.put("getPresentInfo", this::getPresentInfo);
		s.endpoints.put("submitPresentChange", this::submitPresentChange);
		s.endpoints.put("getPresentOrder", this::getPresentOrder);
		s.endpoints.put("getCouponList", this::getCouponList);
	}

	private List<Map<String, String>> list(JsonObject seed, String key) {
		return s.gson.fromJson(seed.get(key), new TypeToken<ArrayList<Map<String, String>>>() {
		}.getType());
	}

	private static Map<String, String> find(List<Map<String, String>> in, String key, String value) {
		for (Map<String, String> m : in) {
			if (m.get(key).equals(value)) {
				return m;
			}
		}
		return null;
	}

	Map<String, String> present(String id) {
		return find(presents, "pgoods_id", id);
	}

	/** The member's address of that id, or null. */
	Address address(String memberId, String addressId) {
		for (Address a : s.addresses.of(memberId)) {
			if (a.address_id.equals(addressId)) {
				return a;
			}
		}
		return null;
	}

	/** The level number of the member's level name; 0 when it is none of the levels. */
	int level(Member m) {
		Map<String, String> l = find(levels, "level_name", m.level_name);
		return l == null ? 0 : Integer.parseInt(l.get("level"));
	}

	private static int num(Map<String, String> m, String key) {
		return (int) Double.parseDouble(m.get(key));
	}

	private void spend(Member m, int points, String reason) {
		s.profile.change(m, Profile.POINTS, String.valueOf(-points), reason);
	}

	/** The end (23:59:59 China time) of a yyyy-MM-dd day, in Unix seconds. */
	private static long seconds(String date) {
		try {
			SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
			f.setTimeZone(TimeZone.getTimeZone("GMT+8"));
			return f.parse(date).getTime() / 1000 + 86399;
		} catch (java.text.ParseException e) {
			throw new IllegalArgumentException(date, e);
		}
	}

	// ---- endpoints

	Map<String, Object> getBasicInteger(Map<String, String> p) {
		List<Map<String, String>> data = "1".equals(p.get("type")) ? denominations : "2".equals(p.get("type")) ? levels : null;
		if (data == null || data.isEmpty()) {
			return ShopServer.reply("2", "暂无信息");
		}
		Map<String, Object> r = ShopServer.reply("1", "获取成功");
		r.put("data", data);
		return r;
	}

	/** Type 1 vouchers (price filter), type 2 presents (level filter); order 1-4 sorts. */
	Map<String, Object> getIntegerChangeData(Map<String, String> p) {
		boolean voucher = "1".equals(p.get("type"));
		String filter = voucher ? p.get("price") : p.get("level");
		List<Map<String, String>> data = new ArrayList<>();
		for (Map<String, String> m : voucher ? vouchers : presents) {
			if (filter == null || filter.isEmpty() || filter.equals(m.get(voucher ? "voucher_t_price" : "pgoods_limitmgrade"))) {
				Map<String, String> row = new LinkedHashMap<>(m);
				String image = voucher ? "voucher_t_customimg" : "pgoods_image";
				row.put(image, s.image(m.get(image)));
				data.add(row);
			}
		}
		final String added = voucher ? "voucher_t_add_date" : "pgoods_add_time";
		final String sold = voucher ? "voucher_t_giveout" : "pgoods_salenum";
		final String price = voucher ? "voucher_t_price" : "pgoods_points";
		Comparator<Map<String, String>> order = null;
		switch (p.get("order") == null ? "" : p.get("order")) {
		case "1":
			order = Comparator.comparing((Map<String, String> m) -> m.get(added)).reversed();
			break;
		case "2":
			order = Comparator.comparingInt((Map<String, String> m) -> num(m, sold)).reversed();
			break;
		case "3":
			order = Comparator.comparingInt(m -> num(m, price));
			break;
		case "4":
			order = Comparator.comparingInt((Map<String, String> m) -> num(m, price)).reversed();
			break;
		}
		if (order != null) {
			Collections.sort(data, order);
		}
		Map<String, Object> r = ShopServer.reply("1", "获取成功");
		r.put("data", data);
		return r;
	}

	Map<String, Object> changeInteger(Map<String, String> p) {
		Member m = s.member(p);
		if (m == null) {
			return ShopServer.reply("0", "请先登录");
		}
		Map<String, String> v = find(vouchers, "voucher_t_id", p.get("vid"));
		if (v == null) {
			return ShopServer.reply("0", "代金券不存在");
		}
		if (Integer.parseInt(m.member_points) < num(v, "voucher_t_points")) {
			return ShopServer.reply("2", "积分不足");
		}
		if (num(v, "voucher_t_giveout") >= num(v, "voucher_t_total")) {
			return ShopServer.reply("3", "代金券已兑完");
		}
		int held = 0;
		for (Map<String, String> c : coupons) {
			if (c.get("member_id").equals(m.member_id) && c.get("voucher_t_id").equals(v.get("voucher_t_id"))) {
				held++;
			}
		}
		if (held >= num(v, "voucher_t_eachlimit")) {
			return ShopServer.reply("4", "已达兑换上限");
		}
		spend(m, num(v, "voucher_t_points"), "兑换代金券" + v.get("voucher_t_title"));
		v.put("voucher_t_giveout", String.valueOf(num(v, "voucher_t_giveout") + 1));
		Map<String, String> c = new LinkedHashMap<>();
		c.put("voucher_id", String.valueOf(coupons.size() + 1));
		c.put("member_id", m.member_id);
		c.put("voucher_t_id", v.get("voucher_t_id"));
		c.put("store_name", v.get("voucher_t_storename"));
		c.put("voucher_title", v.get("voucher_t_title"));
		c.put("voucher_desc", v.get("voucher_t_desc"));
		c.put("voucher_price", v.get("voucher_t_price"));
		c.put("voucher_start_date", String.valueOf(System.currentTimeMillis() / 1000));
		c.put("voucher_end_date", String.valueOf(seconds(v.get("voucher_t_end_date"))));
		c.put("used", "0");
		coupons.add(c);
		return ShopServer.reply("1", "兑换成功");
	}

	/** Checks the member may have the present, remembers it, and answers the default address. */
	Map<String, Object> getPresentInfo(Map<String, String> p) {
		Member m = s.member(p);
		if (m == null) {
			return ShopServer.reply("0", "请先登录");
		}
		Map<String, String> g = present(p.get("pgid"));
		String refused = refusal(m, g);
		if (refused != null) {
			return ShopServer.reply("2", refused);
		}
		Address a = s.addresses.defaultAddress(m.member_id);
		if (a == null) {
			return ShopServer.reply("3", "请先添加收货地址");
		}
		pendingPresent.put(m.member_id, g.get("pgoods_id"));
		// The app shows area_info and address run together.
		Map<String, Object> data = new LinkedHashMap<>();
		data.put("address_id", a.address_id);
		data.put("true_name", a.true_name);
		data.put("area_info", a.area_info);
		data.put("address", a.street);
		data.put("mob_phone", a.mob_phone);
		Map<String, Object> r = ShopServer.reply("1", "可以兑换");
		r.put("data", data);
		return r;
	}

	/** Why the member can't have the present, or null when they can. */
	private String refusal(Member m, Map<String, String> g) {
		if (g == null) {
			return "礼品不存在";
		}
		if (Integer.parseInt(m.member_points) < num(g, "pgoods_points")) {
			return "积分不足";
		}
		if (level(m) < num(g, "pgoods_limitmgrade")) {
			return "会员等级不足";
		}
		if (num(g, "pgoods_storage") <= 0) {
			return "礼品已兑完";
		}
		return null;
	}

	Map<String, Object> submitPresentChange(Map<String, String> p) {
		Member m = s.member(p);
		if (m == null) {
			return ShopServer.reply("0", "请先登录");
		}
		Map<String, String> g = present(pendingPresent.get(m.member_id));
		if (g == null) {
			return ShopServer.reply("2", "请重新选择礼品");
		}
		Address a = address(m.member_id, p.get("address_id"));
		if (a == null) {
			return ShopServer.reply("3", "收货地址不存在");
		}
		String refused = refusal(m, g);
		if (refused != null) {
			return ShopServer.reply("2", refused);
		}
		pendingPresent.remove(m.member_id);
		spend(m, num(g, "pgoods_points"), "兑换礼品" + g.get("pgoods_name"));
		g.put("pgoods_storage", String.valueOf(num(g, "pgoods_storage") - 1));
		g.put("pgoods_salenum", String.valueOf(num(g, "pgoods_salenum") + 1));
		presentOrders.add(order(m.member_id, g, a, UNSENT, System.currentTimeMillis() / 1000));
		return ShopServer.reply("1", "兑换成功");
	}

	private Map<String, Object> order(String memberId, Map<String, String> g, Address a, String state, long time) {
		String id = String.valueOf(presentOrders.size() + 1);
		Map<String, Object> goods = new LinkedHashMap<>();
		goods.put("point_orderid", id);
		goods.put("point_goodsid", g.get("pgoods_id"));
		goods.put("point_goodsname", g.get("pgoods_name"));
		goods.put("point_goodsimage", g.get("pgoods_image"));
		goods.put("point_goodspoints", g.get("pgoods_points"));
		goods.put("pgoods_price", g.get("pgoods_price"));
		Map<String, Object> o = new LinkedHashMap<>();
		o.put("member_id", memberId);
		o.put("state", state);
		o.put("point_orderid", id);
		o.put("point_ordersn", String.format("P%d%04d", time, presentOrders.size() + 1));
		o.put("point_addtime", String.valueOf(time));
		o.put("address", s.gson.fromJson(s.gson.toJson(a), LinkedHashMap.class));
		List<Object> prodlist = new ArrayList<>();
		prodlist.add(goods);
		o.put("prodlist", prodlist);
		return o;
	}

	/** The member's present orders in state type, newest first, a page at a time. */
	Map<String, Object> getPresentOrder(Map<String, String> p) {
		List<Map<String, Object>> data = new ArrayList<>();
		for (Map<String, Object> o : presentOrders) {
			if (o.get("member_id").equals(p.get("member_id")) && o.get("state").equals(p.get("type"))) {
				Map<String, Object> row = new LinkedHashMap<>(o);
				row.remove("member_id");
				row.remove("address");
				@SuppressWarnings("unchecked")
				Map<String, Object> goods = new LinkedHashMap<>(((List<Map<String, Object>>) o.get("prodlist")).get(0));
				goods.put("point_goodsimage", s.image((String) goods.get("point_goodsimage")));
				row.put("prodlist", Collections.singletonList(goods));
				data.add(0, row);
			}
		}
		Collections.sort(data, Comparator.comparing((Map<String, Object> o) -> Long.parseLong((String) o.get("point_addtime"))).reversed());
		return ShopServer.page(data, p.get("page"));
	}

	/** The member's vouchers: type 0 unused, 1 used, 2 expired (unused past their end). */
	Map<String, Object> getCouponList(Map<String, String> p) {
		Member m = s.member(p);
		if (m == null) {
			return ShopServer.reply("0", "请先登录");
		}
		long now = System.currentTimeMillis() / 1000;
		List<Map<String, String>> data = new ArrayList<>();
		for (Map<String, String> c : coupons) {
			boolean expired = Long.parseLong(c.get("voucher_end_date")) < now;
			String state = "1".equals(c.get("used")) ? USED : expired ? EXPIRED : UNUSED;
			if (c.get("member_id").equals(m.member_id) && state.equals(p.get("type"))) {
				Map<String, String> row = new LinkedHashMap<>(c);
				row.remove("member_id");
				row.remove("voucher_t_id");
				row.remove("used");
				data.add(row);
			}
		}
		Map<String, Object> r = ShopServer.reply("1", "获取成功");
		r.put("data", data);
		return r;
	}
}
