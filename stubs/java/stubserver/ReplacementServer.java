/*
 * Replacement server standing in for the app's backend (for the tests and the start command).
 * JDK HTTP server on 127.0.0.1 only; data held in memory, seeded from stubs/data/seed.json
 * (system property stubserver.seed overrides the path). Serves the config document whose every
 * `api` URL points back here, the account calls, and (Carriers) the push and IM carriers; ContactsApi,
 * ChatApi, RemindApi and MiscApi serve the contacts, room chat, reminders, and the rest (workbench,
 * version, uploads, logs). Uploaded files are kept here and served at /stub/files/<id>/<name>.
 * Legacy calls come as form POST, GET with a query string, JSON or multipart: all are accepted.
 */
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

public class ReplacementServer {

	/** One endpoint: returns a JSONObject (sent as JSON) or a byte[] (sent as is, with Req.contentType). */
	public interface Route {
		Object handle(Req r) throws Exception;
	}

	/** An endpoint that needs a login: it gets the member the request's session acts as. */
	public interface MeRoute {
		Object handle(Req r, JSONObject me) throws Exception;
	}

	/** A request: query, form, JSON and multipart fields merged in p; uploaded files in files. */
	public static class Req {
		public final HttpExchange ex;
		public final JSONObject p = new JSONObject();
		public final Map<String, byte[]> files = new HashMap<String, byte[]>();
		public String contentType = "application/json;charset=UTF-8";
		public byte[] body;

		Req(HttpExchange ex) {
			this.ex = ex;
		}

		public String s(String key) {
			String v = p.getString(key);
			return v == null ? "" : v;
		}

		public String header(String name) {
			String v = ex.getRequestHeaders().getFirst(name);
			return v == null ? "" : v;
		}
	}

	static final String NAMED_KEYS = "DEPARTMENT_LIST SUB_DEPARTMENT DEPART_MENBER CONTACT_SEARCH contactSearchGroupsUrl"
			+ " MEMBER_LIST_FAVORITE MEMBER_DETAIL USER_INFO MEMBER_AVATAR MEMBER_UPLOAD_AVATAR APP_UPLOAD_FILE"
			+ " CHAT_MESSAGE_UPLOAD CHAT_MESSAGE_UNREAD_LIST CHAT_MESSAGE_JPUSH_STATUS BIZ_ROOM_LIST BIZ_MESSAGE_HISTORY"
			+ " BIZ_MESSAGE_RECENT_LIST INSTALL_QR_PATH NEWS_SEARCH home upgrading_check integral active-collect APP_LOG"
			+ " create_meeting_url meetingGetOrganization login_meeting page-member-contact OSS_ENDPOINT OSS_STS";

	public final Map<String, Route> routes = new HashMap<String, Route>();
	public JSONObject seed;
	public JSONArray users;
	public String base;
	final Map<String, JSONObject> sessions = new HashMap<String, JSONObject>();
	final Map<String, String> smsCodes = new HashMap<String, String>();
	final SecureRandom random = new SecureRandom();
	final List<Object[]> files = new ArrayList<Object[]>();
	Xmpp xmpp;
	private HttpServer server;
	private MeetingApi meetingApi;
	private ExecutorService executor;

	public static void main(String[] args) throws IOException {
		System.out.println(new ReplacementServer().start(args.length > 0 ? Integer.parseInt(args[0]) : 0));
	}

