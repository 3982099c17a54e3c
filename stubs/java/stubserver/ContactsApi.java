/*
 * Replacement server standing in for the app's backend (for the tests and the start command):
 * the corporation's contacts and the member's avatar, from the seed's
 * departments, members and stars (who starred whom). The contact database zip holds contacts.sqlite
 * with the tables ContactsDB reads (corp_user, corp_department, corp_department_user); it is written
 * by the sqlite3 command-line tool from CSV files (.import), so no SQL carries values.
 */
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import net.sourceforge.pinyin4j.PinyinHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import stubserver.ReplacementServer.Req;

class ContactsApi {
	private final ReplacementServer s;
	/** memberId -> the contactIds that member starred (contactId = memberId here). */
	private final Map<String, Set<String>> stars = new HashMap<String, Set<String>>();

	ContactsApi(ReplacementServer s) {
		this.s = s;
		JSONObject seeded = s.seed.getJSONObject("stars");
		for (String member : seeded == null ? new java.util.HashSet<String>() : seeded.keySet()) {
			stars.put(member, new LinkedHashSet<String>(seeded.getJSONArray(member).toJavaList(String.class)));
		}
	}

	static String pinyin(String text) {
		StringBuilder b = new StringBuilder();
		for (char c : text.toCharArray()) {
			String[] py = PinyinHelper.toHanyuPinyinStringArray(c);
			b.append(py == null || py.length == 0 ? String.valueOf(c).toLowerCase() : py[0].replaceAll("\\d", ""));
		}
		return b.toString();
	}

	static String initials(String text) {
		StringBuilder b = new StringBuilder();
		for (char c : text.toCharArray()) {
			b.append(pinyin(String.valueOf(c)).charAt(0));
		}
		return b.toString();
	}

	private String corpOf(Req r, JSONObject me) {
		return r.s("corpId").isEmpty() ? me.getString("corpId") : r.s("corpId");
	}

	private JSONArray depts(String corpId) {
		JSONObject c = s.corp(corpId);
		return c == null ? new JSONArray() : c.getJSONArray("departments");
	}

	private JSONObject dept(String corpId, String deptId) {
		for (Object d : depts(corpId)) {
			if (deptId.equals(((JSONObject) d).getString("deptId"))) {
				return (JSONObject) d;
			}
		}
		return null;
	}

	/** A department as the lists show it: id/deptId, name, parent, pinyin, sort, member count. */
	private JSONObject deptOut(String corpId, JSONObject d) {
		JSONObject o = new JSONObject(true);
		o.put("id", d.getString("deptId"));
		o.put("deptId", d.getString("deptId"));
		o.put("name", d.getString("name"));
		o.put("parentId", d.getString("parent"));
		o.put("parent", d.getString("parent"));
		o.put("pinyin", pinyin(d.getString("name")));
		o.put("sort", d.getString("sort"));
		o.put("permission", "true");
		o.put("type", "GROUP");
		int n = 0;
		for (JSONObject m : s.members(corpId)) {
			for (JSONObject up = dept(corpId, m.getString("deptId")); up != null; up = dept(corpId, up.getString("parent"))) {
				n += d.getString("deptId").equals(up.getString("deptId")) ? 1 : 0;
			}
		}
		o.put("user_count", n);
		return o;
	}

	/** A member as the lists show it (contactId = memberId; imageUrl and isIm for the newer calls). */
	private JSONObject contactOut(JSONObject m, String viewer) {
		JSONObject o = new JSONObject(true);
		o.putAll(m);
		o.put("id", m.getString("memberId"));
		o.put("contactId", m.getString("memberId"));
		o.put("pinyin", pinyin(m.getString("name")));
		o.put("sort", "0");
		o.put("topped", m.getBooleanValue("topped") ? "Y" : "N");
		o.put("imageUrl", m.getString("avatar"));
		o.put("isIm", "1");
		o.put("type", "MEMBER");
		o.put("stared", stars.getOrDefault(viewer, new LinkedHashSet<String>()).contains(m.getString("memberId")) ? "Y" : "N");
		return o;
	}

