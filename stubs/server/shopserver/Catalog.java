/*
 * The catalogue area of the stand-in server: categories, goods with their spec families,
 * stores, the home page's content, promotions, search, reviews, and the HTML pages the app's
 * web views load (/html/goods/<goods_id>, /html/rush). Seeded from seed.json's "shop".
 */
package shopserver;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class Catalog {
	static class Category {
		String gc_id;
		String gc_name;
		List<Category> xia = new ArrayList<>();
	}

	static class StoreClass {
		String stc_id;
		String stc_name;
	}

	static class Store {
		String store_id;
		String store_name;
		/** The owning member, "" for none. */
		String member_id;
		String store_qq;
		String address;
		String lng;
		String lat;
		String credit;
		String mansong;
		String free;
		List<StoreClass> classes = new ArrayList<>();
	}

	static class Goods {
		String goods_id;
		/** The family of goods that differ only by spec values. */
		String goods_commonid;
		/** This goods' spec value ids, one per spec group of its family. */
		List<String> cids = new ArrayList<>();
		String goods_name;
		String goods_jingle;
		String goods_price;
		String goods_marketprice;
		String goods_storage;
		String goods_salenum;
		String store_id;
		String stc_id;
		String is_own;
		String gc_id;
		String add_time;
	}

	static class SpecValue {
		String cid;
		String value;
	}

	static class SpecGroup {
		String name;
		List<SpecValue> values = new ArrayList<>();
	}

	static class Spec {
		String goods_commonid;
		List<SpecGroup> groups = new ArrayList<>();
	}

	static class Activity {
		String activity_id;
		String activity_desc;
		String activity_end_date;
		List<String> goods = new ArrayList<>();
	}

	static class Review {
		String goods_id;
		String member_name;
		String content;
		/** 1 to 5. */
		String scores;
		String addtime;
		/** Picture names served under /img/. */
		List<String> images = new ArrayList<>();
	}

	private static class Seed {
		List<Category> categories;
		List<Store> stores;
		List<Spec> specs;
		List<Goods> goods;
		List<String> carousel;
		List<String> recommend;
		List<String> hot;
		List<String> rush;
		List<String> hot_search;
		List<Activity> activities;
		List<Review> reviews;
	}

	/** How many goods the home page's two grids show. */
	static final int HOME_GRID = 6;

	private final ShopServer s;
	private final Seed data;
	/** Set by Shopping: favourites (is_keep, counts) and orders (store figures) live there. */
	Shopping shopping;

	Catalog(ShopServer s) {
		this.s = s;
		JsonObject shop = s.seed.getAsJsonObject("shop");
		data = s.gson.fromJson(shop, Seed.class);
		s.endpoints.put("shouyeAd", p -> pictures(data.carousel, "ad.png"));
		s.endpoints.put("getRecommendPic", p -> pictures(data.recommend, "ad.png"));
		s.endpoints.put("getHotGoods", p -> pictures(data.hot, "goods.png"));
		s.endpoints.put("getBaseData", this::getBaseData);
		s.endpoints.put("getFruitData", this::getFruitData);
		s.endpoints.put("getClassData", this::getClassData);
		s.endpoints.put("getHotSearch", this::getHotSearch);
		s.endpoints.put("getGoods", this::getGoods);
		s.endpoints.put("getActivityList", this::getActivityList);
		s.endpoints.put("getActivityDetailData", this::getActivityDetailData);
		s.endpoints.put("getGoodsInfo", this::getGoodsInfo);
		s.endpoints.put("getGoodsUrl", this::getGoodsUrl);
		s.endpoints.put("getGoodsId", this::getGoodsId);
		s.endpoints.put("getGoodsJudgeList", this::getGoodsJudgeList);
		s.endpoints.put("getShoppingRush", this::getShoppingRush);
		s.endpoints.put("getStoreInfo", this::getStoreInfo);
		s.endpoints.put("getStoreClassData", this::getStoreClassData);
		s.endpoints.put("getStoreListData", this::getStoreListData);
		s.endpoints.put("getNearlyStore", this::getNearlyStore);
		s.endpoints.put("getSellData", this::getSellData);
		s.pages.put("goods", this::goodsPage);
		s.pages.put("rush", this::rushPage);
	}

	Goods goods(String id) {
		for (Goods g : data.goods) {
			if (g.goods_id.equals(id)) {
				return g;
			}
		}
		return null;
	}

	Store store(String id) {
		for (Store st : data.stores) {
			if (st.store_id.equals(id)) {
				return st;
			}
		}
		return null;
	}

	List<Goods> goodsOf(Store st) {
		List<Goods> list = new ArrayList<>();
		for (Goods g : data.goods) {
			if (g.store_id.equals(st.store_id)) {
				list.add(g);
			}
		}
		return list;
	}

	/** The spec values of a goods as text, e.g. "规格:2.5kg 产地:山东"; "" when it has none. */
	String specText(Goods g) {
		StringBuilder text = new StringBuilder();
		for (SpecGroup group : spec(g.goods_commonid)) {
			for (SpecValue v : group.values) {
				if (g.cids.contains(v.cid)) {
					text.append(text.length() == 0 ? "" : " ").append(group.name).append(':').append(v.value);
				}
			}
		}
		return text.toString();
	}

	/** Adds a review of a goods (the orders area calls this when an order is reviewed). */
	void addReview(Review r) {
		data.reviews.add(r);
	}

	static Map<String, Object> row(Object... pairs) {
		Map<String, Object> r = new LinkedHashMap<>();
		for (int i = 0; i < pairs.length; i += 2) {
			r.put((String) pairs[i], pairs[i + 1]);
		}
		return r;
	}

	private static String text(Map<String, String> p, String name) {
		String v = p.get(name);
		return v == null ? "" : v;
	}

	/** The goods' row as the goods lists send it (ClassGoodsBean and its kin). */
	private Map<String, Object> cell(Goods g) {
		return row("goods_id", g.goods_id, "goods_name", g.goods_name, "goods_price", g.goods_price,
				"goods_marketprice", g.goods_marketprice, "goods_image", s.image("goods.png"), "goods_salenum", g.goods_salenum);
	}

	private List<Map<String, Object>> cells(List<Goods> goods) {
		List<Map<String, Object>> list = new ArrayList<>();
		for (Goods g : goods) {
			list.add(cell(g));
		}
		return list;
	}

	private Map<String, Object> list(Object rows) {
		Map<String, Object> r = ShopServer.reply("1", "获取成功");
		r.put("data", rows);
		return r;
	}

	// ---- home page

	/** Pictures that open a goods: photo_url is the goods id ("" for a picture only). */
	private Map<String, Object> pictures(List<String> goodsIds, String picture) {
		List<Map<String, Object>> rows = new ArrayList<>();
		for (String id : goodsIds) {
			rows.add(row("photo_path", s.image(picture), "photo_url", id));
		}
		return list(rows);
	}

	/** The first goods of the self-run list, as "more" (getGoods with is_own 1) continues it. */
	Map<String, Object> getBaseData(Map<String, String> p) {
		List<Goods> own = select("", text(p, "is_own"));
		return list(cells(own.subList(0, Math.min(HOME_GRID, own.size()))));
	}

	Map<String, Object> getFruitData(Map<String, String> p) {
		List<Goods> fruit = select(text(p, "cate_id"), "");
		return list(cells(fruit.subList(0, Math.min(HOME_GRID, fruit.size()))));
	}

	// ---- categories, goods lists, search

	Map<String, Object> getClassData(Map<String, String> p) {
		List<Map<String, Object>> ones = new ArrayList<>();
		for (Category one : data.categories) {
			List<Map<String, Object>> seconds = new ArrayList<>();
			for (Category second : one.xia) {
				List<Map<String, Object>> thirds = new ArrayList<>();
				for (Category third : second.xia) {
					thirds.add(row("gc_id", third.gc_id, "gc_name", third.gc_name, "gc_parent_id", second.gc_id,
							"mobile_pic", s.image("goods.png")));
				}
				seconds.add(row("gc_id", second.gc_id, "gc_name", second.gc_name, "gc_parent_id", one.gc_id, "xia", thirds));
			}
			ones.add(row("gc_id", one.gc_id, "gc_name", one.gc_name, "gc_parent_id", "0", "image", s.image("ad.png"),
					"xia", seconds));
		}
		return list(ones);
	}

	/** True when the goods is filed under the category gcId, at any level. */
	private boolean filedUnder(Goods g, String gcId) {
		for (Category one : data.categories) {
			for (Category second : one.xia) {
				for (Category third : second.xia) {
					if (third.gc_id.equals(g.gc_id)) {
						return gcId.equals(third.gc_id) || gcId.equals(second.gc_id) || gcId.equals(one.gc_id);
					}
				}
			}
		}
		return gcId.equals(g.gc_id);
	}

	/** Goods of a category ("" = all) and, with isOwn "1", self-run only; in the seed's order. */
	private List<Goods> select(String gcId, String isOwn) {
		List<Goods> list = new ArrayList<>();
		for (Goods g : data.goods) {
			if ((gcId.isEmpty() || filedUnder(g, gcId)) && (!"1".equals(isOwn) || "1".equals(g.is_own))) {
				list.add(g);
			}
		}
		return list;
	}

	Map<String, Object> getHotSearch(Map<String, String> p) {
		return list(data.hot_search);
	}

	/**
	 * A category or self-run list sorted by keyword: 1 as filed, 2
	 * newest first, 3 best-selling first, 4 by price, order "0" rising and "1" falling; paged.
	 * With "search" instead: every goods whose name, category or store holds the text.
	 */
	Map<String, Object> getGoods(Map<String, String> p) {
		if (p.containsKey("search")) {
			String search = p.get("search").trim();
			List<Goods> found = new ArrayList<>();
			for (Goods g : data.goods) {
				if (!search.isEmpty() && matches(g, search)) {
					found.add(g);
				}
			}
			return list(cells(found));
		}
		List<Goods> list = select(text(p, "gc_id"), text(p, "is_own"));
		String keyword = text(p, "keyword");
		Comparator<Goods> order = null;
		if ("2".equals(keyword)) {
			order = Comparator.comparing((Goods g) -> g.add_time).reversed();
		} else if ("3".equals(keyword)) {
			order = Comparator.comparing((Goods g) -> Integer.valueOf(g.goods_salenum)).reversed();
		} else if ("4".equals(keyword)) {
			order = Comparator.comparing((Goods g) -> Double.valueOf(g.goods_price));
			if ("1".equals(p.get("order"))) {
				order = order.reversed();
			}
		}
		if (order != null) {
			list.sort(order);
		}
		return ShopServer.page(cells(list), p.get("page"));
	}

	private boolean matches(Goods g, String search) {
		if (g.goods_name.contains(search) || store(g.store_id).store_name.contains(search)) {
			return true;
		}
		for (Category one : data.categories) {
			for (Category second : one.xia) {
				for (Category third : second.xia) {
					if (third.gc_name.contains(search) && third.gc_id.equals(g.gc_id)) {
						return true;
					}
				}
			}
		}
		return false;
	}

	// ---- promotions

	private Activity activity(String id) {
		for (Activity a : data.activities) {
			if (a.activity_id.equals(id)) {
				return a;
			}
		}
		return null;
	}

	Map<String, Object> getActivityList(Map<String, String> p) {
		List<Map<String, Object>> rows = new ArrayList<>();
		for (Activity a : data.activities) {
			rows.add(row("activity_id", a.activity_id, "activity_banner", s.image("ad.png"), "activity_desc", a.activity_desc,
					"activity_end_date", a.activity_end_date));
		}
		return list(rows);
	}

	/** The page of one promotion; its callers read the message as "out_tx". */
	Map<String, Object> getActivityDetailData(Map<String, String> p) {
		Activity a = activity(p.get("activity_id"));
		Map<String, Object> r = ShopServer.reply(a == null ? "2" : "1", a == null ? "该活动不存在" : "获取成功");
		r.put("out_tx", r.get("out_txt"));
		List<Map<String, Object>> rows = new ArrayList<>();
		if (a != null) {
			r.put("banner", s.image("ad.png"));
			for (int i = 0; i < a.goods.size(); i++) {
				Map<String, Object> cell = cell(goods(a.goods.get(i)));
				cell.put("activity_detail_sort", String.valueOf(i + 1));
				cell.put("store_id", goods(a.goods.get(i)).store_id);
				rows.add(cell);
			}
		}
		r.put("data", rows);
		return r;
	}

	// ---- the goods page

	private List<SpecGroup> spec(String commonId) {
		for (Spec spec : data.specs) {
			if (spec.goods_commonid.equals(commonId)) {
				return spec.groups;
			}
		}
		return Collections.emptyList();
	}

	Map<String, Object> getGoodsInfo(Map<String, String> p) {
		String id = p.get("goods_id");
		if (id == null || id.isEmpty()) {
			return ShopServer.reply("3", "上载参数缺少");
		}
		Goods g = goods(id);
		if (g == null) {
			return ShopServer.reply("2", "该商品不存在或者已下架");
		}
		Store st = store(g.store_id);
		Map<String, Object> info = row("goods_id", g.goods_id, "goods_commonid", g.goods_commonid, "goods_name", g.goods_name,
				"goods_jingle", g.goods_jingle, "goods_image", Arrays.asList(s.image("goods.png"), s.image("ad.png")),
				"goods_price", g.goods_price, "goods_marketprice", g.goods_marketprice, "goods_salenum", g.goods_salenum,
				"store_id", g.store_id, "store_qq", st.store_qq, "goods_storage", g.goods_storage, "goods_freight", "0.00",
				"buynow_text", "立即购买", "cart", "1", "is_keep", shopping.keeps(p.get("member_id"), g.goods_id) ? "1" : "0",
				"is_virtual", "0", "virtual_invalid_refund", "0");
		List<Map<String, Object>> select = new ArrayList<>();
		for (SpecGroup group : spec(g.goods_commonid)) {
			List<Map<String, Object>> values = new ArrayList<>();
			for (SpecValue v : group.values) {
				values.add(row("cid", v.cid, "value", v.value, "image", s.image("goods.png")));
			}
			select.add(row("name", group.name, "valueall", values));
		}
		List<Map<String, Object>> commend = new ArrayList<>();
		for (Goods other : goodsOf(st)) {
			if (!other.goods_id.equals(g.goods_id) && commend.size() < HOME_GRID) {
				commend.add(row("goods_id", other.goods_id, "goods_name", other.goods_name, "goods_price", other.goods_price,
						"goods_image", s.image("goods.png"), "goods_jingle", other.goods_jingle, "store_id", other.store_id));
			}
		}
		Map<String, Object> r = ShopServer.reply("1", "获取成功");
		r.put("goods_info", info);
		r.put("store_free", row("mansong", st.mansong, "free", st.free));
		r.put("select", select);
		r.put("goods_commend_list", commend);
		return r;
	}

	Map<String, Object> getGoodsUrl(Map<String, String> p) {
		Goods g = goods(p.get("goods_id"));
		if (g == null) {
			return ShopServer.reply("2", "该商品不存在或者已下架");
		}
		Map<String, Object> r = ShopServer.reply("1", "获取成功");
		r.put("link", s.base + "/html/goods/" + g.goods_id);
		return r;
	}

	/** The goods of a family whose spec values are the chosen ones ("c1|c2"). */
	Map<String, Object> getGoodsId(Map<String, String> p) {
		HashSet<String> chosen = new HashSet<>(Arrays.asList(text(p, "spec_id").split("\\|")));
		for (Goods g : data.goods) {
			if (g.goods_commonid.equals(p.get("goods_commonid")) && !g.cids.isEmpty() && new HashSet<>(g.cids).equals(chosen)) {
				Map<String, Object> r = ShopServer.reply("1", "获取成功");
				r.put("goods_id", g.goods_id);
				return r;
			}
		}
		return ShopServer.reply("2", "该规格商品不存在");
	}

	/** Reviews of a goods, newest first: type 1 all, 2 good (4-5), 3 neutral (3), 4 bad (1-2); scores may be "4.0". */
	Map<String, Object> getGoodsJudgeList(Map<String, String> p) {
		String type = text(p, "type");
		List<Review> found = new ArrayList<>();
		for (Review r : data.reviews) {
			int score = (int) Double.parseDouble(r.scores);
			boolean kind = "2".equals(type) ? score >= 4 : "3".equals(type) ? score == 3 : "4".equals(type) ? score <= 2 : true;
			if (r.goods_id.equals(p.get("goods_id")) && kind) {
				found.add(r);
			}
		}
		found.sort(Comparator.comparing((Review r) -> r.addtime).reversed());
		List<Map<String, Object>> rows = new ArrayList<>();
		for (Review r : found) {
			List<String> images = new ArrayList<>();
			for (String name : r.images) {
				images.add(s.image(name));
			}
			rows.add(row("geval_addtime", r.addtime, "geval_frommembername", r.member_name, "geval_content", r.content,
					"geval_scores", r.scores, "member_logo", s.image("avatar.png"), "geval_image", images.isEmpty() ? null : images));
		}
		Map<String, Object> r = ShopServer.page(rows, p.get("page"));
		if (((List<?>) r.get("data")).isEmpty()) {
			r = ShopServer.reply("3", "1".equals(text(p, "page")) || text(p, "page").isEmpty() ? "暂无评价" : "没有更多评价了");
			r.put("data", new ArrayList<>());
		}
		return r;
	}

	Map<String, Object> getShoppingRush(Map<String, String> p) {
		Map<String, Object> r = ShopServer.reply("1", "获取成功");
		r.put("link", s.base + "/html/rush");
		return r;
	}

	// ---- web pages

	private static String html(String title, String body) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
				+ "<title>" + title + "</title></head><body>" + body + "</body></html>";
	}

	/** The description of a goods, for its page's web view. */
	String goodsPage(String goodsId) {
		Goods g = goods(goodsId);
		if (g == null) {
			return null;
		}
		String jingle = g.goods_jingle == null ? "" : "<p>" + g.goods_jingle + "</p>";
		return html(g.goods_name, "<h3>" + g.goods_name + "</h3>" + jingle + "<p>价格：¥" + g.goods_price + "</p>"
				+ "<p>" + specText(g) + "</p><img src=\"" + s.image("goods.png") + "\" style=\"width:100%\">");
	}

	/** The flash sale: each goods opens its page through the app's AndroidWebView.firstPage. */
	String rushPage(String ignored) {
		StringBuilder body = new StringBuilder("<h3>秒杀特区</h3>");
		for (String id : data.rush) {
			Goods g = goods(id);
			body.append("<div id=\"goods").append(g.goods_id).append("\" onclick=\"AndroidWebView.firstPage('").append(g.goods_id)
					.append("')\"><img src=\"").append(s.image("goods.png")).append("\" width=\"80\"><p>").append(g.goods_name)
					.append(" 秒杀价 ¥").append(g.goods_price).append("</p></div>");
		}
		return html("秒杀特区", body.toString());
	}

	// ---- stores

	private String salenum(Store st) {
		int sum = 0;
		for (Goods g : goodsOf(st)) {
			sum += Integer.parseInt(g.goods_salenum);
		}
		return String.valueOf(sum);
	}

	Map<String, Object> getStoreInfo(Map<String, String> p) {
		Store st = store(p.get("store_id"));
		if (st == null) {
			return ShopServer.reply("2", "该店铺不存在");
		}
		Map<String, Object> r = ShopServer.reply("1", "获取成功");
		r.put("store_info", row("store_name", st.store_name, "store_avatar", s.image("store.png"), "store_credit_average", st.credit,
				"goods_salenum", salenum(st), "live_store_address", st.address, "adv", Arrays.asList(s.image("ad.png"), s.image("store.png"))));
		r.put("activity", row("mansong", st.mansong, "free", st.free));
		List<Map<String, Object>> classes = new ArrayList<>();
		for (StoreClass c : st.classes) {
			classes.add(row("stc_id", c.stc_id, "stc_name", c.stc_name));
		}
		r.put("store_class", classes);
		return r;
	}

	/**
	 * A store's goods of one of its classes ("" = all), by sales (order) and then by price
	 * (price), each "1" falling and "2" rising, "" not sorting; paged.
	 */
	Map<String, Object> getStoreClassData(Map<String, String> p) {
		Store st = store(p.get("store_id"));
		if (st == null) {
			Map<String, Object> r = ShopServer.reply("2", "该店铺不存在");
			r.put("data", new ArrayList<>());
			return r;
		}
		List<Goods> list = new ArrayList<>();
		for (Goods g : goodsOf(st)) {
			if (text(p, "stc_id").isEmpty() || text(p, "stc_id").equals(g.stc_id)) {
				list.add(g);
			}
		}
		Comparator<Goods> sales = Comparator.comparing((Goods g) -> Integer.valueOf(g.goods_salenum));
		Comparator<Goods> price = Comparator.comparing((Goods g) -> Double.valueOf(g.goods_price));
		Comparator<Goods> order = (a, b) -> 0;
		if (!text(p, "order").isEmpty()) {
			order = order.thenComparing("1".equals(p.get("order")) ? sales.reversed() : sales);
		}
		if (!text(p, "price").isEmpty()) {
			order = order.thenComparing("1".equals(p.get("price")) ? price.reversed() : price);
		}
		list.sort(order);
		return ShopServer.page(cells(list), p.get("page"));
	}

	private Map<String, Object> storeRow(Store st) {
		return row("store_id", st.store_id, "store_name", st.store_name, "store_avatar", s.image("store.png"),
				"store_credit_average", st.credit, "goods_salenum", salenum(st), "live_store_address", st.address);
	}

	Map<String, Object> getStoreListData(Map<String, String> p) {
		String search = text(p, "search").trim();
		List<Map<String, Object>> rows = new ArrayList<>();
		for (Store st : data.stores) {
			if (!search.isEmpty() && st.store_name.contains(search)) {
				rows.add(storeRow(st));
			}
		}
		return list(rows);
	}

	/** Every store, nearest to (lng, lat) first. */
	Map<String, Object> getNearlyStore(Map<String, String> p) {
		final double lng;
		final double lat;
		try {
			lng = Double.parseDouble(p.get("lng"));
			lat = Double.parseDouble(p.get("lat"));
		} catch (RuntimeException e) {
			Map<String, Object> r = ShopServer.reply("2", "没有定位信息");
			r.put("data", new ArrayList<>());
			return r;
		}
		List<Store> stores = new ArrayList<>(data.stores);
		stores.sort(Comparator.comparing((Store st) -> Math.hypot(Double.parseDouble(st.lng) - lng, Double.parseDouble(st.lat) - lat)));
		List<Map<String, Object>> rows = new ArrayList<>();
		for (Store st : stores) {
			rows.add(row("store_id", st.store_id, "store_name", st.store_name, "store_label", s.image("store.png"),
					"live_store_address", st.address, "point_lng", st.lng, "point_lat", st.lat));
		}
		return list(rows);
	}

	/** The figures of the member's own store, from its goods, favourites and orders. */
	Map<String, Object> getSellData(Map<String, String> p) {
		ShopServer.Member m = s.member(p);
		Store st = null;
		for (Store each : data.stores) {
			if (m != null && each.member_id.equals(m.member_id)) {
				st = each;
			}
		}
		if (st == null) {
			return ShopServer.reply("2", "您还没有店铺");
		}
		List<Goods> goods = goodsOf(st);
		goods.sort(Comparator.comparing((Goods g) -> Integer.valueOf(g.goods_salenum)).reversed());
		List<Map<String, Object>> ranking = new ArrayList<>();
		for (Goods g : goods) {
			ranking.add(row("goods_id", g.goods_id, "goods_name", g.goods_name, "goods_image", s.image("goods.png"),
					"goodsnum", g.goods_salenum));
		}
		Map<String, Object> bean = row("store_id", st.store_id, "store_name", st.store_name, "store_avatar", s.image("store.png"),
				"store_credit_average", st.credit, "store_sales", salenum(st), "live_store_address", st.address,
				"goodsnum", String.valueOf(goods.size()), "gcollectnum", String.valueOf(shopping.goodsKept(st)),
				"store_collect", String.valueOf(shopping.storeKept(st)), "good_list", ranking);
		bean.putAll(shopping.orderFigures(st));
		return list(bean);
	}
}