	/** Binds 127.0.0.1:port (0 = any free port), loads the seed and returns the base URL. */
	public synchronized String start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		base = "http://127.0.0.1:" + server.getAddress().getPort();
		String seedText = new String(Files.readAllBytes(Paths.get(System.getProperty("stubserver.seed",
				"stubs/data/seed.json"))), StandardCharsets.UTF_8);
		seed = JSON.parseObject(seedText.replace("{base}", base));
		users = seed.getJSONArray("users");
		xmpp = new Xmpp(this);
		accountRoutes();
		new Carriers(this).register();
		new NewsApi(this).register();
		new ContactsApi(this).register();
		new ChatApi(this).register();
		new RemindApi(this).register();
		new MiscApi(this).register();
		(meetingApi = new MeetingApi(this)).register();
		server.createContext("/", this::serve);
		executor = Executors.newCachedThreadPool();
		server.setExecutor(executor);
		server.start();
		return base;
	}

	public synchronized void stop() {
		if (server != null) {
			server.stop(0);
			meetingApi.stop();
			executor.shutdownNow();
			xmpp.close();
			server = null;
		}
	}

	// ---- plumbing ----

	private void serve(HttpExchange ex) throws IOException {
		int status = 200;
		Object out;
		Req r = new Req(ex);
		try {
			parseForm(r, ex.getRequestURI().getRawQuery());
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			InputStream in = ex.getRequestBody();
			byte[] b = new byte[8192];
			for (int n; (n = in.read(b)) > 0;) {
				buf.write(b, 0, n);
			}
			byte[] body = r.body = buf.toByteArray();
			String ct = r.header("Content-Type").toLowerCase();
			String text = new String(body, StandardCharsets.UTF_8).trim();
			if ("PUT".equals(ex.getRequestMethod())) {
				// an object storage upload: the object is the body (r.body)
			} else if (ct.contains("multipart/form-data")) {
				parseMultipart(r, body, r.header("Content-Type"));
			} else if (ct.startsWith("image/") || ct.contains("octet-stream")) {
				// a stored object's bytes (object storage PUT): kept as r.body only
			} else if (text.startsWith("{")) {
				r.p.putAll(JSON.parseObject(text));
			} else {
				parseForm(r, text);
			}
			Route route = routes.get(ex.getRequestURI().getPath().replaceFirst("^(/stub/files/|/flag-apps/).*", "$1"));
			if (route == null) {
				status = 404;
				out = err("404", "no such endpoint: " + ex.getRequestURI().getPath());
			} else {
				synchronized (this) {
					out = route.handle(r);
				}
			}
		} catch (Exception e) {
			status = 500;
			out = err("500", String.valueOf(e));
			r.contentType = "application/json;charset=UTF-8";
		}
		byte[] bytes = out instanceof byte[] ? (byte[]) out : JSON.toJSONString(out,
				SerializerFeature.DisableCircularReferenceDetect).getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", r.contentType);
		ex.sendResponseHeaders(status, bytes.length);
		OutputStream os = ex.getResponseBody();
		os.write(bytes);
		os.close();
	}

	static void parseForm(Req r, String form) throws IOException {
		if (form == null || form.isEmpty()) {
			return;
		}
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
			if (!k.isEmpty()) {
				r.p.put(k, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
	}

	static void parseMultipart(Req r, byte[] body, String contentType) {
		Matcher bm = Pattern.compile("boundary=\"?([^\";]+)").matcher(contentType);
		if (!bm.find()) {
			return;
		}
		String all = new String(body, StandardCharsets.ISO_8859_1);
		for (String part : all.split(Pattern.quote("--" + bm.group(1)))) {
			int h = part.indexOf("\r\n\r\n");
			Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(h < 0 ? "" : part.substring(0, h));
			if (!name.find()) {
				continue;
			}
			Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(part.substring(0, h));
			String value = part.substring(h + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
			byte[] raw = value.getBytes(StandardCharsets.ISO_8859_1);
			if (file.find()) {
				r.files.put(name.group(1), raw);
				r.p.put(name.group(1) + ".filename",
						new String(file.group(1).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
			} else {
				r.p.put(name.group(1), new String(raw, StandardCharsets.UTF_8));
			}
		}
	}

	public static JSONObject ok() {
		JSONObject o = new JSONObject(true);
		o.put("errcode", "0");
		o.put("errmsg", "");
		o.put("data", new JSONObject());
		return o;
	}

	public static JSONObject err(String code, String msg) {
		JSONObject o = ok();
		o.put("errcode", code);
		o.put("errmsg", msg);
		return o;
	}

	/** The user whose userId, mobile or one of whose memberIds is key; null if none. */
	public JSONObject user(String key) {
		for (int i = 0; i < users.size(); i++) {
			JSONObject u = users.getJSONObject(i);
			if (key.equals(u.getString("userId")) || key.equals(u.getString("mobile"))) {
				return u;
			}
			for (Object m : u.getJSONArray("corps")) {
				if (key.equals(((JSONObject) m).getString("memberId"))) {
					return u;
				}
			}
		}
		return null;
	}

	public JSONObject corp(String corpId) {
		for (Object c : seed.getJSONArray("corps")) {
			if (corpId.equals(((JSONObject) c).getString("corpId"))) {
				return (JSONObject) c;
			}
		}
		return null;
	}

	/** The session of the request's token (header ACCESSTOKEN, Access-Token or token, or param token); null if none. */
	public JSONObject session(Req r) {
		for (String h : new String[] { "ACCESSTOKEN", "Access-Token", "token" }) {
			JSONObject s = sessions.get(r.header(h));
			if (s != null) {
				return s;
			}
		}
		return sessions.get(r.s("token"));
	}

	static JSONObject needLogin() {
		return err("4011", "登录已过期，请重新登录");
	}

	/** The member memberId as one object: the user's fields with the member's corp entry over them; null if none. */
	public JSONObject member(String memberId) {
		JSONObject u = user(memberId);
		JSONObject m = memberEntry(memberId);
		if (u == null || m == null) {
			return null;
		}
		JSONObject o = new JSONObject(true);
		for (String k : new String[] { "userId", "name", "gender", "mobile", "email", "post" }) {
			o.put(k, u.getString(k));
		}
		o.put("ext", JSON.toJSONString(u.get("ext")));
		o.put("avatar", "");
		o.putAll(m);
		o.put("icon", o.getString("avatar"));
		return o;
	}

	/** The member's own corp entry (corpId, memberId, deptId, avatar…), changed in place; null if none. */
	public JSONObject memberEntry(String memberId) {
		JSONObject u = user(memberId);
		for (Object o : u == null ? new JSONArray() : u.getJSONArray("corps")) {
			if (memberId.equals(((JSONObject) o).getString("memberId"))) {
				return (JSONObject) o;
			}
		}
		return null;
	}

	/** The members of corpId, in seed order. */
	public List<JSONObject> members(String corpId) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (Object u : users) {
			for (Object m : ((JSONObject) u).getJSONArray("corps")) {
				if (corpId.equals(((JSONObject) m).getString("corpId"))) {
					out.add(member(((JSONObject) m).getString("memberId")));
				}
			}
		}
		return out;
	}

	/** The member the request's session acts as (the entered corp's, else the user's first); null without a session. */
	public JSONObject me(Req r) {
		JSONObject s = session(r);
		if (s == null) {
			return null;
		}
		JSONArray corps = user(s.getString("userId")).getJSONArray("corps");
		String id = s.containsKey("memberId") ? s.getString("memberId")
				: corps.isEmpty() ? "" : corps.getJSONObject(0).getString("memberId");
		return member(id);
	}

	/** Registers an endpoint that needs a login; without a session it answers 4011. */
	public void routeMe(String path, MeRoute route) {
		routes.put(path, r -> {
			JSONObject me = me(r);
			return me == null ? needLogin() : route.handle(r, me);
		});
	}

	/** memberId, name, icon/avatar and gender of a member, as rooms and reminders list them. */
	public JSONObject card(String memberId) {
		JSONObject m = member(memberId);
		JSONObject o = new JSONObject(true);
		o.put("memberId", memberId);
		o.put("name", m == null ? memberId : m.getString("name"));
		o.put("icon", m == null ? "" : m.getString("avatar"));
		o.put("avatar", o.get("icon"));
		o.put("gender", m == null ? "" : m.getString("gender"));
		return o;
	}

	/** A JSON array sent as a JSON value or as its text (e.g. members=["m1","m2"]); empty if absent. */
	public static JSONArray array(Req r, String key) {
		Object v = r.p.get(key);
		return v instanceof JSONArray ? (JSONArray) v : r.s(key).startsWith("[") ? JSON.parseArray(r.s(key)) : new JSONArray();
	}

	/** Keeps bytes under name and returns the URL they are served back at. */
	public String store(byte[] data, String name) throws IOException {
		files.add(new Object[] { name, data });
		return base + "/stub/files/" + files.size() + "/" + URLEncoder.encode(name, "UTF-8").replace("+", "%20");
	}

	/** The config document: every api key points here; the same document also under data. */
	public JSONObject config() {
		JSONObject api = new JSONObject(true);
		for (int i = 0; i <= 58; i++) {
			if (i != 49 && i != 51 && i != 54) {
				api.put(String.format("api_%04d", i), base + String.format("/api/api_%04d", i));
			}
		}
		for (String key : NAMED_KEYS.split(" ")) {
			api.put(key, base + "/api/" + key);
		}
		api.put("upgrading_confirm", base + "/api/upgrading_confirm?id={id}");
		api.put("OSS_ENDPOINT", base); // object storage: buckets are paths here (/flag-apps/…)
		JSONObject doc = new JSONObject(true);
		doc.put("errcode", "0");
		doc.put("errmsg", "");
		doc.put("api", api);
		doc.putAll(seed.getJSONObject("config"));
		doc.put("data", new JSONObject(new LinkedHashMap<String, Object>(doc)));
		return doc;
	}

	JSONArray corpsOf(JSONObject u) {
		JSONArray out = new JSONArray();
		for (Object o : u.getJSONArray("corps")) {
			JSONObject m = (JSONObject) o;
			JSONObject c = corp(m.getString("corpId"));
			JSONObject e = new JSONObject(true);
			e.put("corpId", c.getString("corpId"));
			e.put("memberId", m.getString("memberId"));
			e.put("corpName", c.getString("name"));
			e.put("name", c.getString("name"));
			e.put("fullName", c.getString("fullName"));
			e.put("icon", c.getString("icon"));
			e.put("spId", c.getString("spId"));
			e.put("user_count", u.getString("mobile"));
			out.add(e);
		}
		return out;
	}

	/** Checks the SMS code last issued for mobile; take = use it up. */
	boolean smsOk(String mobile, String code, boolean take) {
		boolean ok = !code.isEmpty() && code.equals(smsCodes.get(mobile));
		if (ok && take) {
			smsCodes.remove(mobile);
		}
		return ok;
	}

	// ---- config and account ----

	private void accountRoutes() throws IOException {
		BufferedImage img = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
		Graphics g = img.getGraphics();
		g.setColor(new Color(33, 150, 243));
		g.fillRect(0, 0, 8, 8);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(img, "png", png);
		routes.put("/stub/splash.png", r -> {
			r.contentType = "image/png";
			return png.toByteArray();
		});
		routes.put("/api/init-config", r -> config());
		routes.put("/stub/files/", r -> { // a stored upload, by the number in its URL
			Object[] f = files.get(Integer.parseInt(r.ex.getRequestURI().getPath().split("/")[3]) - 1);
			String type = java.net.URLConnection.guessContentTypeFromName((String) f[0]);
			r.contentType = type == null ? "application/octet-stream" : type;
			return f[1];
		});
		routes.put("/api/api_0001", r -> { // register
			String mobile = r.s("mobile");
			if (mobile.isEmpty() || r.s("password").isEmpty()) {
				return err("1001", "手机号和密码不能为空");
			}
			if (user(mobile) != null) {
				return err("1002", "该手机号已注册");
			}
			if (!smsOk(mobile, r.s("smsCode"), true)) {
				return err("1003", "验证码错误");
			}
			JSONObject u = new JSONObject(true);
			u.put("userId", "u-" + (2001 + users.size()));
			u.put("mobile", mobile);
			u.put("password", r.s("password"));
			u.put("name", mobile);
			u.put("corps", new JSONArray());
			users.add(u);
			JSONObject o = ok();
			o.put("userId", u.getString("userId"));
			return o;
		});
		routes.put("/api/api_0002", r -> { // login
			JSONObject u = user(r.s("loginId"));
			if (u == null || !u.getString("password").equals(r.s("password"))) {
				return err("1004", "账号或密码错误");
			}
			String token = UUID.randomUUID().toString().replace("-", "");
			JSONObject s = new JSONObject();
			s.put("userId", u.getString("userId"));
			sessions.put(token, s);
			r.ex.getResponseHeaders().set("ACCESSTOKEN", token);
			r.ex.getResponseHeaders().set("Access-Token", token);
			JSONObject o = ok();
			o.put("userId", u.getString("userId"));
			o.put("name", u.getString("name"));
			o.put("mobile", u.getString("mobile"));
			o.put("corps", corpsOf(u));
			return o;
		});
		routes.put("/api/api_0004", r -> { // logout
			JSONObject own = session(r);
			sessions.values().removeIf(s -> s == own);
			return ok();
		});
		routes.put("/api/api_0005", r -> { // check old password
			JSONObject s = session(r);
			if (s == null) {
				return needLogin();
			}
			return user(s.getString("userId")).getString("password").equals(r.s("password")) ? ok()
					: err("1005", "原密码错误");
		});
		routes.put("/api/api_0006", r -> { // request SMS code
			String mobile = r.s("mobile");
			if (!mobile.matches("\\d{6,15}")) {
				return err("1006", "手机号格式不正确");
			}
			smsCodes.put(mobile, String.format("%06d", random.nextInt(1000000)));
			return ok();
		});
		routes.put("/stub/sms", r -> { // the test's "phone": the last code sent to mobile
			String code = smsCodes.get(r.s("mobile"));
			if (code == null) {
				return err("1007", "no code sent to " + r.s("mobile"));
			}
			JSONObject o = ok();
			o.put("mobile", r.s("mobile"));
			o.put("smsCode", code);
			return o;
		});
		routes.put("/api/api_0007", r -> smsOk(r.s("mobile"), r.s("smsCode"), false) ? ok()
				: err("1003", "验证码错误")); // verify SMS code (kept for the call that follows)
		routes.put("/api/api_0010", r -> { // change password (old password checked before, or SMS code)
			JSONObject s = session(r);
			if (s == null) {
				return needLogin();
			}
			JSONObject u = user(s.getString("userId"));
			if (r.p.containsKey("smsCode") && !smsOk(u.getString("mobile"), r.s("smsCode"), true)) {
				return err("1003", "验证码错误");
			}
			if (r.s("password").isEmpty()) {
				return err("1001", "密码不能为空");
			}
			u.put("password", r.s("password"));
			return ok();
		});
		routes.put("/api/api_0011", r -> { // forgot password
			JSONObject u = user(r.s("mobile"));
			if (u == null) {
				return err("1008", "该手机号未注册");
			}
			if (!smsOk(r.s("mobile"), r.s("smsCode"), true)) {
				return err("1003", "验证码错误");
			}
			if (r.s("password").isEmpty()) {
				return err("1001", "密码不能为空");
			}
			u.put("password", r.s("password"));
			return ok();
		});
		routes.put("/api/api_0008", r -> { // corporation list
			JSONObject s = session(r);
			if (s == null) {
				return needLogin();
			}
			JSONObject o = ok();
			o.put("corps", corpsOf(user(s.getString("userId"))));
			return o;
		});
		routes.put("/api/api_0055", r -> { // enter corporation: the config document
			JSONObject s = session(r);
			if (s == null) {
				return needLogin();
			}
			for (Object o : corpsOf(user(s.getString("userId")))) {
				if (((JSONObject) o).getString("corpId").equals(r.s("corpId"))) {
					s.put("corpId", r.s("corpId"));
					s.put("memberId", ((JSONObject) o).getString("memberId"));
					JSONObject doc = config(); // the corporation's config document
					doc.put("corpId", r.s("corpId"));
					return doc;
				}
			}
			return err("1009", "您不是该企业的成员");
		});
	}
}
