/*
 * Members' orders (seed.json "orders"), the returns filed on them and the reviews written on
 * them. Order states: 10 unpaid, 20 paid and not shipped, 30 shipped, 40 received (to review
 * until reviewed), 50 returned. Orders come from the seed and from create (the checkout).
 */
package shopserver;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import shopserver.Catalog.Goods;
import shopserver.Catalog.Store;
import shopserver.ShopServer.Member;

public class Orders {

	/** A goods line of an order; the price is the one paid for each piece. */
	public static class Line {
		public String goods_id;
		public String goods_num;
		public String goods_spec = "";
		public String goods_price;
	}

	/** Where an order goes, as the buyer gave it when ordering. */
	public static class Receiver {
		public String true_name;
		public String mob_phone;
		public String area_info;
		public String address;
	}

	public static class Order {
		public String order_id;
		public String order_sn;
		public String member_id;
		public String store_id;
		public String order_state;
		/** True once the buyer has reviewed it; it then leaves the "to review" list. */
		public boolean evaluated;
		public String add_time;
		public String message = "";
		/** The voucher taken off the goods, to two places. */
		public String voucher = "0.00";
		public Receiver receiver;
		public List<Line> lines = new ArrayList<>();
		public String shipping_company = "";
		public String shipping_code = "";
		/** The reason and the picture names of a return, once one is filed. */
		public String return_message;
		public List<String> return_images;
	}

	/** The review of one goods of an order; getGoodsJudgeList shows these. */
	public static class Review {
		public String goods_id;
		public String order_id;
		public String member_id;
		public String store_id;
		public String geval_scores;
		public String geval_content;
		/** Picture URLs, or null when none was sent. */
		public List<String> geval_image;
		public String geval_frommembername;
		public String member_logo;
		public String geval_addtime;
		public String store_desccredit;
		public String store_servicecredit;
		public String store_deliverycredit;
	}

	private final ShopServer s;
	public final List<Order> orders = new ArrayList<>();
	public final List<Review> reviews = new ArrayList<>();

	Orders(ShopServer s) {
		this.s = s;
		for (Order o : s.gson.fromJson(s.seed.get("orders"), Order[].class)) {
			for (Line l : o.lines) {
				l.goods_price = s.catalog.goods(l.goods_id).goods_price;
			}
			o.order_sn = sn(o.order_id);
			orders.add(o);
		}
		s.endpoints.put("getOrder", this::getOrder);
		s.endpoints.put("getOrderDetail", this::getOrderDetail);
		s.endpoints.put("orderPay", this::orderPay);
		s.endpoints.put("submitJudge", this::submitJudge);
		s.endpoints.put("getReturnData", this::getReturnData);
		s.endpoints.put("sendPic", this::sendPic);
		s.endpoints.put("subReturnData", this::subReturnData);
	}

	/**
	 * Creates the unpaid orders of a purchase, one per store of the goods lines (goods_id and
	 * goods_num; the price is the goods' current one), and returns them.
	 */
	public List<Order> create(String memberId, Receiver to, String message, List<Line> lines) {
		Map<String, Order> byStore = new LinkedHashMap<>();
		for (Line l : lines) {
			Goods g = s.catalog.goods(l.goods_id);
			Order o = byStore.get(g.store_id);
			if (o == null) {
				o = new Order();
				int id = 0;
				for (Order other : orders) {
					id = Math.max(id, Integer.parseInt(other.order_id));
				}
				o.order_id = String.valueOf(id + 1);
				o.order_sn = sn(o.order_id);
				o.member_id = memberId;
				o.store_id = g.store_id;
				o.order_state = "10";
				o.add_time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
				o.message = message == null ? "" : message;
				o.receiver = to;
				orders.add(o);
				byStore.put(g.store_id, o);
			}
			l.goods_price = g.goods_price;
			o.lines.add(l);
		}
		return new ArrayList<>(byStore.values());
	}

	/** The reviews written on a goods, oldest first. */
	public List<Review> reviews(String goodsId) {
		List<Review> found = new ArrayList<>();
		for (Review r : reviews) {
			if (r.goods_id.equals(goodsId)) {
				found.add(r);
			}
		}
		return found;
	}

	public Order order(String orderId) {
		for (Order o : orders) {
			if (o.order_id.equals(orderId)) {
				return o;
			}
		}
		return null;
	}

	private static String sn(String orderId) {
		return String.format("2016%08d", Integer.parseInt(orderId));
	}

	/** The order named by order_id if it belongs to the member of member_id, else null. */
	private Order own(Map<String, String> p) {
		Member m = s.member(p);
		Order o = order(p.get("order_id"));
		return m == null || o == null || !o.member_id.equals(m.member_id) ? null : o;
	}

