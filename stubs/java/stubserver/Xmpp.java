/*
 * Replacement server standing in for the app's backend (for the tests and the start command): its
 * side of live delivery. It joins Debian's prosody (stubs/prosody) as an external
 * component (XEP-0114; name, port and secret from the seed's xmppComponent) and announces each
 * stored room message to the room's other members: a <message> to <mobile>@<xmpp_domain>, the
 * account the app's XmppConnectService logs in with, whose body is the JSON MessageManager reads.
 * Without prosody nothing is announced (the app still reads the rooms over HTTP).
 */
package stubserver;

import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class Xmpp {
	private final String host;
	private final String domain;
	private final JSONObject component;
	private Socket socket;
	private Writer out;

	Xmpp(ReplacementServer s) {
		host = s.seed.getJSONObject("config").getString("xmpp_host");
		domain = s.seed.getJSONObject("config").getString("xmpp_domain");
		component = s.seed.getJSONObject("xmppComponent");
	}

	/** Sends body to user@domain; false when prosody can't be reached. */
	synchronized boolean send(String user, String body) {
		for (int attempt = 0; attempt < 2; attempt++) {
			try {
				if (socket == null) {
					connect();
				}
				out.write("<message from='" + component.getString("name") + "' to='" + user + "@" + domain + "' type='chat'><body>"
						+ body.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;") + "</body></message>");
				out.flush();
				return true;
			} catch (IOException e) {
				close();
			}
		}
		return false;
	}

	synchronized void close() {
		try {
			if (socket != null) {
				socket.close();
			}
		} catch (IOException e) {
			// closing anyway
		}
		socket = null;
	}

	private void connect() throws IOException {
		socket = new Socket();
		socket.connect(new InetSocketAddress(host, component.getIntValue("port")), 2000);
		socket.setSoTimeout(5000);
		InputStream in = socket.getInputStream();
		out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
		out.write("<stream:stream xmlns='jabber:component:accept' xmlns:stream='http://etherx.jabber.org/streams' to='"
				+ component.getString("name") + "'>");
		out.flush();
		Matcher id = Pattern.compile("id=['\"]([^'\"]+)['\"]").matcher(readUntil(in, "id=['\"][^'\"]+['\"]"));
		if (!id.find()) {
			throw new IOException("no stream id");
		}
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("SHA-1").digest((id.group(1) + component.getString("secret"))
					.getBytes(StandardCharsets.UTF_8))) {
				hex.append(String.format("%02x", b));
			}
			out.write("<handshake>" + hex + "</handshake>");
			out.flush();
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new IOException(e);
		}
		if (!readUntil(in, "<handshake/>|<stream:error").contains("<handshake/>")) {
			throw new IOException("component handshake refused");
		}
		socket.setSoTimeout(0);
		Thread drain = new Thread(() -> { // what prosody sends later (errors, pings) is read and dropped
			try {
				while (in.read() != -1) {
					// nothing to do
				}
			} catch (IOException e) {
				// closed
			}
		}, "xmpp-component");
		drain.setDaemon(true);
		drain.start();
	}

	private static String readUntil(InputStream in, String regex) throws IOException {
		StringBuilder sb = new StringBuilder();
		Pattern p = Pattern.compile(regex);
		byte[] b = new byte[1024];
		for (int n; (n = in.read(b)) != -1;) {
			sb.append(new String(b, 0, n, StandardCharsets.UTF_8));
			if (p.matcher(sb).find()) {
				return sb.toString();
			}
		}
		throw new IOException("stream closed");
	}
}
