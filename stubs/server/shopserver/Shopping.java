/*
 * The shopping area of the stand-in server: each member's cart, favourite goods and stores,
 * footprints, and the orders placed from the cart or by "buy now" (with a store's orders of the
 * day). Everything starts empty.
 *
 * Endpoints beyond the app's first 56, for the cart, checkout and merchant screens:
 * getCartList {member_id} -> CartInfo; editCart {member_id, cart_id, quantity};
 * deleteCart {member_id, cart_id: one id or several joined by ","};
 * getBuyData {member_id, cart_id} or {member_id, goods_id, count} -> BuyStepOneInfo;
 * submitOrder {member_id, the same goods as getBuyData, true_name, mob_phone, area_info,
 * address, message_<store_id> and voucher_<store_id> (optional)} -> std + order_id, one unpaid order
 * (state 10) per store, less its voucher, which is then used;
 * getMerchantOrder {store_id} -> OrderEntityInfo, the store's orders of today, newest first.
 */
package shopserver;

import static shopserver.Catalog.row;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class Shopping {
	static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

	static class CartLine {
		String cart_id;
		String member_id;
		String goods_id;
		int goods_num;
	}

	/** A favourite goods or store, or a footprint: a member's mark on a thing, with its time. */
	static class Mark {
		String member_id;
		String id;
		LocalDateTime time;

		Mark(String member_id, String id) {
			this.member_id = member_id;
			this.id = id;
			this.time = LocalDateTime.now();
		}
	}

	static class OrderLine {
		String goods_id;
		String goods_name;
		String goods_price;
		int goods_num;
	}

	private final ShopServer s;
	private final Catalog catalog;
	final List<CartLine> cart = new ArrayList<>();
	final List<Mark> goodsKept = new ArrayList<>();
	final List<Mark> storesKept = new ArrayList<>();
	final List<Mark> footprints = new ArrayList<>();
	private int lastCartId;

	Shopping(ShopServer s, Catalog catalog) {
		this.s = s;
		this.catalog = catalog;
		catalog.shopping = this;
		s.endpoints.put("addToCart", this::addToCart);
		s.endpoints.put("getCartCount", this::getCartCount);
		s.endpoints.put("getCartList", this::getCartList);
		s.endpoints.put("editCart", this::editCart);
		s.endpoints.put("deleteCart", this::deleteCart);
		s.endpoints.put("saveGoods", this::saveGoods);
		s.endpoints.put("saveStore", this::saveStore);
		s.endpoints.put("deleteStore", this::deleteStore);
		s.endpoints.put("getSaveData", this::getSaveData);
		s.endpoints.put("addFootPrint", this::addFootPrint);
		s.endpoints.put("getFootPrint", this::getFootPrint);
		s.endpoints.put("deleteFootPrint", this::deleteFootPrint);
		s.endpoints.put("getBuyData", this::getBuyData);
		s.endpoints.put("submitOrder", this::submitOrder);
		s.endpoints.put("getMerchantOrder", this::getMerchantOrder);
	}

	private static Map<String, Object> notLoggedIn() {
		Map<String, Object> r = ShopServer.reply("0", "请先登录");
		r.put("data", new ArrayList<>());
		return r;
	}

	private static int count(String text) {
		try {
			return Integer.parseInt(text);
		} catch (RuntimeException e) {
			return 0;
		}
	}

	// ---- cart

	private CartLine line(String memberId, String cartId) {
		for (CartLine l : cart) {
			if (l.member_id.equals(memberId) && l.cart_id.equals(cartId)) {
				return l;
			}
		}
		return null;
	}

	/** Adds quantity to the member's line of the goods, or starts one; never past the storage. */
	Map<String, Object> addToCart(Map<String, String> p) {
		ShopServer.Member m = s.member(p);
		if (m == null) {
			return notLoggedIn();
		}
		Catalog.Goods g = catalog.goods(p.get("goods_id"));
		int quantity = count(p.get("quantity"));
		if (g == null || quantity < 1) {
			return ShopServer.reply("3", "参数错误或商品不存在");
		}
		CartLine line = null;
		for (CartLine l : cart) {
			if (l.member_id.equals(m.member_id) && l.goods_id.equals(g.goods_id)) {
				line = l;
			}
		}
		int had = line == null ? 0 : line.goods_num;
		if (had + quantity > Integer.parseInt(g.goods_storage)) {
			return ShopServer.reply("2", "库存不足");
		}
		if (line == null) {
			line = new CartLine();
			line.cart_id = String.valueOf(++lastCartId);
			line.member_id = m.member_id;
			line.goods_id = g.goods_id;
			cart.add(line);
		}
		line.goods_num = had + quantity;
		return ShopServer.reply("1", "加入购物车成功");
	}

	/** The number of pieces in the member's cart. */
	Map<String, Object> getCartCount(Map<String, String> p) {
		ShopServer.Member m = s.member(p);
		if (m == null) {
			Map<String, Object> r = ShopServer.reply("0", "请先登录");
			r.put("data", "0");
			return r;
		}
		int sum = 0;
		for (CartLine l : cart) {
			if (l.member_id.equals(m.member_id)) {
				sum += l.goods_num;
			}
		}
		Map<String, Object> r = ShopServer.reply("1", "获取成功");
		r.put("data", String.valueOf(sum));
		return r;
	}

	/** The member's cart, one group per store in the order the stores were first added. */
	Map<String, Object> getCartList(Map<String, String> p) {
		ShopServer.Member m = s.member(p);
		if (m == null) {
			return notLoggedIn();
		}
		Map<String, Map<String, Object>> groups = new LinkedHashMap<>();
		for (CartLine l : cart) {
			if (!l.member_id.equals(m.member_id)) {
				continue;
			}
			Catalog.Goods g = catalog.goods(l.goods_id);
			Catalog.Store st = catalog.store(g.store_id);
			Map<String, Object> group = groups.get(st.store_id);
			if (group == null) {
				group = row("store_id", st.store_id, "store_name", st.store_name, "goods", new ArrayList<Map<String, Object>>());
				groups.put(st.store_id, group);
			}
			@SuppressWarnings("unchecked")
			List<Map<String, Object>> goods = (List<Map<String, Object>>) group.get("goods");
			goods.add(row("cart_id", l.cart_id, "store_id", st.store_id, "store_name", st.store_name, "goods_id", g.goods_id,
					"goods_name", g.goods_name, "goods_image", s.image("goods.png"), "goods_price", g.goods_price,
					"goods_num", String.valueOf(l.goods_num), "goods_storage", g.goods_storage, "attlibute_sel", catalog.specText(g)));
		}
		Map<String, Object> r = ShopServer.reply("1", "获取成功");
		r.put("data", new ArrayList<>(groups.values()));
		return r;
	}

	Map<String, Object> editCart(Map<String, String> p) {
		ShopServer.Member m = s.member(p);
		if (m == null) {
			return ShopServer.reply("0", "请先登录");
		}
		CartLine l = line(m.member_id, p.get("cart_id"));
		int quantity = count(p.get("quantity"));
		if (l == null || quantity < 1) {
			return ShopServer.reply("3", "参数错误");
		}
		if (quantity > Integer.parseInt(catalog.goods(l.goods_id).goods_storage)) {
			return ShopServer.reply("2", "库存不足");
		}
		l.goods_num = quantity;
		return ShopServer.reply("1", "修改成功");
	}

	Map<String, Object> deleteCart(Map<String, String> p) {
		ShopServer.Member m = s.member(p);
		if (m == null) {
			return ShopServer.reply("0", "请先登录");
		}
		boolean any = false;
		for (String id : String.valueOf(p.get("cart_id")).split(",")) {
			any |= cart.remove(line(m.member_id, id));
		}
		return any ? ShopServer.reply("1", "删除成功") : ShopServer.reply("2", "购物车中没有该商品");
	}

	// ---- favourites

	private static Mark mark(List<Mark> marks, String memberId, String id) {
		for (Mark k : marks) {
			if (k.member_id.equals(memberId) && k.id.equals(id)) {
				return k;
			}
		}
		return null;
	}

	boolean keeps(String memberId, String goodsId) {
		return mark(goodsKept, memberId, goodsId) != null;
	}

	int goodsKept(Catalog.Store st) {
		int n = 0;
		for (Mark k : goodsKept) {
			n += catalog.goods(k.id).store_id.equals(st.store_id) ? 1 : 0;
		}
		return n;
	}

	int storeKept(Catalog.Store st) {
		int n = 0;
		for (Mark k : storesKept) {
			n += k.id.equals(st.store_id) ? 1 : 0;
		}
		return n;
	}

	Map<String, Object> saveGoods(Map<String, String> p) {
		ShopServer.Member m = s.member(p);
		if (m == null) {
			return ShopServer.reply("0", "请先登录");
		}
		if (catalog.goods(p.get("goods_id")) == null) {
			return ShopServer.reply("3", "该商品不存在");
		}
		if (keeps(m.member_id, p.get("goods_id"))) {
			return ShopServer.reply("2", "已收藏过该商品");
		}
		goodsKept.add(0, new Mark(m.member_id, p.get("goods_id")));
		return ShopServer.reply("1", "收藏成功");
	}

	Map<String, Object> saveStore(Map<String, String> p) {
		ShopServer.Member m = s.member(p);
		if (m == null) {
			return ShopServer.reply("0", "请先登录");
		}
		if (catalog.store(p.get("store_id")) == null) {
			return ShopServer.reply("3", "该店铺不存在");
		}
		if (mark(storesKept, m.member_id, p.get("store_id")) != null) {
			return ShopServer.reply("2", "已收藏过该店铺");
		}
		storesKept.add(0, new Mark(m.member_id, p.get("store_id")));
		return ShopServer.reply("1", "收藏成功");
	}

	/** Drops a favourite: type 1 a goods (its id sent as store_id), type 2 a store. */
	Map<String, Object> deleteStore(Map<String, String> p) {
		ShopServer.Member m = s.member(p);
		if (m == null) {
			return ShopServer.reply("0", "请先登录");
		}
		List<Mark> marks = "1".equals(p.get("type")) ? goodsKept : storesKept;
		return marks.remove(mark(marks, m.member_id, p.get("store_id"))) ? ShopServer.reply("1", "取消收藏成功")
				: ShopServer.reply("2", "没有该收藏");
	}

	/** The member's favourites, newest first: type 1 goods ({goods:{...}}), 2 stores ({store:{...}}). */
	Map<String, Object> getSaveData(Map<String, String> p) {
		ShopServer.Member m = s.member(p);
		if (m == null) {
			return notLoggedIn();
		}
		boolean goods = "1".equals(p.get("type"));
		List<Map<String, Object>> rows = new ArrayList<>();
		for (Mark k : goods ? goodsKept : storesKept) {
			if (!k.member_id.equals(m.member_id)) {
				continue;
			}
			if (goods) {
				Catalog.Goods g = catalog.goods(k.id);
				rows.add(row("goods", row("goods_id", g.goods_id, "goods_name", g.goods_name, "goods_image", s.image("goods.png"),
						"goods_price", g.goods_price, "goods_salenum", g.goods_salenum, "store_id", g.store_id)));
			} else {
				Catalog.Store st = catalog.store(k.id);
				rows.add(row("store", row("store_id", st.store_id, "store_name", st.store_name, "evaluate", st.credit,
						"live_store_address", st.address, "store_label", s.image("store.png"))));
			}
		}
		return ShopServer.page(rows, p.get("page"));
	}

	// ---- footprints

	/** Puts the goods at the top of the member's footprints. */
	Map<String, Object> addFootPrint(Map<String, String> p) {
		ShopServer.Member m = s.member(p);
		if (m == null) {
			return ShopServer.reply("0", "请先登录");
		}
		if (catalog.goods(p.get("goods_id")) == null) {
			return ShopServer.reply("3", "该商品不存在");
		}
		footprints.remove(mark(footprints, m.member_id, p.get("goods_id")));
		footprints.add(0, new Mark(m.member_id, p.get("goods_id")));
		return ShopServer.reply("1", "已记录");
	}

	Map<String, Object> getFootPrint(Map<String, String> p) {
		ShopServer.Member m = s.member(p);
		if (m == null) {
			return notLoggedIn();
		}
		List<Map<String, Object>> rows = new ArrayList<>();
		for (Mark k : footprints) {
			if (k.member_id.equals(m.member_id)) {
				Catalog.Goods g = catalog.goods(k.id);
				rows.add(row("goods_id", g.goods_id, "goods_name", g.goods_name, "goods_promotion_price", g.goods_price,
						"goods_image", s.image("goods.png"), "goods_salenum", g.goods_salenum));
			}
		}
		return ShopServer.page(rows, p.get("page"));
	}

	/** Type 1 drops one goods from the member's footprints, type 2 all of them. */
	Map<String, Object> deleteFootPrint(Map<String, String> p) {
		ShopServer.Member m = s.member(p);
		if (m == null) {
			return ShopServer.reply("0", "请先登录");
		}
		if ("2".equals(p.get("type"))) {
			footprints.removeIf(k -> k.member_id.equals(m.member_id));
			return ShopServer.reply("1", "足迹已清空");
		}
		return footprints.remove(mark(footprints, m.member_id, p.get("goods_id"))) ? ShopServer.reply("1", "删除成功")
				: ShopServer.reply("2", "没有该足迹");
	}

	// ---- checkout and orders

	/**
	 * The goods a checkout is for, as order lines grouped by store: the cart lines of cart_id
	 * (one id or several joined by ","), else count pieces of goods_id. Null when any is unknown,
	 * not the member's, or past the storage.
	 */
	private Map<String, List<OrderLine>> checkout(ShopServer.Member m, Map<String, String> p, List<CartLine> from) {
		Map<String, List<OrderLine>> stores = new LinkedHashMap<>();
		List<String[]> wanted = new ArrayList<>();
		if (p.containsKey("cart_id")) {
			for (String id : new java.util.LinkedHashSet<>(java.util.Arrays.asList(p.get("cart_id").split(",")))) {
				CartLine l = line(m.member_id, id);
				if (l == null) {
					return null;
				}
				from.add(l);
				wanted.add(new String[] {l.goods_id, String.valueOf(l.goods_num)});
			}
		} else {
			wanted.add(new String[] {p.get("goods_id"), p.get("count")});
		}
		for (String[] w : wanted) {
			Catalog.Goods g = catalog.goods(w[0]);
			int num = count(w[1]);
			if (g == null || num < 1 || num > Integer.parseInt(g.goods_storage)) {
				return null;
			}
			OrderLine line = new OrderLine();
			line.goods_id = g.goods_id;
			line.goods_name = g.goods_name;
			line.goods_price = g.goods_price;
			line.goods_num = num;
			stores.computeIfAbsent(g.store_id, k -> new ArrayList<>()).add(line);
		}
		return stores;
	}

	private static BigDecimal total(List<OrderLine> lines) {
		BigDecimal sum = BigDecimal.ZERO;
		for (OrderLine l : lines) {
			sum = sum.add(new BigDecimal(l.goods_price).multiply(BigDecimal.valueOf(l.goods_num)));
		}
		return sum.setScale(2);
	}

	/**
	 * The member's vouchers usable on a store's order of the total: unused, in date, of the store,
	 * and the total reaching the voucher's minimum.
	 */
	private List<Map<String, String>> vouchers(ShopServer.Member m, String storeId, BigDecimal total) {
		List<Map<String, String>> usable = new ArrayList<>();
		long now = System.currentTimeMillis() / 1000;
		for (Map<String, String> c : s.pointsMall.coupons) {
			for (Map<String, String> t : s.pointsMall.vouchers) {
				if (t.get("voucher_t_id").equals(c.get("voucher_t_id")) && t.get("voucher_t_store_id").equals(storeId)
						&& c.get("member_id").equals(m.member_id) && !"1".equals(c.get("used"))
						&& Long.parseLong(c.get("voucher_end_date")) >= now
						&& total.compareTo(new BigDecimal(t.get("voucher_t_limit"))) >= 0) {
					usable.add(c);
				}
			}
		}
		return usable;
	}

	/** The first step of a checkout: the goods by store with their totals, and the default address. */
	Map<String, Object> getBuyData(Map<String, String> p) {
		ShopServer.Member m = s.member(p);
		if (m == null) {
			return ShopServer.reply("0", "请先登录");
		}
		Map<String, List<OrderLine>> stores = checkout(m, p, new ArrayList<>());
		if (stores == null) {
			return ShopServer.reply("2", "商品不存在或库存不足");
		}
		List<Map<String, Object>> list = new ArrayList<>();
		for (Map.Entry<String, List<OrderLine>> e : stores.entrySet()) {
			Catalog.Store st = catalog.store(e.getKey());
			List<Map<String, Object>> goods = new ArrayList<>();
			for (OrderLine l : e.getValue()) {
				Catalog.Goods g = catalog.goods(l.goods_id);
				CartLine c = null;
				for (CartLine each : cart) {
					c = p.containsKey("cart_id") && each.member_id.equals(m.member_id) && each.goods_id.equals(g.goods_id) ? each : c;
				}
				goods.add(row("cart_id", c == null ? "" : c.cart_id, "goods_id", g.goods_id, "goods_commonid", g.goods_commonid,
						"store_id", st.store_id, "store_name", st.store_name, "goods_name", g.goods_name, "goods_spec", catalog.specText(g),
						"goods_image_url", s.image("goods.png"), "goods_price", g.goods_price, "goods_num", String.valueOf(l.goods_num)));
			}
			List<Map<String, Object>> vouchers = new ArrayList<>();
			for (Map<String, String> c : vouchers(m, st.store_id, total(e.getValue()))) {
				vouchers.add(row("voucher_id", c.get("voucher_id"), "voucher_store_id", st.store_id, "voucher_price", c.get("voucher_price")));
			}
			list.add(row("store_id", st.store_id, "store_name", st.store_name, "total", total(e.getValue()).toString(),
					"goods", goods, "voucher_list", vouchers));
		}
		Addresses.Address a = s.addresses.defaultAddress(m.member_id);
		Map<String, Object> r = ShopServer.reply("1", "获取成功");
		r.put("data", row("list", list, "address_info", a == null ? row("address_id", "", "member_id", m.member_id, "true_name", "",
				"mob_phon", "", "area_info", "", "address", "") : row("address_id", a.address_id, "member_id", m.member_id,
				"true_name", a.true_name, "mob_phon", a.mob_phone, "area_info", a.area_info, "address", a.street),
				"vat_deny", "1", "ifshow_offpay", "0",
				"member_paypwd", m.paypwd == null || m.paypwd.isEmpty() ? "0" : "1"));
		return r;
	}

	/** Places one unpaid order per store for the goods of getBuyData, shipped to the address sent. */
	Map<String, Object> submitOrder(Map<String, String> p) {
		ShopServer.Member m = s.member(p);
		if (m == null) {
			return ShopServer.reply("0", "请先登录");
		}
		for (String field : new String[] {"true_name", "mob_phone", "address"}) {
			if (p.get(field) == null || p.get(field).isEmpty()) {
				return ShopServer.reply("3", "请选择收货地址");
			}
		}
		List<CartLine> from = new ArrayList<>();
		Map<String, List<OrderLine>> stores = checkout(m, p, from);
		if (stores == null) {
			return ShopServer.reply("2", "商品不存在或库存不足");
		}
		Map<String, Map<String, String>> used = new LinkedHashMap<>();
		for (Map.Entry<String, List<OrderLine>> e : stores.entrySet()) {
			String id = p.get("voucher_" + e.getKey());
			if (id == null) {
				continue;
			}
			for (Map<String, String> c : vouchers(m, e.getKey(), total(e.getValue()))) {
				if (c.get("voucher_id").equals(id)) {
					used.put(e.getKey(), c);
				}
			}
			if (!used.containsKey(e.getKey())) {
				return ShopServer.reply("4", "代金券不可用");
			}
		}
		Orders.Receiver to = new Orders.Receiver();
		to.true_name = p.get("true_name");
		to.mob_phone = p.get("mob_phone");
		to.area_info = p.get("area_info") == null ? "" : p.get("area_info");
		to.address = p.get("address");
		List<Orders.Line> lines = new ArrayList<>();
		for (List<OrderLine> store : stores.values()) {
			for (OrderLine l : store) {
				Orders.Line line = new Orders.Line();
				line.goods_id = l.goods_id;
				line.goods_num = String.valueOf(l.goods_num);
				line.goods_spec = catalog.specText(catalog.goods(l.goods_id));
				lines.add(line);
				Catalog.Goods g = catalog.goods(l.goods_id);
				g.goods_storage = String.valueOf(Integer.parseInt(g.goods_storage) - l.goods_num);
			}
		}
		List<String> ids = new ArrayList<>();
		for (Orders.Order o : s.orders.create(m.member_id, to, "", lines)) {
			o.message = p.get("message_" + o.store_id) == null ? "" : p.get("message_" + o.store_id);
			if (used.containsKey(o.store_id)) {
				used.get(o.store_id).put("used", "1");
				o.voucher = new BigDecimal(used.get(o.store_id).get("voucher_price")).setScale(2).toString();
			}
			ids.add(o.order_id);
		}
		cart.removeAll(from);
		Map<String, Object> r = ShopServer.reply("1", "下单成功");
		r.put("order_id", String.join(",", ids));
		return r;
	}

	/** A store's orders placed today, newest first. */
	Map<String, Object> getMerchantOrder(Map<String, String> p) {
		if (catalog.store(p.get("store_id")) == null) {
			Map<String, Object> r = ShopServer.reply("2", "该店铺不存在");
			r.put("data", new ArrayList<>());
			return r;
		}
		List<Map<String, Object>> rows = new ArrayList<>();
		for (Orders.Order o : s.orders.orders) {
			if (o.store_id.equals(p.get("store_id")) && o.add_time.startsWith(LocalDateTime.now().toLocalDate().toString())) {
				rows.add(0, row("order_sn", o.order_sn, "add_time", o.add_time, "order_state", o.order_state));
			}
		}
		Map<String, Object> r = ShopServer.reply("1", "获取成功");
		r.put("data", rows);
		return r;
	}

	/**
	 * A store's order figures: yesterday's paid orders (ordernum, orderamount) and this month's
	 * (t_ordernum, t_orderamount, ordermembernum buyers, ordergoodsnum pieces). Unpaid orders
	 * don't count.
	 */
	Map<String, Object> orderFigures(Catalog.Store st) {
		java.time.LocalDate today = LocalDateTime.now().toLocalDate();
		int yesterdayCount = 0;
		int monthCount = 0;
		int pieces = 0;
		BigDecimal yesterday = BigDecimal.ZERO.setScale(2);
		BigDecimal month = BigDecimal.ZERO.setScale(2);
		HashSet<String> buyers = new HashSet<>();
		for (Orders.Order o : s.orders.orders) {
			java.time.LocalDate day = java.time.LocalDate.parse(o.add_time.substring(0, 10));
			if (!o.store_id.equals(st.store_id) || "10".equals(o.order_state)) {
				continue;
			}
			if (day.equals(today.minusDays(1))) {
				yesterdayCount++;
				yesterday = yesterday.add(Orders.amount(o));
			}
			if (day.getYear() == today.getYear() && day.getMonth() == today.getMonth()) {
				monthCount++;
				month = month.add(Orders.amount(o));
				buyers.add(o.member_id);
				for (Orders.Line l : o.lines) {
					pieces += Integer.parseInt(l.goods_num);
				}
			}
		}
		return row("ordernum", String.valueOf(yesterdayCount), "orderamount", yesterday.toString(), "t_ordernum",
				String.valueOf(monthCount), "t_orderamount", month.toString(), "ordermembernum", String.valueOf(buyers.size()),
				"ordergoodsnum", String.valueOf(pieces));
	}
}