	private static String label(Order o) {
		switch (o.order_state) {
		case "10":
			return "待付款";
		case "20":
			return "待发货";
		case "30":
			return "待收货";
		case "40":
			return o.evaluated ? "已完成" : "待评价";
		default:
			return "退换货";
		}
	}

	static BigDecimal amount(Order o) {
		BigDecimal sum = BigDecimal.ZERO.setScale(2);
		for (Line l : o.lines) {
			sum = sum.add(new BigDecimal(l.goods_price).multiply(new BigDecimal(l.goods_num)));
		}
		return sum.subtract(new BigDecimal(o.voucher));
	}

	private Map<String, Object> store(Order o) {
		Store st = s.catalog.store(o.store_id);
		Map<String, Object> r = new LinkedHashMap<>();
		r.put("store_id", st.store_id);
		r.put("store_name", st.store_name);
		r.put("store_avatar", s.image("store.png"));
		return r;
	}

	/** The goods lines as the detail and return screens read them. */
	private List<Object> goodsList(Order o) {
		List<Object> list = new ArrayList<>();
		for (Line l : o.lines) {
			Goods g = s.catalog.goods(l.goods_id);
			Map<String, Object> r = new LinkedHashMap<>();
			r.put("goods_id", g.goods_id);
			r.put("order_id", o.order_id);
			r.put("goods_name", g.goods_name);
			r.put("goods_image", s.image("goods.png"));
			r.put("goods_num", l.goods_num);
			r.put("goods_price", g.goods_price);
			r.put("goods_pay_price", l.goods_price);
			r.put("attlibute_sel", l.goods_spec);
			list.add(r);
		}
		return list;
	}

	/** The order and its totals as the detail and return screens read them. */
	private Map<String, Object> summary(Order o) {
		Map<String, Object> d = new LinkedHashMap<>();
		d.put("order_sn", o.order_sn);
		d.put("add_time", o.add_time);
		d.put("amount", amount(o).toString());
		d.put("voucher", o.voucher);
		d.put("shipping_fee", "0.00");
		d.put("goods_list", goodsList(o));
		return d;
	}

	Map<String, Object> getOrder(Map<String, String> p) {
		Member m = s.member(p);
		if (m == null) {
			Map<String, Object> r = ShopServer.reply("3", "请先登录");
			r.put("data", new ArrayList<>());
			return r;
		}
		String state = p.get("order_state");
		List<Object> rows = new ArrayList<>();
		for (int i = orders.size() - 1; i >= 0; i--) {
			Order o = orders.get(i);
			boolean shown = state == null || state.isEmpty()
					|| (state.equals(o.order_state) && !("40".equals(state) && o.evaluated));
			if (!o.member_id.equals(m.member_id) || !shown) {
				continue;
			}
			Store st = s.catalog.store(o.store_id);
			Map<String, Object> r = new LinkedHashMap<>();
			r.put("order_id", o.order_id);
			r.put("order_sn", o.order_sn);
			r.put("order_state", o.order_state);
			r.put("state", label(o));
			r.put("money", amount(o).toString());
			r.put("add_time", o.add_time);
			r.put("store_name", st.store_name);
			r.put("store_avatar", s.image("store.png"));
			List<Object> goods = new ArrayList<>();
			for (Line l : o.lines) {
				Goods g = s.catalog.goods(l.goods_id);
				Map<String, Object> gr = new LinkedHashMap<>();
				gr.put("goods_id", g.goods_id);
				gr.put("goods_name", g.goods_name);
				gr.put("goods_image", s.image("goods.png"));
				gr.put("goods_spec", l.goods_spec);
				gr.put("goods_num", l.goods_num);
				gr.put("goods_price", g.goods_price);
				gr.put("goods_pay_pric", l.goods_price);
				goods.add(gr);
			}
			r.put("goods", goods);
			rows.add(r);
		}
		return ShopServer.page(rows, p.get("page"));
	}

	Map<String, Object> getOrderDetail(Map<String, String> p) {
		Order o = own(p);
		if (o == null) {
			return ShopServer.reply("2", "订单不存在");
		}
		Map<String, Object> r = ShopServer.reply("1", "获取成功");
		r.put("message", o.message);
		Map<String, Object> addr = new LinkedHashMap<>();
		addr.put("true_name", o.receiver.true_name);
		addr.put("mob_phone", o.receiver.mob_phone);
		addr.put("tel_phone", "");
		addr.put("area_info", o.receiver.area_info);
		addr.put("address", o.receiver.address);
		addr.put("member_id", o.member_id);
		r.put("address", addr);
		r.put("store", store(o));
		Map<String, Object> ship = new LinkedHashMap<>();
		ship.put("company", o.shipping_company);
		ship.put("shipping_code", o.shipping_code);
		r.put("ship", ship);
		r.put("data", summary(o));
		return r;
	}

