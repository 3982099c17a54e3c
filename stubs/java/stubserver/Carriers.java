/*
 * Replacement server standing in for the app's backend (for the tests and the start command):
 * the push (JPush) and IM (JMessage) carriers that the stand-in SDK classes talk to.
 * Push: aliases register, anyone sends to an alias, the device polls its alias.
 * IM: seed users log in (user name = userId, mobile or memberId; password = the user's password
 * or the seed's imPassword), send single or group messages, poll theirs; groups are kept here.
 */
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

class Carriers {
	private final ReplacementServer s;
	private final JSONArray pushes = new JSONArray();
	private final JSONArray ims = new JSONArray();
	private final Set<String> aliases = new HashSet<String>();
	private final Map<Long, JSONObject> groups = new LinkedHashMap<Long, JSONObject>();
	private long pushSeq = System.currentTimeMillis(), imSeq, groupSeq = 10000; // push ids keep growing across server runs, as the device remembers the last

	Carriers(ReplacementServer s) {
		this.s = s;
	}

	static JSONObject code(int code, String msg) {
		JSONObject o = new JSONObject(true);
		o.put("code", code);
		if (msg != null) {
			o.put("msg", msg);
		}
		return o;
	}

	static JSONObject obj(Object x) {
		return x instanceof JSONObject ? (JSONObject) x
				: x instanceof String && !((String) x).isEmpty() ? JSON.parseObject((String) x) : new JSONObject();
	}

	static long num(String v) {
		try {
			return Long.parseLong(v.trim());
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	/** a and b name the same IM user (same string, or userId/mobile/memberId of one seed user). */
	private boolean same(String a, String b) {
		JSONObject u = s.user(a);
		return a.equals(b) || u != null && u == s.user(b);
	}

	private boolean inGroup(long groupId, String user) {
		JSONObject g = groups.get(groupId);
		if (g != null) {
			for (Object m : g.getJSONArray("members")) {
				if (same(String.valueOf(m), user)) {
					return true;
				}
			}
		}
		return false;
	}

	void register() {
		s.routes.put("/stub/push/register", r -> {
			aliases.add(r.s("alias"));
			return code(0, null);
		});
		s.routes.put("/stub/push/send", r -> {
			JSONObject m = new JSONObject(true);
			m.put("id", ++pushSeq);
			m.put("alias", r.s("alias"));
			m.put("title", r.s("title"));
			m.put("content", r.s("content"));
			m.put("extras", obj(r.p.get("extras")));
			pushes.add(m);
			JSONObject o = code(0, null);
			o.put("id", pushSeq);
			o.put("registered", aliases.contains(r.s("alias")));
			return o;
		});
		s.routes.put("/stub/push/poll", r -> {
			JSONArray out = new JSONArray();
			for (Object o : pushes) {
				JSONObject m = (JSONObject) o;
				if (m.getString("alias").equals(r.s("alias")) && m.getLongValue("id") > num(r.s("after"))) {
					JSONObject c = new JSONObject(new LinkedHashMap<String, Object>(m));
					c.remove("alias");
					out.add(c);
				}
			}
			JSONObject o = code(0, null);
			o.put("messages", out);
			return o;
		});
		s.routes.put("/stub/im/login", r -> {
			JSONObject u = s.user(r.s("username"));
			String pw = r.s("password");
			return u != null && (pw.equals(u.getString("password")) || pw.equals(s.seed.getString("imPassword")))
					? code(0, null) : code(801003, "user not exist or wrong password");
		});
		s.routes.put("/stub/im/user", r -> { // the nickname of an IM user: the server's name of that member
			JSONObject u = s.user(r.s("username"));
			if (u == null) {
				return code(898002, "no such user " + r.s("username"));
			}
			JSONObject o = code(0, null);
			o.put("nickname", u.getString("name"));
			return o;
		});
		s.routes.put("/stub/im/send", r -> {
			String type = r.s("targetType");
			if (!"single".equals(type) && !"group".equals(type) || r.s("from").isEmpty() || r.s("targetId").isEmpty()) {
				return code(899003, "from, targetType (single|group) and targetId are required");
			}
			if ("group".equals(type) && !groups.containsKey(num(r.s("targetId")))) {
				return code(898002, "no such group " + r.s("targetId"));
			}
			JSONObject m = new JSONObject(true);
			m.put("id", ++imSeq);
			m.put("createTime", System.currentTimeMillis());
			for (String k : new String[] { "from", "targetType", "targetId", "contentType", "text", "fileName", "fileUrl" }) {
				m.put(k, r.s(k));
			}
			ims.add(m);
			JSONObject o = code(0, null);
			o.put("id", imSeq);
			o.put("createTime", m.get("createTime"));
			return o;
		});
		s.routes.put("/stub/im/poll", r -> {
			JSONArray out = new JSONArray();
			String user = r.s("user");
			for (Object o : ims) {
				JSONObject m = (JSONObject) o;
				if (m.getLongValue("id") > num(r.s("after")) && ("single".equals(m.getString("targetType"))
						? same(m.getString("targetId"), user) : inGroup(num(m.getString("targetId")), user))) {
					out.add(m);
				}
			}
			JSONObject o = code(0, null);
			o.put("messages", out);
			return o;
		});
		s.routes.put("/stub/im/group/create", r -> {
			JSONObject g = new JSONObject(true);
			g.put("groupId", ++groupSeq);
			g.put("owner", r.s("owner"));
			g.put("name", r.s("name"));
			g.put("desc", r.s("desc"));
			JSONArray members = new JSONArray();
			if (!r.s("owner").isEmpty()) {
				members.add(r.s("owner"));
			}
			g.put("members", members);
			groups.put(groupSeq, g);
			JSONObject o = code(0, null);
			o.put("groupId", groupSeq);
			return o;
		});
		s.routes.put("/stub/im/group/members", r -> {
			JSONObject g = groups.get(num(r.s("groupId")));
			if (g == null) {
				return code(898002, "no such group " + r.s("groupId"));
			}
			Object list = r.p.get("members");
			for (Object m : list instanceof JSONArray ? (JSONArray) list : JSON.parseArray(r.s("members"))) {
				if (!inGroup(g.getLongValue("groupId"), String.valueOf(m))) {
					g.getJSONArray("members").add(String.valueOf(m));
				}
			}
			return code(0, null);
		});
		s.routes.put("/stub/im/group", r -> {
			JSONObject g = groups.get(num(r.s("groupId")));
			if (g == null) {
				return code(898002, "no such group " + r.s("groupId"));
			}
			JSONObject o = code(0, null);
			o.putAll(g);
			return o;
		});
	}
}
