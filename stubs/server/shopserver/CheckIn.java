/*
 * The home page's daily check-in: once a calendar day a member is credited the points of seed.json's
 * "checkIn", through the profile's points log.
 */
package shopserver;

import java.time.LocalDate;
import java.util.HashMap;
import java.util.Map;

class CheckIn {
	private final ShopServer s;
	private final String points;
	/** The day of each member's last check-in, by member_id. */
	private final Map<String, LocalDate> last = new HashMap<>();

	CheckIn(ShopServer s) {
		this.s = s;
		points = s.seed.getAsJsonObject("checkIn").get("points").getAsString();
		s.endpoints.put("check_in", this::checkIn);
	}

	Map<String, Object> checkIn(Map<String, String> p) {
		ShopServer.Member m = s.member(p);
		if (m == null) {
			return ShopServer.reply("0", "请先登录");
		}
		if (LocalDate.now().equals(last.get(m.member_id))) {
			return ShopServer.reply("2", "今天已经签到过了");
		}
		last.put(m.member_id, LocalDate.now());
		s.profile.change(m, Profile.POINTS, "+" + points, "签到");
		return ShopServer.reply("1", "签到成功，获得" + points + "积分");
	}
}