	/**
	 * The WeChat payment request of an unpaid order. It pays nothing: payment is WeChat's, and
	 * the order stays unpaid until WeChat reports it paid, which it can't here.
	 */
	Map<String, Object> orderPay(Map<String, String> p) {
		Order o = own(p);
		if (o == null) {
			return ShopServer.reply("2", "订单不存在");
		}
		if (!"10".equals(o.order_state)) {
			return ShopServer.reply("3", "该订单不是待付款订单");
		}
		Map<String, Object> d = new LinkedHashMap<>();
		d.put("appid", "YOUR_WEIXIN_APP_ID");
		d.put("partnerid", "stand-in");
		d.put("prepayid", "prepay" + o.order_sn);
		d.put("noncestr", UUID.randomUUID().toString().replace("-", ""));
		d.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
		d.put("package", "Sign=WXPay");
		d.put("sign", "");
		Map<String, Object> r = ShopServer.reply("1", "获取成功");
		r.put("data", d);
		return r;
	}

	Map<String, Object> submitJudge(Map<String, String> p) {
		Order o = own(p);
		if (o == null) {
			return ShopServer.reply("2", "订单不存在");
		}
		if (!"40".equals(o.order_state) || o.evaluated) {
			return ShopServer.reply("3", o.evaluated ? "该订单已评价" : "该订单还不能评价");
		}
		String comment = p.get("comment");
		if (comment == null || comment.isEmpty()) {
			return ShopServer.reply("4", "评论内容不能为空");
		}
		List<String> images = null;
		List<String> names = new ArrayList<>();
		for (int i = 0; p.containsKey("dat" + i); i++) {
			if (images == null) {
				images = new ArrayList<>();
			}
			names.add(s.keepUpload(p.get("dat" + i)));
			images.add(s.image(names.get(i)));
		}
		Member m = s.member(p);
		String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		for (Line l : o.lines) {
			Review v = new Review();
			v.goods_id = l.goods_id;
			v.order_id = o.order_id;
			v.member_id = m.member_id;
			v.store_id = o.store_id;
			v.geval_scores = p.get("store_desccredit");
			v.geval_content = comment;
			v.geval_image = images;
			v.geval_frommembername = m.member_name;
			v.member_logo = s.image(m.member_avatar);
			v.geval_addtime = now;
			v.store_desccredit = p.get("store_desccredit");
			v.store_servicecredit = p.get("store_servicecredit");
			v.store_deliverycredit = p.get("store_deliverycredit");
			reviews.add(v);
			Catalog.Review shown = new Catalog.Review();
			shown.goods_id = l.goods_id;
			shown.member_name = m.member_name;
			shown.content = comment;
			shown.scores = v.geval_scores;
			shown.addtime = now;
			shown.images = names;
			s.catalog.addReview(shown);
		}
		o.evaluated = true;
		return ShopServer.reply("1", "评价成功");
	}

	Map<String, Object> getReturnData(Map<String, String> p) {
		Order o = own(p);
		if (o == null) {
			return ShopServer.reply("2", "订单不存在");
		}
		Map<String, Object> r = ShopServer.reply("1", "获取成功");
		Map<String, Object> addr = new LinkedHashMap<>();
		addr.put("true_name", o.receiver.true_name);
		addr.put("mob_phone", o.receiver.mob_phone);
		addr.put("tel_phone", "");
		addr.put("area_info", o.receiver.area_info);
		addr.put("address", o.receiver.address);
		r.put("address", addr);
		r.put("store", store(o));
		r.put("data", summary(o));
		return r;
	}

	Map<String, Object> sendPic(Map<String, String> p) {
		String img = p.get("img");
		if (img == null || img.isEmpty()) {
			return ShopServer.reply("2", "请选择图片");
		}
		Map<String, Object> r = ShopServer.reply("1", "图片上传成功");
		r.put("data", s.keepUpload(img));
		return r;
	}

	Map<String, Object> subReturnData(Map<String, String> p) {
		Order o = own(p);
		if (o == null) {
			return ShopServer.reply("2", "订单不存在");
		}
		if ("50".equals(o.order_state)) {
			return ShopServer.reply("3", "该订单已申请退换货");
		}
		if ("10".equals(o.order_state)) {
			return ShopServer.reply("4", "未付款的订单不能退换货");
		}
		String img = p.get("img");
		o.return_message = p.get("message");
		o.return_images = img == null || img.isEmpty() ? new ArrayList<String>()
				: new ArrayList<>(Arrays.asList(img.split(",")));
		o.order_state = "50";
		return ShopServer.reply("1", "退换货申请已提交");
	}
}
