/*
 * Stand-in for the app's shop server, which can't be had here: plain Java on the JDK's
 * com.sun.net.httpserver. Its state lives in memory, seeded from stubs/server/seed.json; it
 * listens where the app's setting "base" (src/main/resources/server.properties) points.
 * Every reply is a JSON object {status, out_txt, ...}, status "1" meaning success. Each area of
 * the app has its endpoints in a class of its own here, registered in the constructor. Pictures
 * are served under /img/: the placeholders in stubs/server/img and the ones members send up.
 */
package shopserver;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Random;

public class ShopServer {
	public static final String SEED = "stubs/server/seed.json";
	public static final String IMAGES = "stubs/server/img";
	public static final int PAGE_SIZE = 10;

	/** A member account. */
	public static class Member {
		public String member_id;
		public String mobile;
		public String password;
		public String member_name;
		public String is_store;
		public String store_id;
		public String member_avatar;
		public String member_points;
		public String available_predeposit;
		public String level_name;
		public String paypwd;
	}

	interface Endpoint {
		Map<String, Object> handle(Map<String, String> p);
	}

	final Gson gson = new Gson();
	private final Random random = new Random();
	final Map<String, Endpoint> endpoints = new HashMap<>();
	/** HTML pages for the app's web views, by name: /html/<name>/<argument> (null = no such page). */
	final Map<String, java.util.function.Function<String, String>> pages = new HashMap<>();
	/** The seed data; each area reads its own part of it. */
	final JsonObject seed;
	public final List<Member> members = new ArrayList<>();
	/** SMS codes issued by getYzm, by mobile. */
	public final Map<String, String> codes = new HashMap<>();
	/** Pictures sent up by members, by the name the server gave them. */
	final Map<String, byte[]> uploads = new HashMap<>();
	/** Members' receiver addresses. */
	public final Addresses addresses;
	/** The address the app reaches this server on; picture URLs are built on it. */
	String base = "";
	private HttpServer http;
	public final Catalog catalog;
	public final Orders orders;
	/** Profile, passwords, phone, feedback and the points and balance logs. */
	public final Profile profile;
	/** The points mall: vouchers, presents, coupons and present orders. */
	public final PointsMall pointsMall;

	public ShopServer(Reader seed) {
		this.seed = gson.fromJson(seed, JsonObject.class);
		for (Member m : gson.fromJson(this.seed.get("members"), Member[].class)) {
			members.add(m);
		}
		endpoints.put("getYzm", this::getYzm);
		endpoints.put("regist", this::regist);
		endpoints.put("findPwd", this::findPwd);
		endpoints.put("login", this::login);
		addresses = new Addresses(this);
		catalog = new Catalog(this);
		orders = new Orders(this);
		new Shopping(this, catalog);
		profile = new Profile(this);
		pointsMall = new PointsMall(this);
		new CheckIn(this);
	}

	/** Starts a server seeded from SEED at the address the app's setting names. */
	public static ShopServer start() throws IOException {
		Properties setting = new Properties();
		try (InputStream in = ShopServer.class.getResourceAsStream("/server.properties")) {
			setting.load(in);
		}
		URI base = URI.create(setting.getProperty("base"));
		ShopServer server;
		try (Reader seed = Files.newBufferedReader(Paths.get(SEED), StandardCharsets.UTF_8)) {
			server = new ShopServer(seed);
		}
		server.base = base.toString();
		server.listen(new InetSocketAddress(base.getHost(), base.getPort()));
		return server;
	}

	public static void main(String[] args) throws IOException {
		ShopServer server = start();
		System.out.println("shop server listening on " + server.http.getAddress());
	}

	void listen(InetSocketAddress address) throws IOException {
		http = HttpServer.create(address, 0);
		http.createContext("/api/", this::serve);
		http.createContext("/img/", this::serveImage);
		http.createContext("/html/", this::serveHtml);
		http.start();
	}

	public void stop() {
		http.stop(0);
	}

	private synchronized void serve(HttpExchange ex) throws IOException {
		Map<String, String> params = new HashMap<>();
		parse(ex.getRequestURI().getRawQuery(), params);
		parse(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8), params);
		String name = ex.getRequestURI().getPath().substring("/api/".length());
		Endpoint endpoint = endpoints.get(name);
		Map<String, Object> reply = endpoint == null ? reply("0", "no such endpoint") : endpoint.handle(params);
		byte[] body = gson.toJson(reply).getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		ex.getResponseHeaders().set("Cache-Control", "no-store");
		ex.sendResponseHeaders(endpoint == null ? 404 : 200, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	private synchronized void serveImage(HttpExchange ex) throws IOException {
		String name = ex.getRequestURI().getPath().substring("/img/".length());
		byte[] body = uploads.get(name);
		if (body == null && name.matches("[a-z0-9_]+\\.png")) {
			java.nio.file.Path file = Paths.get(IMAGES, name);
			body = Files.exists(file) ? Files.readAllBytes(file) : null;
		}
		ex.getResponseHeaders().set("Content-Type", "image/png");
		ex.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			if (body != null) {
				out.write(body);
			}
		}
	}

