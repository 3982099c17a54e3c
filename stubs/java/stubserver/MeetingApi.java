/*
 * Replacement server standing in for the app's backend (for the tests and the start command):
 * meetings. The meeting organisations of the member's corporation (seed
 * "meeting"), the meeting login that issues a meeting token for one organisation, and the
 * conference API on that token: the organisation's meetings (paged), create (kept with its
 * passwords and times), delete, participants (who entered), the room password check and the room
 * config whose `address` is the URL of the signalling server (SignalServer, started then).
 */
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import stubserver.ReplacementServer.Req;

class MeetingApi {
	/** The socket.io signalling server the room config hands out; started on the first room config. */
	private SignalServer signal;
	private String signalling;
	private final ReplacementServer s;
	private final JSONArray orgs;
	private final JSONArray meetings;
	private final Map<String, JSONObject> tokens = new HashMap<String, JSONObject>();

	MeetingApi(ReplacementServer s) {
		this.s = s;
		orgs = s.seed.getJSONObject("meeting").getJSONArray("organizations");
		meetings = s.seed.getJSONObject("meeting").getJSONArray("meetings");
	}

	static JSONObject ok200(Object data) {
		JSONObject o = ReplacementServer.ok();
		o.put("errcode", "200");
		o.put("data", data);
		return o;
	}

	/** The conference API's answer: code 1 with data, or code 0 with msg. */
	static JSONObject conf(Object data, String msg) {
		JSONObject o = new JSONObject(true);
		o.put("code", msg == null ? 1 : 0);
		o.put("msg", msg == null ? "ok" : msg);
		o.put("data", data == null ? new JSONObject() : data);
		return o;
	}

	/** The meeting login the request's meeting token stands for (param token, else header token); null if none. */
	private JSONObject login(Req r) {
		JSONObject t = tokens.get(r.s("token"));
		return t != null ? t : tokens.get(r.header("token"));
	}

	private JSONObject meeting(String cid) {
		for (Object m : meetings) {
			if (cid.trim().equals(((JSONObject) m).getString("cid"))) {
				return (JSONObject) m;
			}
		}
		return null;
	}

	private static long time(String t, String format) throws Exception {
		return new SimpleDateFormat(format, Locale.CHINA).parse(t).getTime();
	}

	private static JSONObject row(JSONObject m) {
		JSONObject o = new JSONObject(true);
		for (String k : new String[] { "cid", "name", "admin_name", "startTime", "stopTime", "entermax", "normalPassword", "detail" }) {
			o.put(k, m.get(k));
		}
		return o;
	}

	void stop() {
		if (signal != null) {
			signal.stop();
		}
	}

