package shopserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Members' receiver addresses (getAddr, addAddr, editAddr, deleteAddr). A member with addresses
 * always has exactly one default, listed first; seed key "addresses".
 */
public class Addresses {

	/** One address, in the shape the app reads (AddrBean). */
	public static class Address {
		public String address_id;
		public String member_id;
		public String true_name;
		public String mob_phone;
		public String tel_phon = "";
		public String province;
		public String city;
		public String area;
		public String street;
		public String address;
		public String area_info;
		public String is_default = "";
	}

	private final ShopServer s;
	private final List<Address> all = new ArrayList<>();
	private int lastId;

	Addresses(ShopServer s) {
		this.s = s;
		if (s.seed.has("addresses")) {
			for (Address a : s.gson.fromJson(s.seed.get("addresses"), Address[].class)) {
				a.address = a.area_info + " " + a.street;
				all.add(a);
				lastId = Math.max(lastId, Integer.parseInt(a.address_id));
			}
		}
		s.endpoints.put("getAddr", this::getAddr);
		s.endpoints.put("addAddr", this::addAddr);
		s.endpoints.put("editAddr", this::editAddr);
		s.endpoints.put("deleteAddr", this::deleteAddr);
	}

	/** The member's addresses, the default first. */
	public List<Address> of(String memberId) {
		List<Address> list = new ArrayList<>();
		for (Address a : all) {
			if (a.member_id.equals(memberId)) {
				list.add("1".equals(a.is_default) ? 0 : list.size(), a);
			}
		}
		return list;
	}

	/** The member's default address, or null when the member has none. */
	public Address defaultAddress(String memberId) {
		List<Address> list = of(memberId);
		return list.isEmpty() ? null : list.get(0);
	}

	Map<String, Object> getAddr(Map<String, String> p) {
		if (s.member(p) == null) {
			return ShopServer.reply("0", "请先登录");
		}
		Map<String, Object> r = ShopServer.reply("1", "获取成功");
		r.put("data", of(p.get("member_id")));
		return r;
	}

	public Map<String, Object> addAddr(Map<String, String> p) {
		String refused = refuse(p);
		if (refused != null) {
			return ShopServer.reply("0", refused);
		}
		Address a = new Address();
		a.member_id = p.get("member_id");
		fill(a, p);
		// Volley may send a slow add twice: the same address again is taken as done.
		for (Address other : of(a.member_id)) {
			if (other.address.equals(a.address) && other.true_name.equals(a.true_name)
					&& other.mob_phone.equals(a.mob_phone)) {
				return ShopServer.reply("1", "添加成功");
			}
		}
		a.address_id = String.valueOf(++lastId);
		all.add(a);
		settleDefault(a);
		return ShopServer.reply("1", "添加成功");
	}

	Map<String, Object> editAddr(Map<String, String> p) {
		String refused = refuse(p);
		if (refused != null) {
			return ShopServer.reply("0", refused);
		}
		Address a = find(p.get("address_id"));
		if (a == null || !a.member_id.equals(p.get("member_id"))) {
			return ShopServer.reply("0", "地址不存在");
		}
		fill(a, p);
		settleDefault(a);
		return ShopServer.reply("1", "修改成功");
	}

	Map<String, Object> deleteAddr(Map<String, String> p) {
		Address a = find(p.get("address_id"));
		if (a == null) {
			return ShopServer.reply("0", "地址不存在");
		}
		all.remove(a);
		List<Address> rest = of(a.member_id);
		if ("1".equals(a.is_default) && !rest.isEmpty()) {
			rest.get(0).is_default = "1";
		}
		return ShopServer.reply("1", "删除成功");
	}

	private String refuse(Map<String, String> p) {
		if (s.member(p) == null) {
			return "请先登录";
		}
		for (String key : new String[] { "member_name", "phone", "address", "area_info" }) {
			String v = p.get(key);
			if (v == null || v.trim().isEmpty()) {
				return "请填写完整的地址信息";
			}
		}
		return null;
	}

	private static void fill(Address a, Map<String, String> p) {
		a.true_name = p.get("member_name");
		a.mob_phone = p.get("phone");
		a.street = p.get("address");
		a.area_info = p.get("area_info");
		a.province = a.area_info.trim().split(" ")[0];
		a.city = p.getOrDefault("area_a", "");
		a.area = p.getOrDefault("area_b", "");
		a.address = a.area_info + " " + a.street;
		a.is_default = "1".equals(p.get("is_default")) ? "1" : "";
	}

	/** A new default clears the others; with no default left, another address (or a) becomes it. */
	private void settleDefault(Address a) {
		List<Address> others = of(a.member_id);
		others.remove(a);
		for (Address other : others) {
			if ("1".equals(a.is_default)) {
				other.is_default = "";
			}
		}
		if (!"1".equals(of(a.member_id).get(0).is_default)) {
			(others.isEmpty() ? a : others.get(0)).is_default = "1";
		}
	}

	private Address find(String id) {
		for (Address a : all) {
			if (a.address_id.equals(id)) {
				return a;
			}
		}
		return null;
	}
}
