/*
 * Checks the server's cart, favourite and footprint rules over real HTTP through
 * HttpURLConnection. Each test adds a new member so that earlier state is absent. post()
 * form-encodes name/value pairs, sends them, and parses the JSON reply with the server's Gson, and
 * ids() pulls goods ids from a reply's data array. The tests assert status codes, texts, counts
 * and list orders.
 */
package shopserver;

import static com.dorrirel.Shop.server;
import static org.junit.Assert.assertEquals;

import com.dorrirel.consts.UrlConst;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The shopping area's stateful rules, through the server's HTTP API as the app calls it. */
@RunWith(RobolectricTestRunner.class)
public class ShoppingTest {

	/** A member of the test's own, so no other test's cart or marks show. */
	private static String freshMember() {
		// The scan and the add run under the server's monitor, the same lock Outage and Reply
		// take. The new id is the largest existing id plus 1: ids 1, 2 and 3 give 4 and the mobile
		// "test4". A member_id that is not a number would make parseInt throw.
		ShopServer.Member m = new ShopServer.Member();
		synchronized (server) {
			int id = 0;
			for (ShopServer.Member other : server.members) {
				id = Math.max(id, Integer.parseInt(other.member_id));
			}
			m.member_id = String.valueOf(id + 1);
			m.mobile = "test" + m.member_id;
			server.members.add(m);
		}
		return m.member_id;
	}

	/** Posts the name/value pairs as a form to url; returns the JSON reply. */
	private static JsonObject post(String url, String... pairs) throws IOException {
		// Pairs alternate name, value. Values are URL-encoded as UTF-8 and names are sent as
		// given. For example ("member_id", "7", "goods_id", "5") becomes "member_id=7&goods_id=5",
		// and no pairs give an empty body.
		StringBuilder form = new StringBuilder();
		for (int i = 0; i < pairs.length; i += 2) {
			form.append(i == 0 ? "" : "&").append(pairs[i]).append('=').append(URLEncoder.encode(pairs[i + 1], "UTF-8"));
		}
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setRequestMethod("POST");
		// setDoOutput makes the connection send a request body, so getOutputStream can be used.
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(form.toString().getBytes(StandardCharsets.UTF_8));
		}
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		// getInputStream throws an IOException when the status is an error, such as the 404 an
		// endpoint down under Outage answers.
		try (InputStream in = c.getInputStream()) {
			for (int b; (b = in.read()) >= 0;) {
				body.write(b);
			}
		}
		// The reply is parsed by the server's own Gson into a JsonObject.
		return server.gson.fromJson(body.toString("UTF-8"), JsonObject.class);
	}

	/**
	 * Collects goods_id from each row of the reply's data array, in reply order.
	 */
	private static List<String> ids(JsonObject reply) {
		List<String> ids = new ArrayList<>();
		for (JsonElement row : reply.getAsJsonArray("data")) {
			ids.add(row.getAsJsonObject().get("goods_id").getAsString());
		}
		return ids;
	}

	@Test
	public void addsMergeIntoTheCartAndTheCountSumsThemWithinTheStorage() throws IOException {
		String member = freshMember();
		// Two adds of goods 5, with quantities 2 and 1, merge into one line of 3; goods 8 adds a
		// line of 1.
		assertEquals("1", post(UrlConst.addToCart, "member_id", member, "quantity", "2", "goods_id", "5").get("status").getAsString());
		assertEquals("1", post(UrlConst.addToCart, "member_id", member, "quantity", "1", "goods_id", "5").get("status").getAsString());
		assertEquals("1", post(UrlConst.addToCart, "member_id", member, "quantity", "1", "goods_id", "8").get("status").getAsString());
		// goods 4 has 2 in storage
		JsonObject tooMany = post(UrlConst.addToCart, "member_id", member, "quantity", "3", "goods_id", "4");
		// Asking for 3 when only 2 are stored is refused with status "2" and its text, and nothing
		// is added.
		assertEquals("2", tooMany.get("status").getAsString());
		assertEquals("库存不足", tooMany.get("out_txt").getAsString());

		// The count sums quantities: 3 + 1 = 4.
		assertEquals("4", post(UrlConst.getCartCount, "member_id", member).get("data").getAsString());
		JsonArray stores = post(UrlConst.getCartList, "member_id", member).getAsJsonArray("data");
		// Both goods fall under one store group holding two lines, the first of which is the
		// merged 3.
		assertEquals(1, stores.size());
		JsonArray lines = stores.get(0).getAsJsonObject().getAsJsonArray("goods");
		assertEquals(2, lines.size());
		assertEquals("3", lines.get(0).getAsJsonObject().get("goods_num").getAsString());
		// An empty member_id gives status "0".
		assertEquals("0", post(UrlConst.getCartCount, "member_id", "").get("status").getAsString());
	}

	@Test
	public void savingAGoodsTwiceIsRefusedAndKeepsOneFavourite() throws IOException {
		String member = freshMember();
		// The member and goods go in the URL's query, so post is called with no form pairs.
		String save = UrlConst.saveGoods + "&member_id=" + member + "&goods_id=7";
		assertEquals("收藏成功", post(save).get("out_txt").getAsString());
		// The second save of goods 7 is refused with status "2".
		JsonObject again = post(save);
		assertEquals("2", again.get("status").getAsString());
		assertEquals("已收藏过该商品", again.get("out_txt").getAsString());

		// Type 1 lists the saved goods: exactly one, goods 7.
		JsonArray kept = post(UrlConst.getSaveData, "member_id", member, "type", "1", "page", "1").getAsJsonArray("data");
		assertEquals(1, kept.size());
		assertEquals("7", kept.get(0).getAsJsonObject().getAsJsonObject("goods").get("goods_id").getAsString());
	}

	@Test
	public void footprintsListNewestFirstAndDeleteOneOrAll() throws IOException {
		String member = freshMember();
		// Visiting 1, 2, 3 and then 1 again moves 1 to the front without listing it twice, which
		// gives 1, 3, 2.
		for (String goods : new String[] {"1", "2", "3", "1"}) {
			post(UrlConst.addFootPrint, "member_id", member, "goods_id", goods);
		}
		assertEquals(List.of("1", "3", "2"), ids(post(UrlConst.getFootPrint, "member_id", member, "page", "1")));

		// Type 1 removes the one goods named; type 2, with an empty goods_id, removes them all.
		post(UrlConst.deleteFootPrint, "member_id", member, "goods_id", "3", "type", "1");
		assertEquals(List.of("1", "2"), ids(post(UrlConst.getFootPrint, "member_id", member, "page", "1")));
		post(UrlConst.deleteFootPrint, "member_id", member, "goods_id", "", "type", "2");
		assertEquals(List.of(), ids(post(UrlConst.getFootPrint, "member_id", member, "page", "1")));
	}
}