	private List<JSONObject> contactsIn(String corpId, String deptId, String viewer) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject m : s.members(corpId)) {
			if (deptId == null || deptId.equals(m.getString("deptId"))) {
				out.add(contactOut(m, viewer));
			}
		}
		return out;
	}

	/** name, pinyin, initials or mobile contain key. */
	private static boolean matches(JSONObject o, String key) {
		String k = key.toLowerCase();
		return o.getString("name").contains(key) || pinyin(o.getString("name")).contains(k) || initials(o.getString("name")).contains(k)
				|| o.getString("mobile") != null && o.getString("mobile").contains(key);
	}

	private static <T> List<T> page(List<T> all, int page, int size) {
		int from = Math.max(0, (Math.max(page, 1) - 1) * size);
		return size <= 0 ? all : all.subList(Math.min(from, all.size()), Math.min(from + size, all.size()));
	}

	static int num(Object v, int dflt) {
		try {
			return Integer.parseInt(String.valueOf(v).trim());
		} catch (NumberFormatException e) {
			return dflt;
		}
	}

	static JSONObject ok200(Object data) {
		JSONObject o = ReplacementServer.err("200", "success");
		o.put("data", data);
		return o;
	}

	/** The database rows: corp_user, corp_department, corp_department_user, as CSV text per table. */
	private String[] csv(String corpId) {
		StringBuilder users = new StringBuilder(), depts = new StringBuilder(), links = new StringBuilder();
		for (JSONObject m : s.members(corpId)) {
			JSONObject c = contactOut(m, "");
			String search = c.getString("name") + " " + c.getString("pinyin") + " " + initials(c.getString("name")) + " " + c.getString("mobile");
			csvRow(users, c.getString("contactId"), c.getString("memberId"), c.getString("name"), c.getString("pinyin"),
					c.getString("gender"), c.getString("mobile"), c.getString("email"), c.getString("avatar"),
					c.getString("post"), c.getString("ext"), search, "0", "0", "N");
			csvRow(links, c.getString("contactId"), m.getString("deptId"), c.getString("topped"));
		}
		for (Object o : depts(corpId)) {
			JSONObject d = deptOut(corpId, (JSONObject) o);
			String parent = "0".equals(d.getString("parent")) ? "" : d.getString("parent");
			csvRow(depts, d.getString("deptId"), d.getString("name"), parent, d.getString("pinyin"), "N",
					d.getString("deptId"), corpId, d.getString("name"), "", parent, "", "0", "0", d.getString("sort"));
		}
		return new String[] { users.toString(), depts.toString(), links.toString() };
	}

	private static void csvRow(StringBuilder b, String... values) {
		for (int i = 0; i < values.length; i++) {
			b.append(i == 0 ? "" : ",").append('"').append(values[i] == null ? "" : values[i].replace("\"", "\"\"")).append('"');
		}
		b.append("\r\n");
	}

	/** contacts.sqlite of corpId, zipped. */
	private byte[] contactZip(String corpId) throws Exception {
		File dir = Files.createTempDirectory("contacts").toFile();
		String[] tables = { "corp_user", "corp_department", "corp_department_user" };
		String[] rows = csv(corpId);
		StringBuilder script = new StringBuilder(".mode csv\n"
				+ "create table corp_user (contactId text, memberId text, name text, pinyin text, gender text, mobile text,"
				+ " email text, avatar text, post text, ext text, search text, dateCreated text, dateUpdated text, stared text);\n"
				+ "create table corp_department (deptId text, name text, parent text, pinyin text, expand text, group_id text,"
				+ " spcode text, group_name text, group_desc text, parent_id text, priv_type text, create_time text,"
				+ " update_time text, sort text);\n"
				+ "create table corp_department_user (contactId text, deptId text, topped text);\n");
		for (int i = 0; i < tables.length; i++) {
			File f = new File(dir, tables[i] + ".csv");
			Files.write(f.toPath(), rows[i].getBytes(StandardCharsets.UTF_8));
			script.append(".import '").append(f.getAbsolutePath()).append("' ").append(tables[i]).append('\n');
		}
		File db = new File(dir, "contacts.sqlite");
		Process p = new ProcessBuilder("sqlite3", "-bail", db.getAbsolutePath()).redirectErrorStream(true).start();
		p.getOutputStream().write(script.toString().getBytes(StandardCharsets.UTF_8));
		p.getOutputStream().close();
		String out = new String(readAll(p.getInputStream()), StandardCharsets.UTF_8);
		if (p.waitFor() != 0) {
			throw new IllegalStateException("sqlite3: " + out);
		}
		ByteArrayOutputStream zip = new ByteArrayOutputStream();
		try (ZipOutputStream z = new ZipOutputStream(zip)) {
			z.putNextEntry(new ZipEntry("contacts.sqlite"));
			z.write(Files.readAllBytes(db.toPath()));
			z.closeEntry();
		}
		for (File f : dir.listFiles()) {
			f.delete();
		}
		dir.delete();
		return zip.toByteArray();
	}

	static byte[] readAll(java.io.InputStream in) throws java.io.IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;) {
			b.write(buf, 0, n);
		}
		return b.toByteArray();
	}

	/** A member's detail as api_0016 and the me / contact pages read it. */
	private JSONObject detail(String memberId, String viewer) {
		JSONObject m = s.member(memberId);
		if (m == null) {
			return ReplacementServer.err("1101", "该成员不存在");
		}
		JSONObject f = contactOut(m, viewer);
		JSONObject d = dept(m.getString("corpId"), m.getString("deptId"));
		f.put("deptName", d == null ? "" : d.getString("name"));
		f.put("corpName", s.corp(m.getString("corpId")).getString("name"));
		JSONObject o = ReplacementServer.ok();
		o.putAll(f);
		o.put("data", f);
		return o;
	}

	private JSONObject setAvatar(JSONObject me, String url) {
		s.memberEntry(me.getString("memberId")).put("avatar", url);
		JSONObject o = ReplacementServer.ok();
		o.put("avatar", url);
		o.put("memberId", me.getString("memberId"));
		o.getJSONObject("data").put("url", url);
		return o;
	}

	void register() {
		s.routeMe("/api/api_0013", (r, me) -> { // contact version: changes whenever the contact rows change
			JSONObject o = ReplacementServer.ok();
			o.put("version", Integer.toHexString(JSON.toJSONString(csv(corpOf(r, me))).hashCode()));
			return o;
		});
		s.routeMe("/api/api_0056", (r, me) -> { // the contact database
			r.contentType = "application/zip";
			return contactZip(corpOf(r, me));
		});
		s.routeMe("/api/api_0057", (r, me) -> { // visible departments: all of the corp's
			JSONObject o = ReplacementServer.ok();
			JSONArray ids = new JSONArray();
			for (Object d : depts(corpOf(r, me))) {
				ids.add(((JSONObject) d).getString("deptId"));
			}
			o.put("data", ids);
			return o;
		});
		s.routeMe("/api/api_0058", (r, me) -> { // starred contacts
			JSONObject o = ReplacementServer.ok();
			o.put("data", new JSONArray(new ArrayList<Object>(stars.getOrDefault(me.getString("memberId"), new LinkedHashSet<String>()))));
			return o;
		});
		s.routeMe("/api/api_0017", (r, me) -> { // star
			if (s.member(r.s("contactId")) == null) {
				return ReplacementServer.err("1101", "该成员不存在");
			}
			stars.computeIfAbsent(me.getString("memberId"), k -> new LinkedHashSet<String>()).add(r.s("contactId"));
			return ReplacementServer.ok();
		});
		s.routeMe("/api/api_0018", (r, me) -> { // unstar
			stars.getOrDefault(me.getString("memberId"), new LinkedHashSet<String>()).remove(r.s("contactId"));
			return ReplacementServer.ok();
		});
		s.routeMe("/api/api_0016", (r, me) -> detail(r.s("memberId").isEmpty() ? me.getString("memberId") : r.s("memberId"),
				me.getString("memberId")));
		s.routes.put("/api/MEMBER_DETAIL", s.routes.get("/api/api_0016"));
		s.routeMe("/api/USER_INFO", (r, me) -> detail(r.s("memberId").isEmpty() ? me.getString("memberId") : r.s("memberId"),
				me.getString("memberId")));
		s.routeMe("/api/DEPARTMENT_LIST", (r, me) -> { // a department's sub-departments then members (no pId: the top); or a search
			String corpId = me.getString("corpId");
			String pId = r.s("pId").isEmpty() ? "0" : r.s("pId");
			List<JSONObject> all = new ArrayList<JSONObject>();
			for (Object d : depts(corpId)) {
				if (!r.s("searchKey").isEmpty() ? matches((JSONObject) d, r.s("searchKey")) : pId.equals(((JSONObject) d).getString("parent"))) {
					all.add(deptOut(corpId, (JSONObject) d));
				}
			}
			for (JSONObject c : contactsIn(corpId, r.s("searchKey").isEmpty() ? pId : null, me.getString("memberId"))) {
				if (r.s("searchKey").isEmpty() || matches(c, r.s("searchKey"))) {
					all.add(c);
				}
			}
			JSONObject o = ReplacementServer.ok();
			List<JSONObject> list = page(all, num(r.s("curPage"), 1), num(r.s("pageCount"), 20));
			o.put("list", list);
			o.getJSONObject("data").put("list", list);
			o.getJSONObject("data").put("total", all.size());
			return o;
		});
		s.routeMe("/api/SUB_DEPARTMENT", (r, me) -> { // groupId "0": the root
			JSONArray out = new JSONArray();
			String groupId = r.s("groupId").isEmpty() ? "0" : r.s("groupId");
			for (Object d : depts(me.getString("corpId"))) {
				if (groupId.equals(((JSONObject) d).getString("parent"))) {
					out.add(deptOut(me.getString("corpId"), (JSONObject) d));
				}
			}
			return ok200(out);
		});
		s.routeMe("/api/DEPART_MENBER", (r, me) -> {
			List<JSONObject> all = new ArrayList<JSONObject>();
			for (Object id : ReplacementServer.array(r, "idList")) {
				all.addAll(contactsIn(me.getString("corpId"), String.valueOf(id), me.getString("memberId")));
			}
			JSONObject pg = r.p.getJSONObject("page") == null ? new JSONObject() : r.p.getJSONObject("page");
			JSONObject o = ok200(page(all, num(pg.get("page"), 1), num(pg.get("pageSize"), 50)));
			JSONObject total = new JSONObject();
			total.put("total", all.size());
			o.put("page", total);
			return o;
		});
		s.routeMe("/api/CONTACT_SEARCH", (r, me) -> {
			List<JSONObject> all = new ArrayList<JSONObject>();
			for (JSONObject c : contactsIn(me.getString("corpId"), null, me.getString("memberId"))) {
				if (matches(c, r.s("name"))) {
					all.add(c);
				}
			}
			JSONObject pg = r.p.getJSONObject("page") == null ? new JSONObject() : r.p.getJSONObject("page");
			return ok200(page(all, num(pg.get("page"), 1), num(pg.get("pageSize"), 20)));
		});
		s.routeMe("/api/contactSearchGroupsUrl", (r, me) -> {
			List<JSONObject> all = new ArrayList<JSONObject>();
			for (Object d : depts(me.getString("corpId"))) {
				if (matches((JSONObject) d, r.s("searchKey"))) {
					all.add(deptOut(me.getString("corpId"), (JSONObject) d));
				}
			}
			JSONObject pg = r.p.getJSONObject("page") == null ? new JSONObject() : r.p.getJSONObject("page");
			return ok200(page(all, num(pg.get("page"), 1), num(pg.get("pageSize"), 20)));
		});
		s.routeMe("/api/page-member-contact", (r, me) -> { // one department: its sub-departments and members
			String corpId = me.getString("corpId");
			String deptId = r.s("deptId").isEmpty() ? "0" : r.s("deptId");
			JSONArray sub = new JSONArray();
			for (Object d : depts(corpId)) {
				if (deptId.equals(((JSONObject) d).getString("parent"))) {
					sub.add(deptOut(corpId, (JSONObject) d));
				}
			}
			JSONObject o = ReplacementServer.ok();
			o.put("id", deptId);
			o.put("deptlist", sub);
			o.put("contactlist", contactsIn(corpId, deptId, me.getString("memberId")));
			return o;
		});
		s.routeMe("/api/MEMBER_LIST_FAVORITE", (r, me) -> {
			JSONObject all = s.seed.getJSONObject("favorites");
			JSONArray mine = all == null || !all.containsKey(me.getString("memberId")) ? new JSONArray()
					: all.getJSONArray(me.getString("memberId"));
			JSONObject o = ReplacementServer.ok();
			o.put("data", page(mine, num(r.s("curPage"), 1), num(r.s("pageNum"), 20)));
			return o;
		});
		s.routeMe("/api/api_0009", (r, me) -> { // avatar upload (part file)
			byte[] f = r.files.get("file");
			return f == null ? ReplacementServer.err("1102", "没有上传文件")
					: setAvatar(me, s.store(f, me.getString("memberId") + "_" + r.s("file.filename")));
		});
		s.routeMe("/api/MEMBER_UPLOAD_AVATAR", (r, me) -> setAvatar(me, r.s("avatar")));
		s.routeMe("/api/MEMBER_AVATAR", (r, me) -> setAvatar(me, r.s("avaUrl")));
	}
}
