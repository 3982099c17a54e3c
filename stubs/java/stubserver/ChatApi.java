/*
 * Replacement server standing in for the app's backend (for the tests and the start command):
 * room chat. Rooms and their messages are seeded and kept in memory; each message
 * gets an id and a time, each member a read mark per room, so what one member sends the others
 * read, with their unread counts. Business rooms (roomType "business") are the BIZ_* calls.
 */
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.imageio.ImageIO;

import stubserver.ReplacementServer.Req;

class ChatApi {
	private static final int PAGE = 20;
	private final ReplacementServer s;
	private final Map<String, JSONObject> rooms = new LinkedHashMap<String, JSONObject>();
	private long msgSeq;

	ChatApi(ReplacementServer s) {
		this.s = s;
		for (Object o : s.seed.getJSONArray("rooms")) {
			JSONObject room = (JSONObject) o;
			for (String k : new String[] { "read", "top", "mute", "hidden" }) {
				room.put(k, new JSONObject());
			}
			for (Object m : room.getJSONArray("messages")) {
				((JSONObject) m).put("roomId", room.getString("roomId"));
				((JSONObject) m).put("visited", new JSONArray());
				msgSeq = Math.max(msgSeq, Long.parseLong(((JSONObject) m).getString("messageId")));
			}
			rooms.put(room.getString("roomId"), room);
		}
	}

	private static long id(JSONObject msg) {
		return Long.parseLong(msg.getString("messageId"));
	}

	private static boolean in(JSONObject room, String memberId) {
		return room.getJSONArray("members").contains(memberId);
	}

	private long readMark(JSONObject room, String memberId) {
		return room.getJSONObject("read").getLongValue(memberId);
	}

	private void markRead(JSONObject room, String memberId) {
		JSONArray msgs = room.getJSONArray("messages");
		if (!msgs.isEmpty()) {
			room.getJSONObject("read").put(memberId, id(msgs.getJSONObject(msgs.size() - 1)));
		}
	}

	private int unread(JSONObject room, String memberId) {
		int n = 0;
		for (Object m : room.getJSONArray("messages")) {
			n += id((JSONObject) m) > readMark(room, memberId) && !memberId.equals(((JSONObject) m).getString("senderId")) ? 1 : 0;
		}
		return n;
	}

	/** A message as the viewer reads it: sender's name and icon, and the members who have not read it yet. */
	private JSONObject msgOut(JSONObject room, JSONObject m, String viewer) {
		JSONObject o = new JSONObject(true);
		o.putAll(m);
		o.remove("visited");
		o.put("roomType", room.getString("roomType"));
		JSONObject sender = m.getString("senderId").isEmpty() ? null : s.card(m.getString("senderId"));
		o.put("senderName", sender == null ? room.getString("name") : sender.getString("name"));
		o.put("senderIcon", sender == null ? room.getString("icon") : sender.getString("icon"));
		if ("voice".equals(m.getString("messageType"))) {
			JSONObject c = JSON.parseObject(m.getString("content"));
			c.put("visited", String.valueOf(m.getJSONArray("visited").contains(viewer)));
			o.put("content", c.toJSONString());
		}
		JSONArray unread = new JSONArray();
		for (Object member : room.getJSONArray("members")) {
			if (!member.equals(m.getString("senderId")) && readMark(room, (String) member) < id(m)) {
				unread.add(s.card((String) member));
			}
		}
		o.put("unread", unread.toJSONString());
		return o;
	}

