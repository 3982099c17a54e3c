/*
 * Replacement signalling server of the meeting room, standing in for the
 * conference's media and signalling servers: socket.io (Engine.IO 3 / Socket.IO 2, the generation
 * the 1.0.2 client speaks) on 127.0.0.1 through netty-socketio. A peer connects with
 * ?peerId=&roomId=; rooms are the meetings MeetingApi knows (another room id is refused). It
 * answers the media room's "request" calls the way a mediasoup router would — ids issued, the
 * parameters the client sent kept — and hands every other peer of the room a newConsumer for each
 * produced track; it relays pub-msg, del-msg, set-peer-data and set-producer-data, keeps the saved
 * messages for server-history, and tells the room of peers joining, leaving and changing. No media
 * flows: WebRTC is a device and a renderer here.
 */
package stubserver;

import com.corundumstudio.socketio.AckCallback;
import com.corundumstudio.socketio.AckRequest;
import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;
import com.corundumstudio.socketio.Transport;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

public class SignalServer {
	static final String ROUTER_CAPABILITIES = "{\"codecs\":["
			+ "{\"kind\":\"audio\",\"mimeType\":\"audio/opus\",\"clockRate\":48000,\"channels\":2,\"preferredPayloadType\":100,"
			+ "\"parameters\":{\"useinbandfec\":1},\"rtcpFeedback\":[{\"type\":\"transport-cc\",\"parameter\":\"\"}]},"
			+ "{\"kind\":\"video\",\"mimeType\":\"video/VP8\",\"clockRate\":90000,\"preferredPayloadType\":101,\"parameters\":{},"
			+ "\"rtcpFeedback\":[{\"type\":\"nack\",\"parameter\":\"\"},{\"type\":\"nack\",\"parameter\":\"pli\"},{\"type\":\"goog-remb\",\"parameter\":\"\"}]},"
			+ "{\"kind\":\"video\",\"mimeType\":\"video/rtx\",\"clockRate\":90000,\"preferredPayloadType\":102,\"parameters\":{\"apt\":101},\"rtcpFeedback\":[]}],"
			+ "\"headerExtensions\":[{\"kind\":\"audio\",\"uri\":\"urn:ietf:params:rtp-hdrext:ssrc-audio-level\",\"preferredId\":10},"
			+ "{\"kind\":\"video\",\"uri\":\"http://www.ietf.org/id/draft-holmer-rmcat-transport-wide-cc-extensions-01\",\"preferredId\":11}]}";

	/** One connection in a room. */
	static class Peer {
		final String id;
		final SocketIOClient client;
		boolean joined;
		Map<String, Object> appData = new LinkedHashMap<String, Object>();
		final Map<String, Map<String, Object>> producers = new LinkedHashMap<String, Map<String, Object>>();
		final Map<String, Map<String, Object>> consumers = new HashMap<String, Map<String, Object>>();

		Peer(String id, SocketIOClient client) {
			this.id = id;
			this.client = client;
		}
	}

	static class Room {
		String id;
		final Map<String, Peer> peers = new LinkedHashMap<String, Peer>();
		final List<Map<String, Object>> saved = new ArrayList<Map<String, Object>>();
		String activeSpeaker;
	}

	private final Predicate<String> rooms;
	private java.util.function.Function<String, String> hostPasswords = cid -> "";
	private final Map<String, Room> roomsById = new HashMap<String, Room>();
	private SocketIOServer server;
	private int transports;
	private int port;

	/** rooms: which room ids exist. */
	public SignalServer(Predicate<String> rooms) {
		this.rooms = rooms;
	}

	/** hostPasswords: a room's host password (the meeting's main password), which a peer applying for the host role gives. */
	public SignalServer(Predicate<String> rooms, java.util.function.Function<String, String> hostPasswords) {
		this(rooms);
		this.hostPasswords = hostPasswords;
	}

	/** Starts on a free loopback port and returns the URL peers connect to. */
	public String start() throws Exception {
		try (ServerSocket probe = new ServerSocket(0)) {
			port = probe.getLocalPort();
		}
		start(port);
		return "http://127.0.0.1:" + port;
	}