	void register() {
		s.routeMe("/api/meetingGetOrganization", (r, me) -> {
			JSONArray out = new JSONArray();
			for (Object o : orgs) {
				if (me.getString("corpId").equals(((JSONObject) o).getString("corpId"))) {
					JSONObject org = new JSONObject(true);
					org.putAll((JSONObject) o);
					org.remove("corpId");
					out.add(org);
				}
			}
			return ok200(out);
		});
		s.routeMe("/api/login_meeting", (r, me) -> {
			for (Object o : orgs) {
				JSONObject org = (JSONObject) o;
				if (org.getString("accountCode").equals(r.s("accountCode")) && me.getString("corpId").equals(org.getString("corpId"))
						&& me.getString("mobile").equals(r.s("mobile"))) {
					String token = Long.toHexString(s.random.nextLong()) + Long.toHexString(s.random.nextLong());
					JSONObject t = new JSONObject(true);
					t.put("memberId", me.getString("memberId"));
					t.put("accountCode", org.getString("accountCode"));
					t.put("uid", "uid-" + me.getString("memberId"));
					tokens.put(token, t);
					JSONObject user = new JSONObject(true);
					user.put("uid", t.getString("uid"));
					JSONObject data = new JSONObject(true);
					data.put("token", token);
					data.put("user_info", user);
					return ok200(conf(data, null));
				}
			}
			return ok200(conf(null, "该账号未开通会议"));
		});
		s.routes.put("/api/create_meeting_url", r -> {
			JSONObject t = login(r);
			if (t == null) {
				return ReplacementServer.err("401", "会议登录已失效");
			}
			long start, stop;
			try {
				start = time(r.s("startTime"), "yyyy-MM-dd HH:mm");
				stop = time(r.s("stopTime"), "yyyy-MM-dd HH:mm");
			} catch (Exception e) {
				return ReplacementServer.err("400", "时间格式错误");
			}
			if (r.s("name").isEmpty() || stop <= start) {
				return ReplacementServer.err("400", "会议名称或时间不正确");
			}
			JSONObject m = new JSONObject(true);
			String cid;
			do {
				cid = String.valueOf(800000000 + s.random.nextInt(100000000));
			} while (meeting(cid) != null);
			m.put("cid", cid);
			m.put("accountCode", t.getString("accountCode"));
			for (String k : new String[] { "name", "admin_name", "entermax", "mainPassword", "normalPassword", "detail", "groupId" }) {
				m.put(k, r.s(k));
			}
			m.put("memberId", t.getString("memberId"));
			m.put("startTime", r.s("startTime") + ":00");
			m.put("stopTime", r.s("stopTime") + ":00");
			m.put("participants", new JSONArray());
			meetings.add(m);
			return ok200(row(m));
		});
		s.routes.put("/api/conference/entered_all", r -> { // newest start first, page (from 1) of size
			JSONObject t = login(r);
			if (t == null) {
				return conf(null, "会议登录已失效");
			}
			List<JSONObject> mine = new ArrayList<JSONObject>();
			for (Object m : meetings) {
				if (t.getString("accountCode").equals(((JSONObject) m).getString("accountCode"))) {
					mine.add((JSONObject) m);
				}
			}
			mine.sort((a, b) -> b.getString("startTime").compareTo(a.getString("startTime")));
			int size = ContactsApi.num(r.s("size"), 15), page = ContactsApi.num(r.s("page"), 1);
			JSONArray list = new JSONArray();
			for (int i = (page - 1) * size; i >= 0 && i < Math.min(mine.size(), page * size); i++) {
				list.add(row(mine.get(i)));
			}
			JSONObject data = new JSONObject(true);
			data.put("total", mine.size());
			data.put("list", list);
			return conf(data, null);
		});
		s.routes.put("/api/conference/del", r -> {
			JSONObject t = login(r);
			JSONObject m = meeting(r.s("cid"));
			if (t == null || m == null || !t.getString("accountCode").equals(m.getString("accountCode"))) {
				return conf(null, "会议不存在");
			}
			meetings.remove(m);
			return conf(null, null);
		});
		s.routes.put("/api/conference/info", r -> { // the members who entered the room
			JSONObject m = meeting(r.s("cid"));
			if (login(r) == null || m == null) {
				return conf(null, "会议不存在");
			}
			JSONArray list = new JSONArray();
			for (Object id : m.getJSONArray("participants")) {
				JSONObject member = s.member((String) id);
				JSONObject o = new JSONObject(true);
				o.put("nickname", member.getString("name"));
				o.put("mobile", member.getString("mobile"));
				o.put("zx_avatar", member.getString("avatar"));
				list.add(o);
			}
			JSONObject data = row(m);
			data.put("zx_list", list);
			return conf(data, null);
		});
		s.routes.put("/api/conference/verify", r -> { // disting normal: the members' password, main: the host's
			JSONObject m = meeting(r.s("conf_id"));
			if (login(r) == null || m == null) {
				return conf(null, "会议不存在");
			}
			if (time(m.getString("stopTime"), "yyyy-MM-dd HH:mm:ss") < System.currentTimeMillis()) {
				return conf(null, "会议已结束");
			}
			String password = m.getString("main".equals(r.s("disting")) ? "mainPassword" : "normalPassword");
			return password.isEmpty() || password.equals(r.s("password")) ? conf(null, null) : conf(null, "会议密码错误");
		});
		s.routes.put("/stub/signal/restart", r -> { // test hook: the signalling server drops every connection and comes back
			if (signal != null) {
				signal.restart();
			}
			return ReplacementServer.ok();
		});
		s.routes.put("/api/conference/config", r -> { // entering the room: the member joins its participants
			JSONObject t = login(r);
			JSONObject m = meeting(r.s("conf_id"));
			if (t == null || m == null) {
				return conf(null, "会议不存在");
			}
			if (!m.getJSONArray("participants").contains(t.getString("memberId"))) {
				m.getJSONArray("participants").add(t.getString("memberId"));
			}
			JSONObject data = new JSONObject(true);
			if (signal == null) {
				signal = new SignalServer(cid -> meeting(cid) != null, cid -> meeting(cid).getString("mainPassword"));
				signalling = signal.start();
			}
			data.put("address", signalling);
			data.put("webUrl", s.base);
			data.put("confMode", "freeCamera");
			data.put("isCreateUser", t.getString("memberId").equals(m.getString("memberId")) ? 1 : 0);
			data.put("meetname", m.getString("name"));
			data.put("yaoqinglianjie", "邀请您参加会议：" + m.getString("name") + "\n会议号：" + m.getString("cid")
					+ (m.getString("normalPassword").isEmpty() ? "" : "\n会议密码：" + m.getString("normalPassword")));
			return conf(data, null);
		});
		TranslateApi.register(s);
	}
}