	/** A room as the viewer's list shows it; with members for the detail. */
	private JSONObject roomOut(JSONObject room, String viewer) {
		JSONObject o = new JSONObject(true);
		for (String k : new String[] { "roomId", "name", "icon", "roomType", "creator", "sentTime" }) {
			o.put(k, room.get(k));
		}
		JSONArray members = new JSONArray();
		StringBuilder names = new StringBuilder();
		for (Object m : room.getJSONArray("members")) {
			JSONObject c = s.card((String) m);
			members.add(c);
			if ("group".equals(room.getString("roomType")) && names.length() < 20) {
				names.append(names.length() == 0 ? "" : "、").append(c.getString("name"));
			} else if ("single".equals(room.getString("roomType")) && !m.equals(viewer)) {
				names.append(c.getString("name"));
				o.put("icon", c.getString("icon"));
			}
		}
		if (room.getString("name").isEmpty()) {
			o.put("name", names.toString());
		}
		JSONArray msgs = room.getJSONArray("messages");
		JSONObject last = msgs.isEmpty() ? null : msgs.getJSONObject(msgs.size() - 1);
		o.put("message", last == null ? "" : "text".equals(last.getString("messageType")) ? last.getString("content")
				: "[" + last.getString("messageType") + "]");
		o.put("unread", unread(room, viewer));
		o.put("status", "N".equals(room.getString("status")) ? "N" : room.getJSONObject("top").containsKey(viewer) ? "T" : "Y");
		o.put("no_disturb", room.getJSONObject("mute").containsKey(viewer) ? "1" : "0");
		o.put("numMembers", members.size());
		o.put("members", members);
		return o;
	}

