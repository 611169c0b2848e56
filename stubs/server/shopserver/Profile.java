/*
 * The member's own area of the stand-in server: profile, avatar, nickname, passwords, phone,
 * feedback, and the points and balance logs (getDetailData). Other areas change a member's points
 * or balance through change(...), which also logs it.
 */
package shopserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import shopserver.ShopServer.Member;

public class Profile {
	/** Log type of getDetailData: "1" points, "2" balance. */
	public static final String POINTS = "1";
	public static final String BALANCE = "2";

	/** One change of a member's points or balance. */
	public static class Entry {
		public String member_id;
		public String type;
		/** Signed: "+10", "-200", "+50.00". */
		public String amount;
		public String desc;
		public String time;
	}

	private final ShopServer s;
	/** The customer-service hotline getUserBaseInfo names as "phone"; the same for everyone. */
	final String hotline;
	/** Newest first. */
	public final List<Entry> logs = new ArrayList<>();
	public final List<Map<String, String>> feedback = new ArrayList<>();

	Profile(ShopServer s) {
		this.s = s;
		JsonObject seed = s.seed.getAsJsonObject("profile");
		hotline = seed.get("phone").getAsString();
		for (JsonElement e : seed.getAsJsonArray("logs")) {
			log(s.gson.fromJson(e, Entry.class));
		}
		s.endpoints.put("getUserBaseInfo", this::getUserBaseInfo);
		s.endpoints.put("getUserProperty", this::getUserProperty);
		s.endpoints.put("getDetailData", this::getDetailData);
		s.endpoints.put("upImg", this::upImg);
		s.endpoints.put("changeNickname", this::changeNickname);
		s.endpoints.put("changeLoginPwd", this::changeLoginPwd);
		s.endpoints.put("setPayPwd", this::setPayPwd);
		s.endpoints.put("bundlePhone", this::bundlePhone);
		s.endpoints.put("submitMsg", this::submitMsg);
	}

	/**
	 * Changes the member's points (type POINTS, whole numbers) or balance (type BALANCE, yuan)
	 * by the signed amount and logs it as the newest entry, described by desc.
	 */
	public void change(Member m, String type, String amount, String desc) {
		BigDecimal delta = new BigDecimal(amount);
		if (POINTS.equals(type)) {
			m.member_points = new BigDecimal(m.member_points).add(delta).toPlainString();
		} else {
			delta = delta.setScale(2);
			m.available_predeposit = new BigDecimal(m.available_predeposit).add(delta).setScale(2).toPlainString();
		}
		Entry e = new Entry();
		e.member_id = m.member_id;
		e.type = type;
		e.amount = (delta.signum() < 0 ? "" : "+") + delta.toPlainString();
		e.desc = desc;
		e.time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		log(e);
	}

	private void log(Entry e) {
		logs.add(0, e);
	}

	private static boolean empty(String v) {
		return v == null || v.isEmpty();
	}

	Map<String, Object> getUserBaseInfo(Map<String, String> p) {
		if (empty(p.get("member_id"))) {
			return ShopServer.reply("2", "上传参数缺少");
		}
		Member m = s.member(p);
		if (m == null) {
			return ShopServer.reply("3", "无此用户");
		}
		Map<String, Object> data = new LinkedHashMap<>();
		data.put("member_name", m.member_name);
		data.put("member_avatar", s.image(m.member_avatar));
		data.put("available_predeposit", m.available_predeposit);
		data.put("level_name", m.level_name);
		data.put("member_mobile", m.mobile);
		data.put("member_points", m.member_points);
		data.put("phone", hotline);
		Map<String, Object> r = ShopServer.reply("1", "获取成功");
		r.put("data", data);
		return r;
	}

	Map<String, Object> getUserProperty(Map<String, String> p) {
		Member m = s.member(p);
		if (m == null) {
			return ShopServer.reply("0", "请先登录");
		}
		Map<String, Object> data = new LinkedHashMap<>();
		data.put("member_points", m.member_points);
		data.put("available_predeposit", m.available_predeposit);
		Map<String, Object> r = ShopServer.reply("1", "获取成功");
		r.put("data", data);
		return r;
	}