	private synchronized void serveHtml(HttpExchange ex) throws IOException {
		String[] path = ex.getRequestURI().getPath().substring("/html/".length()).split("/", 2);
		java.util.function.Function<String, String> page = pages.get(path[0]);
		String html = page == null ? null : page.apply(path.length > 1 ? path[1] : "");
		byte[] body = (html == null ? "<html><body>页面不存在</body></html>" : html).getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
		ex.sendResponseHeaders(html == null ? 404 : 200, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	/** The absolute URL of a picture served under /img/. */
	String image(String name) {
		return base + "/img/" + name;
	}

	/** Keeps a Base64 PNG sent up by the app (line breaks allowed); returns the name given it. */
	String keepUpload(String base64) {
		String name = "up" + (uploads.size() + 1) + ".png";
		uploads.put(name, Base64.getMimeDecoder().decode(base64));
		return name;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	/** Adds the pairs of a query string or form body; a form value wins over the query's. */
	private static void parse(String text, Map<String, String> into) throws IOException {
		if (text == null || text.isEmpty()) {
			return;
		}
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				into.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
						URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
	}

	static Map<String, Object> reply(String status, String text) {
		Map<String, Object> r = new LinkedHashMap<>();
		r.put("status", status);
		r.put("out_txt", text);
		return r;
	}

	/**
	 * One page (1-based, PAGE_SIZE rows) of a list: status "1" with data, possibly empty, for the
	 * first page; a page past the end answers status "2".
	 */
	static Map<String, Object> page(List<?> all, String page) {
		int n = page == null || page.isEmpty() ? 1 : Integer.parseInt(page);
		int from = (n - 1) * PAGE_SIZE;
		if (n > 1 && from >= all.size()) {
			Map<String, Object> r = reply("2", "没有更多数据了");
			r.put("data", new ArrayList<>());
			return r;
		}
		Map<String, Object> r = reply("1", "获取成功");
		r.put("data", new ArrayList<>(all.subList(Math.min(from, all.size()), Math.min(from + PAGE_SIZE, all.size()))));
		return r;
	}

	/** The member whose member_id the request carries, or null. */
	Member member(Map<String, String> p) {
		for (Member m : members) {
			if (m.member_id.equals(p.get("member_id"))) {
				return m;
			}
		}
		return null;
	}

	Member memberByAccount(String account) {
		for (Member m : members) {
			if (m.mobile.equals(account)) {
				return m;
			}
		}
		return null;
	}

	/** True once, when code is the one last sent to mobile; the code is then spent. */
	boolean takeCode(String mobile, String code) {
		if (code == null || !code.equals(codes.get(mobile))) {
			return false;
		}
		codes.remove(mobile);
		return true;
	}

	// ---- account and verification

	Map<String, Object> getYzm(Map<String, String> p) {
		String mobile = p.get("mobile");
		if (mobile == null || mobile.isEmpty() || "null".equals(mobile)) {
			return reply("0", "手机号不能为空");
		}
		String code = String.format("%06d", random.nextInt(1000000));
		codes.put(mobile, code);
		// The SMS gateway's stand-in: the code goes to the console.
		System.out.println("SMS to " + mobile + ": verification code " + code);
		return reply("1", "验证码已发送");
	}

	Map<String, Object> regist(Map<String, String> p) {
		String name = p.get("name");
		String password = p.get("password");
		if (name == null || name.isEmpty() || password == null || password.isEmpty()) {
			return reply("0", "参数缺少");
		}
		if (!password.equals(p.get("rpassword"))) {
			return reply("3", "两次输入的密码不一致");
		}
		if (memberByAccount(name) != null) {
			return reply("4", "该手机号已注册");
		}
		if (!takeCode(name, p.get("yzm"))) {
			return reply("2", "验证码错误");
		}
		Member m = addMember(name, password);
		Map<String, Object> r = reply("1", "注册成功");
		r.put("member_id", m.member_id);
		return r;
	}

	/** A new ordinary member under the next free id, named by its mobile. */
	public synchronized Member addMember(String mobile, String password) {
		Member m = new Member();
		int id = 0;
		for (Member other : members) {
			id = Math.max(id, Integer.parseInt(other.member_id));
		}
		m.member_id = String.valueOf(id + 1);
		m.mobile = mobile;
		m.password = password;
		m.member_name = mobile;
		m.is_store = "0";
		m.store_id = "";
		m.member_avatar = "avatar.png";
		m.member_points = "0";
		m.available_predeposit = "0.00";
		m.level_name = "普通会员";
		members.add(m);
		return m;
	}

	Map<String, Object> findPwd(Map<String, String> p) {
		String name = p.get("name");
		String password = p.get("password");
		Member m = memberByAccount(name);
		if (m == null) {
			return reply("3", "该账号不存在");
		}
		if (password == null || password.isEmpty()) {
			return reply("0", "新密码不能为空");
		}
		if (!takeCode(name, p.get("yzm"))) {
			return reply("2", "验证码错误");
		}
		m.password = password;
		return reply("1", "密码已重置");
	}

	Map<String, Object> login(Map<String, String> p) {
		Member m = memberByAccount(p.get("name"));
		if (m == null || !m.password.equals(p.get("password"))) {
			return reply("2", "账号或密码错误");
		}
		Map<String, Object> r = reply("1", "登录成功");
		r.put("member_id", m.member_id);
		r.put("is_store", m.is_store);
		r.put("store_id", m.store_id);
		return r;
	}
}
