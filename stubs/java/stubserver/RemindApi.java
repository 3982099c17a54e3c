/*
 * Replacement server standing in for the app's backend (for the tests and the start command):
 * reminders. A reminder goes from its sender to its receivers; each receiver's
 * receipt (first list or detail read), confirmation and hiding are kept per member, and the counts
 * and member lists the app shows are computed from them.
 */
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

import stubserver.ReplacementServer.Req;

class RemindApi {
	private static final int PAGE = 20;
	private final ReplacementServer s;
	private final JSONArray alerts;

	RemindApi(ReplacementServer s) {
		this.s = s;
		alerts = s.seed.getJSONArray("alerts");
		for (Object a : alerts) {
			((JSONObject) a).put("hidden", new JSONArray());
			((JSONObject) a).put("dateRead", new JSONObject());
		}
	}

	private JSONObject alert(String alertId) {
		for (Object a : alerts) {
			if (alertId.equals(((JSONObject) a).getString("alertId"))) {
				return (JSONObject) a;
			}
		}
		return null;
	}

	private static boolean sees(JSONObject a, String memberId) {
		return memberId.equals(a.getString("senderId")) || a.getJSONArray("receivers").contains(memberId);
	}

	/** The receiver has got the reminder (listed or opened it). */
	private static void receive(JSONObject a, String memberId) {
		if (a.getJSONArray("receivers").contains(memberId) && !a.getJSONArray("received").contains(memberId)) {
			a.getJSONArray("received").add(memberId);
			a.getJSONObject("dateRead").put(memberId, System.currentTimeMillis());
		}
	}

	private JSONArray cards(JSONObject a, String list, boolean in) {
		JSONArray out = new JSONArray();
		for (Object m : a.getJSONArray("receivers")) {
			if (a.getJSONArray(list).contains(m) == in) {
				out.add(s.card((String) m));
			}
		}
		return out;
	}

	/** A reminder as the viewer's list shows it. */
	private JSONObject out(JSONObject a, String viewer) {
		JSONObject o = new JSONObject(true);
		for (String k : new String[] { "alertId", "title", "content", "dateCreated", "dateAlert", "senderId" }) {
			o.put(k, a.get(k));
		}
		o.put("revoked", "Y".equals(a.getString("revoked")) ? "1" : "0"); // the app reads "1" (or "true") as revoked
		JSONObject sender = s.card(a.getString("senderId"));
		o.put("senderName", sender.getString("name"));
		o.put("senderIcon", sender.getString("icon"));
		o.put("memberId", viewer);
		o.put("dateRead", a.getJSONObject("dateRead").containsKey(viewer) ? a.getJSONObject("dateRead").getString(viewer) : "");
		o.put("confirmed", a.getJSONArray("confirmed").contains(viewer) ? "Y" : "N");
		int all = a.getJSONArray("receivers").size();
		o.put("countReceived", a.getJSONArray("received").size());
		o.put("countUnreceived", all - a.getJSONArray("received").size());
		o.put("countConfirmed", a.getJSONArray("confirmed").size());
		o.put("countUnconfirmed", all - a.getJSONArray("confirmed").size());
		return o;
	}

	/** A route on a reminder the viewer sent or received. */
	private void alertRoute(String path, AlertRoute route) {
		s.routeMe(path, (r, me) -> {
			JSONObject a = alert(r.s("alertId"));
			return a == null || !sees(a, me.getString("memberId")) ? ReplacementServer.err("1301", "提醒不存在")
					: route.handle(r, me.getString("memberId"), a);
		});
	}

	interface AlertRoute {
		Object handle(Req r, String viewer, JSONObject a) throws Exception;
	}

	void register() {
		s.routeMe("/api/api_0039", (r, me) -> { // send
			JSONArray receivers = new JSONArray();
			for (Object m : ReplacementServer.array(r, "receivers")) {
				if (s.member(String.valueOf(m)) == null) {
					return ReplacementServer.err("1101", "该成员不存在");
				}
				receivers.add(String.valueOf(m));
			}
			if (receivers.isEmpty() || r.s("title").trim().isEmpty()) {
				return ReplacementServer.err("1302", "请填写提醒标题并选择接收人");
			}
			JSONObject a = new JSONObject(true);
			a.put("alertId", String.valueOf(alerts.size() + 1));
			a.put("senderId", me.getString("memberId"));
			a.put("title", r.s("title"));
			a.put("content", r.s("content"));
			a.put("dateCreated", System.currentTimeMillis());
			a.put("dateAlert", r.s("dateAlert").matches("\\d+") ? Long.parseLong(r.s("dateAlert")) : a.get("dateCreated"));
			a.put("receivers", receivers);
			a.put("received", new JSONArray());
			a.put("confirmed", new JSONArray());
			a.put("revoked", "N");
			a.put("hidden", new JSONArray());
			a.put("dateRead", new JSONObject());
			alerts.add(a);
			JSONObject o = ReplacementServer.ok();
			o.put("alertId", a.getString("alertId"));
			return o;
		});
		s.routeMe("/api/api_0040", (r, me) -> { // list: A all, R received, S sent; newest first, paged after startAlertId
			String viewer = me.getString("memberId");
			String type = r.s("type").isEmpty() ? "A" : r.s("type");
			List<JSONObject> all = new ArrayList<JSONObject>();
			for (int i = alerts.size() - 1; i >= 0; i--) {
				JSONObject a = alerts.getJSONObject(i);
				boolean sent = viewer.equals(a.getString("senderId")), got = a.getJSONArray("receivers").contains(viewer);
				if (!a.getJSONArray("hidden").contains(viewer) && ("A".equals(type) ? sent || got : "S".equals(type) ? sent : got)) {
					receive(a, viewer);
					all.add(out(a, viewer));
				}
			}
			int from = 0;
			for (int i = 0; i < all.size(); i++) {
				from = all.get(i).getString("alertId").equals(r.s("startAlertId")) ? i + 1 : from;
			}
			JSONObject o = ReplacementServer.ok();
			o.put("alerts", all.subList(from, Math.min(all.size(), from + PAGE)));
			return o;
		});
		alertRoute("/api/api_0041", (r, viewer, a) -> { // detail, with who has not received / confirmed yet
			receive(a, viewer);
			JSONObject o = ReplacementServer.ok();
			o.putAll(out(a, viewer));
			o.put("unreceivedMembers", cards(a, "received", false).toJSONString());
			o.put("unconfirmedMembers", cards(a, "confirmed", false).toJSONString());
			o.put("confirmedMembers", cards(a, "confirmed", true).toJSONString());
			return o;
		});
		alertRoute("/api/api_0042", (r, viewer, a) -> { // confirm: receivers only
			if (!a.getJSONArray("receivers").contains(viewer)) {
				return ReplacementServer.err("1303", "只有接收人可以确认");
			}
			receive(a, viewer);
			if (!a.getJSONArray("confirmed").contains(viewer)) {
				a.getJSONArray("confirmed").add(viewer);
			}
			return ReplacementServer.ok();
		});
		alertRoute("/api/api_0043", (r, viewer, a) -> { // revoke: the sender only
			if (!viewer.equals(a.getString("senderId"))) {
				return ReplacementServer.err("1304", "只有发送人可以撤回");
			}
			a.put("revoked", "Y");
			return ReplacementServer.ok();
		});
		alertRoute("/api/api_0044", (r, viewer, a) -> { // hide from the viewer's list
			a.getJSONArray("hidden").add(viewer);
			return ReplacementServer.ok();
		});
	}
}