	/** A dropped server (the test's network failure): every connection is cut, then it listens again on its port. */
	public void restart() {
		stop();
		start(port);
	}

	private synchronized void start(int port) {
		Configuration config = new Configuration();
		config.setHostname("127.0.0.1");
		config.setPort(port);
		config.getSocketConfig().setReuseAddress(true);
		config.setTransports(Transport.WEBSOCKET, Transport.POLLING);
		server = new SocketIOServer(config);
		server.addConnectListener(this::connected);
		server.addDisconnectListener(client -> left(client));
		server.addEventListener("request", Map.class, (client, data, ack) -> {
			answer(ack, request(client, data));
			if ("join".equals(data.get("method"))) {
				present(client);
			}
		});
		server.addEventListener("notification", Map.class, (client, data, ack) -> {
			if ("leave".equals(data.get("method"))) { // leaves the room; the connection may join again
				unjoin(client);
			}
		});
		server.addEventListener("pub-msg", Map.class, (client, data, ack) -> answer(ack, pubMsg(client, data)));
		server.addEventListener("del-msg", Map.class, (client, data, ack) -> answer(ack, delMsg(client, data)));
		server.addEventListener("set-peer-data", Map.class, (client, data, ack) -> answer(ack, setPeerData(client, data)));
		server.addEventListener("set-producer-data", Map.class, (client, data, ack) -> answer(ack, setProducerData(client, data)));
		server.addEventListener("server-history", Object.class, (client, data, ack) -> history(client));
		server.start();
	}

	public void stop() {
		SocketIOServer running;
		synchronized (this) {
			running = server;
			server = null;
		}
		if (running != null) {
			running.stop();
		}
	}

	private static void answer(AckRequest ack, Object data) {
		if (ack.isAckRequested()) {
			ack.sendAckData(data);
		}
	}

