/*
 * Replacement server standing in for the app's backend (for the tests and the start command):
 * workbench, home, sharing and QR lookup, version check and the APK,
 * statistics and logs (kept as received; a test reads them at /stub/received?kind=…),
 * location reports (api_0053) and file uploads (served back at /stub/files/…); the workbench
 * apps' pages (/stub/page/…), object storage (OSS_STS hands out temporary credentials; a PUT to /flag-apps/<key> made with them
 * is kept and served back by GET; the config's OSS_ENDPOINT is this server), a payment order backend and
 * the files the download manager fetches (/stub/download/report.pdf, a PDF of REPORT_PAGES pages, and notes.txt).
 */
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import stubserver.ReplacementServer.Req;

class MiscApi {
	static final int REPORT_PAGES = 3;
	private final ReplacementServer s;
	private final Map<String, JSONArray> received = new HashMap<String, JSONArray>();
	private final Map<String, String> qrCodes = new HashMap<String, String>();
	private final Map<String, String> stsTokens = new HashMap<String, String>();
	private final Map<String, byte[]> objects = new HashMap<String, byte[]>();

	MiscApi(ReplacementServer s) {
		this.s = s;
	}

	/** Negative, zero or positive as version a is older than, the same as or newer than b ("2.0.10" > "2.0.9"). */
	static int compare(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int d = ContactsApi.num(i < x.length ? x[i] : "0", 0) - ContactsApi.num(i < y.length ? y[i] : "0", 0);
			if (d != 0) {
				return d;
			}
		}
		return 0;
	}

	private JSONObject keep(String kind, Object what) {
		received.computeIfAbsent(kind, k -> new JSONArray()).add(what);
		return ReplacementServer.ok();
	}

	private JSONObject upload(Req r) throws Exception {
		byte[] f = r.files.get("file");
		if (f == null) {
			return ReplacementServer.err("1102", "没有上传文件");
		}
		String name = r.s("file.filename").isEmpty() ? r.s("name") : r.s("file.filename");
		JSONObject o = ReplacementServer.ok();
		o.put("url", s.store(f, name.isEmpty() ? "file" : name));
		o.getJSONObject("data").put("url", o.get("url"));
		return o;
	}

	private String apkPath() {
		return "/stub/download/umsapp-" + s.seed.getJSONObject("version").getString("current") + ".apk";
	}

	/** A PDF of the given number of empty pages, with its cross-reference table. */
	static byte[] pdf(int pages) {
		StringBuilder kids = new StringBuilder();
		List<String> objs = new ArrayList<String>();
		objs.add("<< /Type /Catalog /Pages 2 0 R >>");
		objs.add("");
		for (int i = 0; i < pages; i++) {
			kids.append(3 + i).append(" 0 R ");
			objs.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] >>");
		}
		objs.set(1, "<< /Type /Pages /Kids [" + kids + "] /Count " + pages + " >>");
		StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
		StringBuilder xref = new StringBuilder("xref\n0 " + (objs.size() + 1) + "\n0000000000 65535 f \n");
		for (int i = 0; i < objs.size(); i++) {
			xref.append(String.format("%010d 00000 n \n", pdf.length()));
			pdf.append(i + 1).append(" 0 obj\n").append(objs.get(i)).append("\nendobj\n");
		}
		int start = pdf.length();
		pdf.append(xref).append("trailer\n<< /Size ").append(objs.size() + 1).append(" /Root 1 0 R >>\nstartxref\n")
				.append(start).append("\n%%EOF\n");
		return pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
	}

	void register() throws java.io.IOException {
		byte[] report = pdf(REPORT_PAGES);
		s.routes.put("/stub/download/report.pdf", r -> {
			r.contentType = "application/pdf";
			return report;
		});
		s.routes.put("/stub/download/notes.txt", r -> {
			r.contentType = "text/plain;charset=UTF-8";
			return "会议纪要\n一、周会改到周二。\n".getBytes(StandardCharsets.UTF_8);
		});
		s.routeMe("/api/api_0015", (r, me) -> { // workbench
			JSONArray groups = new JSONArray(s.seed.getJSONArray("workbench"));
			groups.sort((a, b) -> ((JSONObject) a).getIntValue("groupsort") - ((JSONObject) b).getIntValue("groupsort"));
			JSONObject o = ReplacementServer.ok();
			o.put("bizGroups", groups);
			return o;
		});
		s.routeMe("/api/home", (r, me) -> { // home page: the member, the apps and the unread chat count
			JSONObject o = ReplacementServer.ok();
			o.put("member", s.card(me.getString("memberId")));
			o.put("bizGroups", ((JSONObject) s.routes.get("/api/api_0015").handle(r)).get("bizGroups"));
			o.put("unread", ((JSONObject) s.routes.get("/api/api_0019").handle(r)).get("unread"));
			o.getJSONObject("data").putAll(o);
			o.getJSONObject("data").remove("data");
			return o;
		});
		s.routes.put("/api/INSTALL_QR_PATH", r -> { // what the share page shows: the install page and its QR text
			JSONObject v = s.seed.getJSONObject("version");
			String qrText = "umsapp-install:" + v.getString("current");
			qrCodes.put(qrText, s.base + "/api/api_0036");
			JSONObject o = ReplacementServer.ok();
			o.getJSONObject("data").put("name", s.corp(s.seed.getJSONArray("corps").getJSONObject(0).getString("corpId")).getString("name"));
			o.getJSONObject("data").put("version", v.getString("current"));
			o.getJSONObject("data").put("url", s.base + apkPath());
			o.getJSONObject("data").put("qrText", qrText);
			return o;
		});
		s.routes.put("/api/api_0036", r -> { // share page
			r.contentType = "text/html;charset=UTF-8";
			return ("<html><head><meta charset=\"utf-8\"><title>下载客户端</title></head><body><h3>下载客户端 "
					+ s.seed.getJSONObject("version").getString("current") + "</h3><a id=\"apk\" href=\"" + s.base + apkPath()
					+ "\">安装包</a></body></html>").getBytes(StandardCharsets.UTF_8);
		});
		s.routes.put("/api/api_0038", r -> { // scanned QR text -> the page to open
			String url = qrCodes.containsKey(r.s("qrText")) ? qrCodes.get(r.s("qrText"))
					: r.s("qrText").matches("https?://.+") ? r.s("qrText") : null;
			if (url == null) {
				return ReplacementServer.err("1401", "无法识别的二维码");
			}
			JSONObject o = ReplacementServer.ok();
			o.put("url", url);
			return o;
		});
		s.routes.put("/api/api_0034", r -> { // version check: {version} or {content:{ver,…}}
			JSONObject v = s.seed.getJSONObject("version");
			JSONObject content = r.p.getJSONObject("content");
			String mine = content != null ? content.getString("ver") : r.s("version");
			if (mine == null || mine.isEmpty()) {
				mine = r.header("X-APP-VERSION");
			}
			JSONObject o = ReplacementServer.ok();
			o.put("type", compare(mine, v.getString("current")) >= 0 ? "none"
					: compare(mine, v.getString("minSupported")) < 0 ? "mandatory" : "optional");
			o.put("url", "none".equals(o.getString("type")) ? "" : s.base + apkPath());
			o.put("version", v.getString("current"));
			JSONObject rv = new JSONObject(true);
			rv.put("url", o.get("url"));
			rv.put("ver", v.getString("current"));
			rv.put("lastSupportVer", v.getString("minSupported"));
			o.put("returnValue", new JSONArray(java.util.Collections.singletonList(rv)));
			return o;
		});
		ByteArrayOutputStream apk = new ByteArrayOutputStream();
		try (ZipOutputStream z = new ZipOutputStream(apk)) {
			z.putNextEntry(new ZipEntry("assets/version.txt"));
			z.write(s.seed.getJSONObject("version").getString("current").getBytes(StandardCharsets.UTF_8));
			z.closeEntry();
		}
		s.routes.put(apkPath(), r -> {
			r.contentType = "application/vnd.android.package-archive";
			return apk.toByteArray();
		});
		s.routes.put("/api/upgrading_check", r -> { // the product notice, until the member postpones it
			JSONObject me = s.me(r);
			JSONObject notice = s.seed.getJSONObject("version").getJSONObject("notice");
			boolean postponed = me != null && notice.getString("id").equals(s.memberEntry(me.getString("memberId")).getString("postponed"));
			return ContactsApi.ok200(postponed ? new JSONObject() : notice);
		});
		s.routeMe("/api/upgrading_confirm", (r, me) -> {
			s.memberEntry(me.getString("memberId")).put("postponed", r.s("id"));
			return ContactsApi.ok200(new JSONObject());
		});
		s.routes.put("/api/APP_LOG", r -> { // content: gzip of a JSON array of strings, carried as ISO-8859-1 text
			byte[] gz = r.s("content").getBytes(StandardCharsets.ISO_8859_1);
			String text = new String(ContactsApi.readAll(new GZIPInputStream(new ByteArrayInputStream(gz))), StandardCharsets.UTF_8);
			return keep("APP_LOG", JSON.parseArray(text));
		});
		s.routes.put("/api/api_0035", r -> { // statistics batch
			JSONObject o = keep("api_0035", new JSONObject(r.p));
			o.put("code", 200);
			return o;
		});
		s.routes.put("/api/active-collect", r -> keep("active-collect", r.header("X-DEVICE-ID")));
		s.routes.put("/api/integral", r -> keep("integral", new JSONObject(r.p)));
		s.routes.put("/api/api_0053", r -> { // location
			if (s.member(r.s("memberId")) == null) {
				return ReplacementServer.err("1101", "该成员不存在");
			}
			return keep("api_0053", new JSONObject(r.p));
		});
		s.routes.put("/stub/received", r -> {
			JSONObject o = ReplacementServer.ok();
			o.put("data", received.getOrDefault(r.s("kind"), new JSONArray()));
			return o;
		});
		for (Object g : s.seed.getJSONArray("workbench")) { // each workbench app's page: calls the app through the JS bridge
			for (Object b : ((JSONObject) g).getJSONArray("businesses")) {
				String name = ((JSONObject) b).getString("name"), url = ((JSONObject) b).getString("url");
				if (!url.startsWith(s.base)) { // an app of the app's own protocol (the meetings)
					continue;
				}
				s.routes.put(url.substring(s.base.length()), r -> {
					r.contentType = "text/html;charset=UTF-8";
					return ("<html><head><meta charset=\"utf-8\"><title>" + name + "</title></head><body><h3>" + name + "</h3>"
							+ "<button onclick=\"umsapp.request('umsapp://action/get-user-info')\">我的信息</button>"
							+ "<button onclick=\"umsapp.request('umsapp://action/location')\">定位</button><pre id=\"out\"></pre>"
							+ "<script>function onUmsappData(e,d){document.getElementById('out').textContent=e+' '+JSON.stringify(d);}</script>"
							+ "</body></html>").getBytes(StandardCharsets.UTF_8);
				});
			}
		}
		s.routes.put("/api/OSS_STS", r -> { // temporary credentials for object storage, an hour long
			JSONObject o = new JSONObject(true);
			o.put("StatusCode", 200);
			o.put("AccessKeyId", "STS." + Long.toHexString(s.random.nextLong()));
			o.put("AccessKeySecret", Long.toHexString(s.random.nextLong()));
			o.put("SecurityToken", Long.toHexString(s.random.nextLong()) + Long.toHexString(s.random.nextLong()));
			java.text.SimpleDateFormat iso = new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
			iso.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
			o.put("Expiration", iso.format(new java.util.Date(System.currentTimeMillis() + 3600000L)));
			stsTokens.put(o.getString("SecurityToken"), o.getString("AccessKeyId"));
			return o;
		});
		s.routes.put("/flag-apps/", r -> { // the bucket: PUT with issued credentials stores, GET reads
			String key = r.ex.getRequestURI().getPath();
			if ("PUT".equals(r.ex.getRequestMethod())) {
				String id = stsTokens.get(r.header("x-oss-security-token"));
				if (id == null || !r.header("Authorization").startsWith("OSS " + id + ":")) {
					throw new IllegalStateException("AccessDenied");
				}
				objects.put(key, r.body);
				keep("oss", key.substring("/flag-apps/".length()));
				r.ex.getResponseHeaders().set("ETag", "\"" + Integer.toHexString(java.util.Arrays.hashCode(r.body)) + "\"");
				return new byte[0];
			}
			if (!objects.containsKey(key)) {
				return ReplacementServer.err("404", "NoSuchKey");
			}
			String type = java.net.URLConnection.guessContentTypeFromName(key);
			r.contentType = type == null ? "application/octet-stream" : type;
			return objects.get(key);
		});
		s.routeMe("/stub/pay/order", (r, me) -> { // a workbench app's payment backend: the order string to pay
			if (r.s("orderId").isEmpty()) {
				return ReplacementServer.err("1501", "订单号为空");
			}
			keep("pay-order", r.s("orderId"));
			JSONObject o = ReplacementServer.ok();
			o.getJSONObject("data").put("orderStr", "out_trade_no=" + r.s("orderId") + "&buyer_id=" + me.getString("memberId"));
			return o;
		});
		s.routes.put("/api/APP_UPLOAD_FILE", this::upload);
		s.routes.put("/api/CHAT_MESSAGE_UPLOAD", this::upload);
		s.routes.put("/api/api_0023", this::upload);
	}
}