	/** The viewer's rooms of the given kind (business or not): pinned first, then the latest. */
	private List<JSONObject> roomsOf(String viewer, boolean business) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject room : rooms.values()) {
			JSONArray msgs = room.getJSONArray("messages");
			long hiddenAt = room.getJSONObject("hidden").getLongValue(viewer);
			boolean hidden = room.getJSONObject("hidden").containsKey(viewer)
					&& (msgs.isEmpty() || id(msgs.getJSONObject(msgs.size() - 1)) <= hiddenAt);
			if (in(room, viewer) && !hidden && business == "business".equals(room.getString("roomType"))) {
				out.add(roomOut(room, viewer));
			}
		}
		out.sort((a, b) -> "T".equals(a.getString("status")) != "T".equals(b.getString("status"))
				? "T".equals(a.getString("status")) ? -1 : 1 : Long.compare(b.getLongValue("sentTime"), a.getLongValue("sentTime")));
		return out;
	}

	/** One page of a room list, after the room roomId when given. */
	private JSONObject roomList(Req r, String viewer, boolean business) {
		List<JSONObject> all = roomsOf(viewer, business);
		int from = 0;
		for (int i = 0; i < all.size(); i++) {
			from = all.get(i).getString("roomId").equals(r.s("roomId")) ? i + 1 : from;
		}
		int total = 0;
		for (JSONObject room : all) {
			total += room.getIntValue("unread");
		}
		JSONObject o = ReplacementServer.ok();
		o.put("unread", total);
		o.put("rooms", all.subList(from, Math.min(all.size(), from + ContactsApi.num(r.s("limit"), 30))));
		o.getJSONObject("data").putAll(o);
		o.getJSONObject("data").remove("data");
		return o;
	}

	/** recent: the last page; history: the page before messageId; unread: what the viewer has not read, and messageId on. */
	private Object messages(Req r, String viewer, String mode) {
		JSONObject room = rooms.get(r.s("roomId"));
		if (room == null || !in(room, viewer)) {
			return ReplacementServer.err("1201", "会话不存在");
		}
		JSONArray msgs = room.getJSONArray("messages");
		long given = r.s("messageId").isEmpty() ? Long.MAX_VALUE : ContactsApi.num(r.s("messageId"), 0);
		long mark = "unread".equals(mode) ? Math.min(readMark(room, viewer), given - 1) : given;
		markRead(room, viewer);
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (Object m : msgs) {
			if ("recent".equals(mode) || "history".equals(mode) && id((JSONObject) m) < mark
					|| "unread".equals(mode) && id((JSONObject) m) > mark) {
				out.add(msgOut(room, (JSONObject) m, viewer));
			}
		}
		JSONObject o = ReplacementServer.ok();
		o.put("messages", "unread".equals(mode) ? out : out.subList(Math.max(0, out.size() - PAGE), out.size()));
		o.getJSONObject("data").put("messages", o.get("messages"));
		return o;
	}

	/** Stores a message from viewer in roomId; the reply lists it. */
	private Object send(Req r, String viewer, String type, String content) {
		JSONObject room = rooms.get(r.s("roomId"));
		if (room == null || !in(room, viewer)) {
			return ReplacementServer.err("1201", "会话不存在");
		}
		if ("N".equals(room.getString("status"))) {
			return ReplacementServer.err("1202", "该群已解散");
		}
		JSONObject o = ReplacementServer.ok();
		JSONArray list = new JSONArray();
		list.add(msgOut(room, store(room, viewer, type, content), viewer));
		o.put("messages", list);
		return o;
	}

	/** Keeps a new message of senderId ("" for a business room's own system) and announces it. */
	private JSONObject store(JSONObject room, String senderId, String type, String content) {
		JSONObject m = new JSONObject(true);
		m.put("messageId", String.valueOf(++msgSeq));
		m.put("roomId", room.getString("roomId"));
		m.put("senderId", senderId);
		m.put("messageType", type);
		m.put("content", content);
		m.put("sentTime", System.currentTimeMillis());
		m.put("visited", new JSONArray());
		room.getJSONArray("messages").add(m);
		room.put("sentTime", m.get("sentTime"));
		markRead(room, senderId);
		announce(room, m);
		return m;
	}

	/** Tells the room's other members of a new message over XMPP, as MessageManager reads it. */
	private void announce(JSONObject room, JSONObject m) {
		String sender = m.getString("senderId").isEmpty() ? room.getString("name") : s.card(m.getString("senderId")).getString("name");
		for (Object member : room.getJSONArray("members")) {
			JSONObject entry = s.memberEntry((String) member);
			if (!member.equals(m.getString("senderId")) && entry != null) {
				JSONObject body = new JSONObject(true);
				body.put("type", "MESSAGE");
				body.put("roomId", room.getString("roomId"));
				body.put("corpId", entry.getString("corpId"));
				body.put("roomType", room.getString("roomType"));
				body.put("name", room.getString("name")); // the title of the room the notification opens
				body.put("messageType", m.getString("messageType"));
				body.put("messageId", m.getString("messageId"));
				body.put("note", sender + ": " + ("text".equals(m.getString("messageType")) ? m.getString("content")
						: "[" + m.getString("messageType") + "]"));
				s.xmpp.send(s.user((String) member).getString("mobile"), body.toJSONString());
			}
		}
	}

	/** A picture, voice or file message: the part's bytes are stored and the content points at them. */
	private Object sendFile(Req r, String viewer, String part, String type) throws Exception {
		byte[] f = r.files.get(part);
		if (f == null) {
			return ReplacementServer.err("1102", "没有上传文件");
		}
		String name = r.s(part + ".filename").isEmpty() ? type : r.s(part + ".filename");
		JSONObject c = new JSONObject(true);
		c.put("url", s.store(f, name));
		c.put("name", name);
		if ("image".equals(type)) {
			BufferedImage img = ImageIO.read(new ByteArrayInputStream(f));
			c.put("width", img == null ? 0 : img.getWidth());
			c.put("height", img == null ? 0 : img.getHeight());
		} else if ("voice".equals(type)) {
			c.put("size", f.length);
			c.put("duration", Math.max(1000, (f.length - 6) / 32 * 20)); // ms; AMR-NB 12.2k: 32-byte frames of 20 ms
		} else {
			c.put("format", name.contains(".") ? name.substring(name.lastIndexOf('.') + 1) : "");
			c.put("hsize", f.length < 1024 ? f.length + "B" : f.length < 1 << 20 ? f.length / 1024 + "KB" : f.length / (1 << 20) + "MB");
		}
		return send(r, viewer, type, c.toJSONString());
	}

	/** A route on an existing room the viewer is in. */
	private void roomRoute(String path, RoomRoute route) {
		s.routeMe(path, (r, me) -> {
			JSONObject room = rooms.get(r.s("roomId"));
			return room == null || !in(room, me.getString("memberId")) ? ReplacementServer.err("1201", "会话不存在")
					: route.handle(r, me.getString("memberId"), room);
		});
	}

	interface RoomRoute {
		Object handle(Req r, String viewer, JSONObject room) throws Exception;
	}

	private static JSONObject flag(JSONObject room, String key, String viewer, boolean on) {
		if (on) {
			room.getJSONObject(key).put(viewer, System.currentTimeMillis());
		} else {
			room.getJSONObject(key).remove(viewer);
		}
		return ReplacementServer.ok();
	}

	void register() {
		s.routeMe("/api/api_0019", (r, me) -> roomList(r, me.getString("memberId"), false));
		s.routeMe("/api/BIZ_ROOM_LIST", (r, me) -> roomList(r, me.getString("memberId"), true));
		s.routeMe("/api/api_0020", (r, me) -> messages(r, me.getString("memberId"), "recent"));
		s.routeMe("/api/BIZ_MESSAGE_RECENT_LIST", (r, me) -> messages(r, me.getString("memberId"), "recent"));
		s.routeMe("/api/api_0021", (r, me) -> messages(r, me.getString("memberId"), "history"));
		s.routeMe("/api/BIZ_MESSAGE_HISTORY", (r, me) -> messages(r, me.getString("memberId"), "history"));
		s.routeMe("/api/api_0037", (r, me) -> messages(r, me.getString("memberId"), "unread"));
		s.routeMe("/api/CHAT_MESSAGE_UNREAD_LIST", (r, me) -> messages(r, me.getString("memberId"), "unread"));
		s.routeMe("/api/api_0024", (r, me) -> r.s("messageType").isEmpty() ? ReplacementServer.err("1203", "消息类型不能为空")
				: send(r, me.getString("memberId"), r.s("messageType"), r.s("content")));
		s.routeMe("/api/api_0047", (r, me) -> sendFile(r, me.getString("memberId"), "image", "image"));
		s.routeMe("/api/api_0048", (r, me) -> sendFile(r, me.getString("memberId"), "voice", "voice"));
		s.routeMe("/api/api_0052", (r, me) -> sendFile(r, me.getString("memberId"), "file", "file"));
		s.routeMe("/api/api_0022", (r, me) -> { // voice played
			for (JSONObject room : rooms.values()) {
				for (Object m : room.getJSONArray("messages")) {
					if (r.s("messageId").equals(((JSONObject) m).getString("messageId")) && in(room, me.getString("memberId"))) {
						((JSONObject) m).getJSONArray("visited").add(me.getString("memberId"));
						return ReplacementServer.ok();
					}
				}
			}
			return ReplacementServer.err("1204", "消息不存在");
		});
		s.routeMe("/api/api_0025", (r, me) -> { // create a room; two people share one single room
			JSONArray members = new JSONArray();
			members.add(me.getString("memberId"));
			for (Object m : ReplacementServer.array(r, "members")) {
				if (s.member(String.valueOf(m)) == null) {
					return ReplacementServer.err("1101", "该成员不存在");
				}
				if (!members.contains(String.valueOf(m))) {
					members.add(String.valueOf(m));
				}
			}
			if (members.size() < 2) {
				return ReplacementServer.err("1205", "请选择聊天成员");
			}
			String type = members.size() == 2 ? "single" : "group";
			for (JSONObject room : rooms.values()) {
				if ("single".equals(type) && type.equals(room.getString("roomType")) && room.getJSONArray("members").containsAll(members)) {
					room.getJSONObject("hidden").remove(me.getString("memberId"));
					return detail(room, me.getString("memberId"));
				}
			}
			JSONObject room = new JSONObject(true);
			room.put("roomId", "r" + (rooms.size() + 1));
			room.put("name", "");
			room.put("icon", "");
			room.put("roomType", type);
			room.put("creator", me.getString("memberId"));
			room.put("status", "Y");
			room.put("sentTime", System.currentTimeMillis());
			room.put("members", members);
			room.put("messages", new JSONArray());
			for (String k : new String[] { "read", "top", "mute", "hidden" }) {
				room.put(k, new JSONObject());
			}
			rooms.put(room.getString("roomId"), room);
			return detail(room, me.getString("memberId"));
		});
		roomRoute("/api/api_0033", (r, viewer, room) -> detail(room, viewer));
		roomRoute("/api/api_0026", (r, viewer, room) -> { // rename
			if (r.s("name").trim().isEmpty()) {
				return ReplacementServer.err("1206", "群名称不能为空");
			}
			room.put("name", r.s("name").trim());
			return ReplacementServer.ok();
		});
		roomRoute("/api/api_0027", (r, viewer, room) -> flag(room, "top", viewer, true));
		roomRoute("/api/api_0028", (r, viewer, room) -> flag(room, "top", viewer, false));
		roomRoute("/api/api_0045", (r, viewer, room) -> flag(room, "mute", viewer, true));
		roomRoute("/api/api_0046", (r, viewer, room) -> flag(room, "mute", viewer, false));
		roomRoute("/api/api_0029", (r, viewer, room) -> { // hide until the next message
			JSONArray msgs = room.getJSONArray("messages");
			room.getJSONObject("hidden").put(viewer, msgs.isEmpty() ? 0 : id(msgs.getJSONObject(msgs.size() - 1)));
			return ReplacementServer.ok();
		});
		roomRoute("/api/api_0030", (r, viewer, room) -> { // dissolve: the creator only
			if (!viewer.equals(room.getString("creator"))) {
				return ReplacementServer.err("1207", "只有群主可以解散该群");
			}
			room.put("status", "N");
			return ReplacementServer.ok();
		});
		roomRoute("/api/api_0031", (r, viewer, room) -> { // add members
			for (Object m : ReplacementServer.array(r, "members")) {
				if (s.member(String.valueOf(m)) == null) {
					return ReplacementServer.err("1101", "该成员不存在");
				}
				if (!in(room, String.valueOf(m))) {
					room.getJSONArray("members").add(String.valueOf(m));
					room.put("roomType", "group");
				}
			}
			return ReplacementServer.ok();
		});
		roomRoute("/api/api_0032", (r, viewer, room) -> { // remove members; anyone may remove himself
			JSONArray gone = ReplacementServer.array(r, "members");
			if (!viewer.equals(room.getString("creator")) && !(gone.size() == 1 && viewer.equals(gone.get(0)))) {
				JSONObject e = ReplacementServer.err("1208", "只有群主可以移除成员");
				e.put("resultMsg", e.get("errmsg"));
				return e;
			}
			room.getJSONArray("members").removeAll(gone);
			return ReplacementServer.ok();
		});
		s.routes.put("/stub/business/post", r -> { // the business system posts into its room (test hook)
			JSONObject room = rooms.get(r.s("roomId"));
			if (room == null || !"business".equals(room.getString("roomType"))) {
				return ReplacementServer.err("1201", "会话不存在");
			}
			store(room, "", "text", r.s("content"));
			return ReplacementServer.ok();
		});
		s.routeMe("/api/CHAT_MESSAGE_JPUSH_STATUS", (r, me) -> { // push on/off per user and product
			s.user(me.getString("userId")).put("pushStatus", r.s("status") + ":" + r.s("productId"));
			return ReplacementServer.ok();
		});
	}

	private JSONObject detail(JSONObject room, String viewer) {
		JSONObject o = ReplacementServer.ok();
		o.putAll(roomOut(room, viewer));
		return o;
	}
}