	/** Type "1": DtailBean rows (pl_*); type "2": DtailBean02 rows (lg_*); newest first, paged. */
	Map<String, Object> getDetailData(Map<String, String> p) {
		Member m = s.member(p);
		String type = p.get("type");
		if (m == null || !(POINTS.equals(type) || BALANCE.equals(type))) {
			Map<String, Object> r = ShopServer.reply("0", m == null ? "请先登录" : "参数错误");
			r.put("data", new ArrayList<>());
			return r;
		}
		List<Map<String, String>> rows = new ArrayList<>();
		for (Entry e : logs) {
			if (e.member_id.equals(m.member_id) && e.type.equals(type)) {
				Map<String, String> row = new LinkedHashMap<>();
				String prefix = POINTS.equals(type) ? "pl_" : "lg_";
				row.put(prefix + (POINTS.equals(type) ? "points" : "av_amount"), e.amount);
				row.put(prefix + (POINTS.equals(type) ? "addtime" : "add_time"), e.time);
				row.put(prefix + "desc", e.desc);
				rows.add(row);
			}
		}
		return ShopServer.page(rows, p.get("page"));
	}

	Map<String, Object> upImg(Map<String, String> p) {
		Member m = s.member(p);
		if (m == null) {
			return ShopServer.reply("0", "请先登录");
		}
		if (empty(p.get("dat"))) {
			return ShopServer.reply("2", "图片不能为空");
		}
		try {
			m.member_avatar = s.keepUpload(p.get("dat"));
		} catch (IllegalArgumentException e) {
			return ShopServer.reply("2", "图片格式错误");
		}
		return ShopServer.reply("1", "头像上传成功");
	}

	Map<String, Object> changeNickname(Map<String, String> p) {
		Member m = s.member(p);
		if (m == null) {
			return ShopServer.reply("0", "请先登录");
		}
		if (empty(p.get("member_name"))) {
			return ShopServer.reply("2", "昵称不能为空");
		}
		m.member_name = p.get("member_name");
		return ShopServer.reply("1", "昵称修改成功");
	}

	Map<String, Object> changeLoginPwd(Map<String, String> p) {
		Member m = s.member(p);
		if (m == null) {
			return ShopServer.reply("0", "请先登录");
		}
		String password = p.get("password");
		if (!m.password.equals(p.get("oldpassword"))) {
			return ShopServer.reply("2", "原密码错误");
		}
		if (empty(password) || !password.equals(p.get("rpassword"))) {
			return ShopServer.reply("3", "两次输入的密码不一致");
		}
		m.password = password;
		return ShopServer.reply("1", "登录密码修改成功");
	}

	Map<String, Object> setPayPwd(Map<String, String> p) {
		Member m = s.member(p);
		if (m == null) {
			return ShopServer.reply("0", "请先登录");
		}
		String password = p.get("password");
		if (empty(password) || !password.equals(p.get("pwd"))) {
			return ShopServer.reply("3", "两次输入密码不一致");
		}
		if (!m.mobile.equals(p.get("mobile"))) {
			return ShopServer.reply("4", "手机号与账号不符");
		}
		if (!s.takeCode(m.mobile, p.get("yzm"))) {
			return ShopServer.reply("2", "验证码错误");
		}
		m.paypwd = password;
		return ShopServer.reply("1", "支付密码设置成功");
	}

	Map<String, Object> bundlePhone(Map<String, String> p) {
		Member m = s.member(p);
		if (m == null) {
			return ShopServer.reply("0", "请先登录");
		}
		String mobile = p.get("mobile");
		if (empty(mobile)) {
			return ShopServer.reply("3", "手机号码不能为空");
		}
		Member other = s.memberByAccount(mobile);
		if (other != null && other != m) {
			return ShopServer.reply("4", "该手机号已被绑定");
		}
		if (!s.takeCode(mobile, p.get("yzm"))) {
			return ShopServer.reply("2", "验证码错误");
		}
		m.mobile = mobile;
		return ShopServer.reply("1", "手机号绑定成功");
	}

	Map<String, Object> submitMsg(Map<String, String> p) {
		Member m = s.member(p);
		if (m == null) {
			return ShopServer.reply("0", "请先登录");
		}
		Map<String, String> msg = new LinkedHashMap<>();
		for (String key : new String[] { "member_id", "member_name", "truename", "mobile", "email", "content" }) {
			msg.put(key, p.get(key));
		}
		if (empty(msg.get("truename")) || empty(msg.get("mobile")) || empty(msg.get("email")) || empty(msg.get("content"))) {
			return ShopServer.reply("2", "请填写完整的反馈信息");
		}
		feedback.add(msg);
		return ShopServer.reply("1", "提交成功，感谢您的反馈");
	}
}