	static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put((String) kv[i], kv[i + 1]);
		}
		return m;
	}

	@SuppressWarnings("unchecked")
	static Map<String, Object> obj(Object o) {
		return o instanceof Map ? (Map<String, Object>) o : new LinkedHashMap<String, Object>();
	}

	private static String id() {
		return UUID.randomUUID().toString();
	}

	// ---- rooms and peers ----

	private synchronized void connected(SocketIOClient client) {
		String roomId = client.getHandshakeData().getSingleUrlParam("roomId");
		String peerId = client.getHandshakeData().getSingleUrlParam("peerId");
		if (roomId == null || peerId == null || !rooms.test(roomId)) {
			client.sendEvent("cl-closed", map("reason", "no such room", "roomId", String.valueOf(roomId)));
			client.disconnect();
			return;
		}
		Room room = roomsById.computeIfAbsent(roomId, k -> new Room());
		room.id = roomId;
		Peer old = room.peers.get(peerId);
		if (old != null && old.client != client) { // the same peer again (reconnected): the old one leaves
			leave(room, old);
		}
		client.set("roomId", roomId);
		client.set("peerId", peerId);
		room.peers.put(peerId, new Peer(peerId, client));
	}

	private Room room(SocketIOClient client) {
		return roomsById.get(client.<String>get("roomId"));
	}

	private Peer peer(SocketIOClient client) {
		Room room = room(client);
		Peer p = room == null ? null : room.peers.get(client.<String>get("peerId"));
		return p != null && p.client == client ? p : null;
	}

	private synchronized void left(SocketIOClient client) {
		Peer p = peer(client);
		if (p != null) {
			leave(room(client), p);
		}
	}

	private synchronized void unjoin(SocketIOClient client) {
		Peer p = peer(client);
		if (p != null) {
			unjoin(room(client), p);
		}
	}

	private void leave(Room room, Peer p) {
		room.peers.remove(p.id);
		unjoin(room, p);
	}

	private void unjoin(Room room, Peer p) {
		p.consumers.clear();
		for (String producerId : new ArrayList<String>(p.producers.keySet())) {
			closeProducer(room, p, producerId);
		}
		if (p.joined) {
			p.joined = false;
			for (Peer other : joined(room, p)) {
				other.client.sendEvent("notification", map("method", "peerClosed", "data", map("peerId", p.id)));
			}
		}
	}

	private static List<Peer> joined(Room room, Peer except) {
		List<Peer> out = new ArrayList<Peer>();
		for (Peer p : room.peers.values()) {
			if (p.joined && p != except) {
				out.add(p);
			}
		}
		return out;
	}

	/** The peers a message goes to: _all_ (the others), _all_and_sender_, or one peer id. */
	private static List<Peer> to(Room room, Peer sender, Object to) {
		if ("_all_and_sender_".equals(to)) {
			return joined(room, null);
		}
		if (to == null || "_all_".equals(to) || "".equals(to)) {
			return joined(room, sender);
		}
		List<Peer> out = new ArrayList<Peer>();
		Peer p = room.peers.get(String.valueOf(to));
		if (p != null) {
			out.add(p);
		}
		return out;
	}

	// ---- the media room's requests ----

	private synchronized Map<String, Object> request(SocketIOClient client, Map<String, Object> req) {
		Peer p = peer(client);

		if (p == null) {
			return map("ok", false, "error", "not in a room");
		}
		Room room = room(client);
		Map<String, Object> data = obj(req.get("data"));
		String method = String.valueOf(req.get("method"));
		switch (method) {
		case "getRouterRtpCapabilities":
			return map("ok", true, "data", com.alibaba.fastjson.JSON.parseObject(ROUTER_CAPABILITIES));
		case "createWebRtcTransport":
			return map("ok", true, "data", map("id", id(),
					"iceParameters", map("usernameFragment", id().substring(0, 8), "password", id().replace("-", ""), "iceLite", true),
					"iceCandidates", java.util.Collections.singletonList(map("foundation", "udpcandidate", "priority", 1076302079,
							"ip", "127.0.0.1", "protocol", "udp", "port", 40000 + (transports++ % 20000), "type", "host")),
					"dtlsParameters", map("role", "auto", "fingerprints", java.util.Collections.singletonList(
							map("algorithm", "sha-256", "value", fingerprint())))));
		case "connectWebRtcTransport":
		case "setConsumerPreferredLayers":
			return map("ok", true, "data", map());
		case "join":
			p.joined = true;
			p.appData = obj(data.get("appData"));
			if (Boolean.TRUE.equals(p.appData.get("isOwner")) && joined(room, p).stream().noneMatch(SignalServer::isHost)) {
				p.appData.put("host", "auto"); // the meeting's creator hosts it (told after the join answer)
			}
			List<Map<String, Object>> present = new ArrayList<Map<String, Object>>();
			for (Peer other : joined(room, p)) {
				present.add(map("id", other.id, "appData", other.appData));
				other.client.sendEvent("notification", map("method", "newPeer", "data", map("id", p.id, "appData", p.appData)));
			}
			return map("ok", true, "data", map("peers", present));
		case "produce":
			String producerId = id();
			Map<String, Object> producer = map("id", producerId, "peerId", p.id, "kind", data.get("kind"),
					"rtpParameters", data.get("rtpParameters"), "appData", obj(data.get("appData")),
					"paused", Boolean.TRUE.equals(data.get("paused")));
			p.producers.put(producerId, producer);
			for (Peer other : joined(room, p)) {
				consume(other, producer);
			}
			speaking(room, p, producer);
			return map("ok", true, "data", map("id", producerId));
		case "pauseProducer":
		case "resumeProducer":
			Map<String, Object> paused = p.producers.get(String.valueOf(data.get("producerId")));
			if (paused == null) {
				return map("ok", false, "error", "no producer " + data.get("producerId"));
			}
			paused.put("paused", method.startsWith("pause"));
			consumersOf(room, paused, method.startsWith("pause") ? "consumerPaused" : "consumerResumed");
			speaking(room, p, paused);
			return map("ok", true, "data", map());
		case "closeProducer":
			closeProducer(room, p, String.valueOf(data.get("producerId")));
			return map("ok", true, "data", map());
		case "pauseConsumer":
		case "resumeConsumer":
			Map<String, Object> consumer = p.consumers.get(String.valueOf(data.get("consumerId")));
			if (consumer == null) {
				return map("ok", false, "error", "no consumer " + data.get("consumerId"));
			}
			consumer.put("paused", method.startsWith("pause"));
			return map("ok", true, "data", map());
		default:
			return map("ok", false, "error", "unknown method " + method);
		}
	}

	/**
	 * The active speaker, as a router's audio level observer tells it: no audio flows here, so the
	 * peer who last opened a microphone is taken as speaking; the room hears of each change.
	 */
	private void speaking(Room room, Peer p, Map<String, Object> producer) {
		if ("audio".equals(producer.get("kind")) && !Boolean.TRUE.equals(producer.get("paused")) && !p.id.equals(room.activeSpeaker)) {
			room.activeSpeaker = p.id;
			for (Peer other : joined(room, null)) {
				other.client.sendEvent("notification", map("method", "activeSpeaker", "data", map("peerId", p.id)));
			}
		}
	}

	private String fingerprint() {
		StringBuilder b = new StringBuilder();
		for (byte x : UUID.randomUUID().toString().getBytes()) {
			b.append(b.length() > 0 ? ":" : "").append(String.format("%02X", x));
		}
		return b.substring(0, 95);
	}

	/** After the join answer: the new peer gets a consumer of each track already in the room. */
	private synchronized void present(SocketIOClient client) {
		Peer p = peer(client);
		if (p != null && p.joined) {
			if ("auto".equals(p.appData.get("host"))) {
				for (Peer other : joined(room(client), null)) {
					other.client.sendEvent("peer-data-changed", map("to", "_all_and_sender_", "target", p.id, "data", map("host", "auto")));
				}
			}
			for (Peer other : joined(room(client), p)) {
				for (Map<String, Object> producer : other.producers.values()) {
					consume(p, producer);
				}
			}
		}
	}

	/** The peer gets a consumer of the producer: a newConsumer request it acknowledges. */
	private void consume(Peer to, Map<String, Object> producer) {
		String consumerId = id();
		Map<String, Object> consumer = map("id", consumerId, "producerId", producer.get("id"), "paused", producer.get("paused"));
		synchronized (this) {
			to.consumers.put(consumerId, consumer);
		}
		to.client.sendEvent("request", new AckCallback<Object>(Object.class, 10) {
			@Override
			public void onSuccess(Object result) {
			}
		}, map("method", "newConsumer", "data", map("peerId", producer.get("peerId"), "producerId", producer.get("id"),
				"id", consumerId, "kind", producer.get("kind"), "rtpParameters", consumable(producer.get("rtpParameters")),
				"appData", producer.get("appData"), "paused", producer.get("paused"))));
	}

	/**
	 * The producer's parameters as a consumer gets them, the way a router maps them: codecs in the
	 * router's payload types (rtx apt too), header extensions by the router's ids; others dropped.
	 */
	@SuppressWarnings("unchecked")
	static Map<String, Object> consumable(Object rtpParameters) {
		com.alibaba.fastjson.JSONObject router = com.alibaba.fastjson.JSON.parseObject(ROUTER_CAPABILITIES);
		Map<String, Object> out = new LinkedHashMap<String, Object>(obj(rtpParameters));
		Map<Object, Object> types = new HashMap<Object, Object>();
		List<Map<String, Object>> codecs = new ArrayList<Map<String, Object>>();
		for (Object c : out.get("codecs") instanceof List ? (List<Object>) out.get("codecs") : new ArrayList<Object>()) {
			Map<String, Object> codec = new LinkedHashMap<String, Object>(obj(c));
			for (Object r : router.getJSONArray("codecs")) {
				if (((Map<String, Object>) r).get("mimeType").toString().equalsIgnoreCase(String.valueOf(codec.get("mimeType")))
						&& !types.containsValue(((Map<String, Object>) r).get("preferredPayloadType"))) {
					types.put(String.valueOf(codec.get("payloadType")), ((Map<String, Object>) r).get("preferredPayloadType"));
					codec.put("payloadType", ((Map<String, Object>) r).get("preferredPayloadType"));
					codecs.add(codec);
					break;
				}
			}
		}
		for (Map<String, Object> codec : codecs) {
			Map<String, Object> parameters = new LinkedHashMap<String, Object>(obj(codec.get("parameters")));
			if (parameters.containsKey("apt")) {
				parameters.put("apt", types.get(String.valueOf(parameters.get("apt"))));
				codec.put("parameters", parameters);
			}
		}
		out.put("codecs", codecs);
		List<Map<String, Object>> extensions = new ArrayList<Map<String, Object>>();
		for (Object e : out.get("headerExtensions") instanceof List ? (List<Object>) out.get("headerExtensions") : new ArrayList<Object>()) {
			for (Object r : router.getJSONArray("headerExtensions")) {
				if (((Map<String, Object>) r).get("uri").equals(obj(e).get("uri"))) {
					extensions.add(map("id", ((Map<String, Object>) r).get("preferredId"), "uri", obj(e).get("uri")));
				}
			}
		}
		out.put("headerExtensions", extensions);
		return out;
	}

	private void consumersOf(Room room, Map<String, Object> producer, String method) {
		for (Peer other : room.peers.values()) {
			for (Map<String, Object> c : other.consumers.values()) {
				if (producer.get("id").equals(c.get("producerId"))) {
					other.client.sendEvent("notification", map("method", method, "data", map("consumerId", c.get("id"))));
				}
			}
		}
	}

	private void closeProducer(Room room, Peer p, String producerId) {
		Map<String, Object> producer = p.producers.remove(producerId);
		if (producer != null) {
			consumersOf(room, producer, "consumerClosed");
			for (Peer other : room.peers.values()) {
				other.consumers.values().removeIf(c -> producerId.equals(c.get("producerId")));
			}
		}
	}

	// ---- messages and data ----

	private synchronized Map<String, Object> pubMsg(SocketIOClient client, Map<String, Object> msg) {
		Peer p = peer(client);
		if (p == null) {
			return map("ok", false, "error", "not in a room");
		}
		Room room = room(client);
		msg.put("from", p.id);
		msg.put("ts", System.currentTimeMillis());
		if (HOST_ONLY.contains(String.valueOf(msg.get("name"))) && !isHost(p) && !"cohost".equals(p.appData.get("host"))) {
			return map("ok", false, "error", "not host");
		}
		if ("remove-peer".equals(msg.get("name"))) { // to the server: the host sends the target out
			Peer target = room.peers.get(String.valueOf(obj(msg.get("body")).get("target")));
			if (target != null) {
				target.client.sendEvent("cl-closed", map("reason", "removed", "message", obj(msg.get("body")).get("message"),
						"action", "remove-peer", "msg", String.valueOf(obj(msg.get("body")).get("message")), "code", 6)); // code 6: the client leaves
				leave(room, target);
				target.client.disconnect();
			}
			return map("ok", true);
		}
		if ("1".equals(String.valueOf(msg.get("save")))) {
			room.saved.removeIf(m -> String.valueOf(m.get("id")).equals(String.valueOf(msg.get("id"))));
			room.saved.add(msg);
		}
		for (Peer other : to(room, p, msg.get("to"))) {
			other.client.sendEvent("pub-msg", msg);
		}
		return map("ok", true);
	}

	private synchronized Map<String, Object> delMsg(SocketIOClient client, Map<String, Object> msg) {
		Peer p = peer(client);
		if (p == null) {
			return map("ok", false, "error", "not in a room");
		}
		Room room = room(client);
		if (HOST_ONLY.contains(String.valueOf(msg.get("id"))) && !isHost(p) && !"cohost".equals(p.appData.get("host"))) {
			return map("ok", false, "error", "not host");
		}
		room.saved.removeIf(m -> String.valueOf(m.get("id")).equals(String.valueOf(msg.get("id"))));
		msg.put("from", p.id);
		for (Peer other : to(room, p, msg.get("to"))) {
			other.client.sendEvent("del-msg", msg);
		}
		return map("ok", true);
	}

	private synchronized Map<String, Object> setPeerData(SocketIOClient client, Map<String, Object> msg) {
		Peer p = peer(client);
		Room room = room(client);
		Peer target = room == null ? null : room.peers.get(String.valueOf(msg.get("target")));
		if (p == null || target == null) {
			return map("ok", false, "error", "no peer " + msg.get("target"));
		}
		Object host = obj(msg.get("data")).get("host");
		if (host != null && !hostChange(room, p, target, String.valueOf(host), obj(msg.get("extra")))) {
			return map("ok", false, "error", "not host");
		}
		target.appData.putAll(obj(msg.get("data")));
		List<Peer> receivers = to(room, p, msg.get("to"));
		if (!receivers.contains(p)) {
			receivers.add(p);
		}
		for (Peer other : receivers) {
			other.client.sendEvent("peer-data-changed", msg);
		}
		return map("ok", true);
	}

	static final java.util.Set<String> HOST_ONLY = new java.util.HashSet<String>(java.util.Arrays.asList(
			"remove-peer", "all_mute", "deviceControl", "lock-room", "layout", "can_share", "can_replace_share", "focusVideo"));

	static boolean isHost(Peer p) {
		return "user".equals(p.appData.get("host")) || "auto".equals(p.appData.get("host"));
	}

	/**
	 * Whether the sender may give target this host role: the host (or a co-host, for roles below host)
	 * may; a peer may take the role itself as the meeting's creator or with the host password, else
	 * it is told (cl-closed applyHost). A new host takes the role from the old one.
	 */
	private boolean hostChange(Room room, Peer p, Peer target, String host, Map<String, Object> extra) {
		boolean allowed = isHost(p) || "cohost".equals(p.appData.get("host")) && !"user".equals(host) && !isHost(target);
		if (!allowed && p == target && "user".equals(host)) {
			String password = hostPasswords.apply(room.id);
			allowed = Boolean.TRUE.equals(p.appData.get("isOwner")) || password != null && !password.isEmpty()
					&& password.equals(String.valueOf(extra.get("password")));
			if (!allowed) {
				p.client.sendEvent("cl-closed", map("action", "applyHost", "msg", "申请主持人密码错误"));
			}
		}
		if (allowed && ("user".equals(host) || "auto".equals(host))) {
			for (Peer old : joined(room, target)) {
				if (isHost(old)) {
					old.appData.put("host", "none");
					for (Peer other : joined(room, null)) {
						other.client.sendEvent("peer-data-changed", map("to", "_all_and_sender_", "target", old.id, "data", map("host", "none")));
					}
				}
			}
		}
		return allowed;
	}

	private synchronized Map<String, Object> setProducerData(SocketIOClient client, Map<String, Object> msg) {
		Peer p = peer(client);
		Peer owner = p == null ? null : room(client).peers.getOrDefault(String.valueOf(msg.get("target")), p); // the host may set another's
		Map<String, Object> producer = owner == null || owner != p && !isHost(p) && !"cohost".equals(p.appData.get("host")) ? null
				: owner.producers.get(String.valueOf(msg.get("producerId")));
		if (producer == null) {
			return map("ok", false, "error", "no producer " + msg.get("producerId"));
		}
		obj(producer.get("appData")).putAll(obj(msg.get("data")));
		for (Peer other : to(room(client), p, msg.get("to"))) {
			other.client.sendEvent("producer-data-changed", msg);
		}
		return map("ok", true);
	}

	private synchronized void history(SocketIOClient client) {
		Room room = room(client);
		if (room != null) {
			client.sendEvent("server-history", map("msgs", new ArrayList<Map<String, Object>>(room.saved)));
		}
	}
}
