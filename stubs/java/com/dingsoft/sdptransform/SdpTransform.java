// Stand-in for the sdptransform library (com.dingsoft.sdptransform): parses SDP text into a
// SessionDescription and writes it back. Lines are written in one fixed order per section (as the
// original library does); lines no rule knows are kept and written at the end of their section.
package com.dingsoft.sdptransform;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SdpTransform {
	private static final Pattern LINE = Pattern.compile("^([a-z])=(.*)$");
	private static final Pattern ORIGIN = Pattern.compile("^(\\S*) (\\d*) (\\d*) (\\S*) IP(\\d) (\\S*)");
	private static final Pattern TIMING = Pattern.compile("^(\\d*) (\\d*)");
	private static final Pattern CONNECTION = Pattern.compile("^IN IP(\\d) (\\S*)");
	private static final Pattern MLINE = Pattern.compile("^(\\w*) (\\d*)(?:/(\\d*))? ([\\w/]*)(?: (.*))?");
	private static final Pattern RTPMAP = Pattern.compile("^rtpmap:(\\d*) ([\\w\\-.]*)(?:\\s*/(\\d*)(?:\\s*/(\\S*))?)?");
	private static final Pattern FMTP = Pattern.compile("^fmtp:(\\d*) ([\\S| ]*)");
	private static final Pattern RTCPFB = Pattern.compile("^rtcp-fb:(\\*|\\d*) ([\\w\\-_]*)(?: ([\\w\\-_]*))?");
	private static final Pattern EXTMAP = Pattern.compile("^extmap:(\\d+)(?:/(\\w+))?(?: (urn:ietf:params:rtp-hdrext:encrypt))? (\\S*)(?: (\\S*))?");
	private static final Pattern CANDIDATE = Pattern.compile("^candidate:(\\S*) (\\d*) (\\S*) (\\d*) (\\S*) (\\d*) typ (\\S*)"
			+ "(?: raddr (\\S*) rport (\\d*))?(?: tcptype (\\S*))?(?: generation (\\d*))?(?: network-id (\\d*))?(?: network-cost (\\d*))?");
	private static final Pattern SSRC = Pattern.compile("^ssrc:(\\d*) ([\\w_-]*)(?::(.*))?");
	private static final Pattern SSRC_GROUP = Pattern.compile("^ssrc-group:([\\x21\\x23\\x24\\x25\\x26\\x27\\x2A\\x2B\\x2D\\x2E\\w]*) (.*)");
	private static final Pattern MSID_SEMANTIC = Pattern.compile("^msid-semantic:\\s?(\\w*)(?: (\\S*))?");
	private static final Pattern GROUP = Pattern.compile("^group:(\\w*) ?(.*)");
	private static final Pattern FINGERPRINT = Pattern.compile("^fingerprint:(\\S*) (\\S*)");
	private static final Pattern RID = Pattern.compile("^rid:([\\d\\w]+) (\\w+)(?: ([\\S| ]*))?");
	private static final Pattern SIMULCAST = Pattern.compile("^simulcast:(send|recv) (\\S+)(?: (send|recv) (\\S+))?");
	private static final Pattern SIMULCAST_03 = Pattern.compile("^simulcast: (.+)$");
	private static final Pattern DIRECTION = Pattern.compile("^(sendrecv|recvonly|sendonly|inactive)$");

	public SessionDescription parse(String sdp) {
		SessionDescription session = new SessionDescription();
		SessionDescription.Media media = null;
		for (String raw : sdp.split("\r\n|\n")) {
			Matcher line = LINE.matcher(raw.trim());
			if (!line.matches()) {
				continue;
			}
			String type = line.group(1);
			String value = line.group(2);
			if (type.equals("m")) {
				Matcher m = MLINE.matcher(value);
				if (m.find()) {
					media = new SessionDescription.Media();
					media.setType(m.group(1));
					media.setPort(Integer.parseInt(m.group(2)));
					media.setNumPorts(m.group(3) == null ? null : Integer.valueOf(m.group(3)));
					media.setProtocol(m.group(4));
					media.setPayloads(m.group(5) == null ? "" : m.group(5));
					session.getMedia().add(media);
					continue;
				}
			}
			boolean known = media == null ? parseSession(session, type, value) : parseMedia(media, type, value);
			if (!known) {
				if (media == null) {
					session.setInvalid(add(session.getInvalid(), raw.trim()));
				} else {
					media.setInvalid(add(media.getInvalid(), raw.trim()));
				}
			}
		}
		return session;
	}

	private boolean parseSession(SessionDescription s, String type, String value) {
		Matcher m;
		switch (type) {
			case "v":
				s.setVersion(value);
				return true;
			case "o":
				if ((m = ORIGIN.matcher(value)).find()) {
					s.setOrigin(new SessionDescription.Origin(m.group(1), Long.parseLong(m.group(2)), Integer.parseInt(m.group(3)),
							m.group(4), Integer.parseInt(m.group(5)), m.group(6)));
					return true;
				}
				return false;
			case "s":
				s.setName(value);
				return true;
			case "t":
				if ((m = TIMING.matcher(value)).find()) {
					s.setTiming(new SessionDescription.Timing(Long.parseLong(m.group(1)), Long.parseLong(m.group(2))));
					return true;
				}
				return false;
			case "c":
				s.setConnection(connection(value));
				return s.getConnection() != null;
			case "a":
				if (value.equals("ice-lite")) {
					s.setIcelite(value);
				} else if ((m = FINGERPRINT.matcher(value)).find()) {
					s.setFingerprint(new SharedAttributes.Fingerprint(m.group(1), m.group(2)));
				} else if ((m = MSID_SEMANTIC.matcher(value)).find()) {
					s.setMsidSemantic(new SessionAttributes.MsidSemantic(m.group(1), m.group(2)));
				} else if ((m = GROUP.matcher(value)).find()) {
					s.setGroups(add(s.getGroups(), new SessionAttributes.Group(m.group(1), m.group(2))));
				} else {
					return false;
				}
				return true;
			default:
				return false;
		}
	}

	private boolean parseMedia(SessionDescription.Media md, String type, String value) {
		if (type.equals("c")) {
			md.setConnection(connection(value));
			return md.getConnection() != null;
		}
		if (!type.equals("a")) {
			return false;
		}
		Matcher m;
		if ((m = RTPMAP.matcher(value)).find()) {
			md.setRtp(add(md.getRtp(), new MediaAttributes.Rtp(Integer.parseInt(m.group(1)), m.group(2),
					m.group(3) == null ? null : Integer.valueOf(m.group(3)), m.group(4))));
		} else if ((m = FMTP.matcher(value)).find()) {
			md.setFmtp(add(md.getFmtp(), new MediaAttributes.Fmtp(Integer.parseInt(m.group(1)), m.group(2))));
		} else if ((m = RTCPFB.matcher(value)).find()) {
			md.setRtcpFb(add(md.getRtcpFb(), new MediaAttributes.RtcpFb(m.group(1), m.group(2), m.group(3) == null ? "" : m.group(3))));
		} else if ((m = EXTMAP.matcher(value)).find()) {
			md.setExt(add(md.getExt(), new SharedAttributes.Ext(Integer.parseInt(m.group(1)), m.group(2), m.group(4), m.group(5))));
		} else if (value.startsWith("setup:")) {
			md.setSetup(value.substring(6));
		} else if (value.startsWith("mid:")) {
			md.setMid(value.substring(4));
		} else if (value.startsWith("msid:")) {
			md.setMsid(value.substring(5));
		} else if (DIRECTION.matcher(value).matches()) {
			md.setDirection(value);
		} else if (value.startsWith("ice-ufrag:")) {
			md.setIceUfrag(value.substring(10));
		} else if (value.startsWith("ice-pwd:")) {
			md.setIcePwd(value.substring(8));
		} else if ((m = FINGERPRINT.matcher(value)).find()) {
			md.setFingerprint(new SharedAttributes.Fingerprint(m.group(1), m.group(2)));
		} else if ((m = CANDIDATE.matcher(value)).find()) {
			md.setCandidates(add(md.getCandidates(), new MediaAttributes.Candidate(m.group(1), Integer.parseInt(m.group(2)),
					m.group(3), Long.parseLong(m.group(4)), m.group(5), Integer.parseInt(m.group(6)), m.group(7), m.group(8),
					integer(m.group(9)), m.group(10), integer(m.group(11)), integer(m.group(12)), integer(m.group(13)))));
		} else if (value.equals("end-of-candidates")) {
			md.setEndOfCandidates(value);
		} else if (value.startsWith("ice-options:")) {
			md.setIceOptions(value.substring(12));
		} else if ((m = SSRC.matcher(value)).find()) {
			md.setSsrcs(add(md.getSsrcs(), new MediaAttributes.Ssrc(Long.parseLong(m.group(1)), m.group(2), m.group(3))));
		} else if ((m = SSRC_GROUP.matcher(value)).find()) {
			md.setSsrcGroups(add(md.getSsrcGroups(), new MediaAttributes.SsrcGroup(m.group(1), m.group(2))));
		} else if (value.equals("rtcp-mux")) {
			md.setRtcpMux(value);
		} else if (value.equals("rtcp-rsize")) {
			md.setRtcpRsize(value);
		} else if (value.startsWith("x-google-flag:")) {
			md.setXGoogleFlag(value.substring(14));
		} else if ((m = RID.matcher(value)).find()) {
			md.setRids(add(md.getRids(), new MediaAttributes.Rid(m.group(1), m.group(2), m.group(3))));
		} else if ((m = SIMULCAST_03.matcher(value)).find()) {
			md.setSimulcast_03(new MediaAttributes.Simulcast_03(m.group(1)));
		} else if ((m = SIMULCAST.matcher(value)).find()) {
			md.setSimulcast(new MediaAttributes.Simulcast(m.group(1), m.group(2), m.group(3), m.group(4)));
		} else {
			return false;
		}
		return true;
	}

	public String write(SessionDescription s) {
		StringBuilder sb = new StringBuilder();
		line(sb, "v", s.getVersion() == null ? "0" : s.getVersion());
		SessionDescription.Origin o = s.getOrigin();
		if (o != null) {
			line(sb, "o", o.getUsername() + " " + o.getSessionId() + " " + o.getSessionVersion() + " " + o.getNetType()
					+ " IP" + o.getIpVer() + " " + o.getAddress());
		}
		line(sb, "s", s.getName() == null ? "-" : s.getName());
		writeConnection(sb, s.getConnection());
		if (s.getTiming() != null) {
			line(sb, "t", s.getTiming().getStart() + " " + s.getTiming().getStop());
		}
		attr(sb, s.getIcelite());
		writeFingerprint(sb, s.getFingerprint());
		if (s.getMsidSemantic() != null) {
			SessionAttributes.MsidSemantic ms = s.getMsidSemantic();
			attr(sb, "msid-semantic: " + ms.getSemantic() + (ms.getToken() == null ? "" : " " + ms.getToken()));
		}
		if (s.getGroups() != null) {
			for (SessionAttributes.Group g : s.getGroups()) {
				attr(sb, "group:" + g.getType() + (g.getMids().isEmpty() ? "" : " " + g.getMids()));
			}
		}
		raw(sb, s.getInvalid());
		for (SessionDescription.Media md : s.getMedia()) {
			writeMedia(sb, md);
		}
		return sb.toString();
	}

	private void writeMedia(StringBuilder sb, SessionDescription.Media md) {
		String payloads = md.getPayloads() == null || md.getPayloads().isEmpty() ? "" : " " + md.getPayloads();
		line(sb, "m", md.getType() + " " + md.getPort() + (md.getNumPorts() == null ? "" : "/" + md.getNumPorts()) + " "
				+ md.getProtocol() + payloads);
		writeConnection(sb, md.getConnection());
		if (md.getRtp() != null) {
			for (MediaAttributes.Rtp r : md.getRtp()) {
				attr(sb, "rtpmap:" + r.getPayload() + " " + r.getCodec() + (r.getRate() == null ? "" : "/" + r.getRate()
						+ (r.getEncoding() == null ? "" : "/" + r.getEncoding())));
			}
		}
		if (md.getFmtp() != null) {
			for (MediaAttributes.Fmtp f : md.getFmtp()) {
				attr(sb, "fmtp:" + f.getPayload() + " " + f.getConfig());
			}
		}
		if (md.getRtcpFb() != null) {
			for (MediaAttributes.RtcpFb fb : md.getRtcpFb()) {
				attr(sb, "rtcp-fb:" + fb.getPayload() + " " + fb.getType() + (fb.getSubtype().isEmpty() ? "" : " " + fb.getSubtype()));
			}
		}
		if (md.getExt() != null) {
			for (SharedAttributes.Ext e : md.getExt()) {
				attr(sb, "extmap:" + e.getValue() + (e.getDirection() == null ? "" : "/" + e.getDirection()) + " " + e.getUri()
						+ (e.getConfig() == null ? "" : " " + e.getConfig()));
			}
		}
		attr(sb, md.getSetup() == null ? null : "setup:" + md.getSetup());
		attr(sb, md.getMid() == null ? null : "mid:" + md.getMid());
		attr(sb, md.getMsid() == null ? null : "msid:" + md.getMsid());
		attr(sb, md.getDirection());
		attr(sb, md.getIceUfrag() == null ? null : "ice-ufrag:" + md.getIceUfrag());
		attr(sb, md.getIcePwd() == null ? null : "ice-pwd:" + md.getIcePwd());
		writeFingerprint(sb, md.getFingerprint());
		if (md.getCandidates() != null) {
			for (MediaAttributes.Candidate c : md.getCandidates()) {
				StringBuilder cl = new StringBuilder("candidate:").append(c.getFoundation()).append(' ').append(c.getComponent())
						.append(' ').append(c.getTransport()).append(' ').append(c.getPriority()).append(' ').append(c.getIp())
						.append(' ').append(c.getPort()).append(" typ ").append(c.getType());
				if (c.getRaddr() != null && c.getRport() != null) {
					cl.append(" raddr ").append(c.getRaddr()).append(" rport ").append(c.getRport());
				}
				if (c.getTcptype() != null) cl.append(" tcptype ").append(c.getTcptype());
				if (c.getGeneration() != null) cl.append(" generation ").append(c.getGeneration());
				if (c.getNetworkId() != null) cl.append(" network-id ").append(c.getNetworkId());
				if (c.getNetworkCost() != null) cl.append(" network-cost ").append(c.getNetworkCost());
				attr(sb, cl.toString());
			}
		}
		attr(sb, md.getEndOfCandidates());
		attr(sb, md.getIceOptions() == null ? null : "ice-options:" + md.getIceOptions());
		if (md.getSsrcs() != null) {
			for (MediaAttributes.Ssrc s : md.getSsrcs()) {
				attr(sb, "ssrc:" + s.getId() + " " + s.getAttribute() + (s.getValue() == null ? "" : ":" + s.getValue()));
			}
		}
		if (md.getSsrcGroups() != null) {
			for (MediaAttributes.SsrcGroup g : md.getSsrcGroups()) {
				attr(sb, "ssrc-group:" + g.getSemantics() + " " + g.getSsrcs());
			}
		}
		attr(sb, md.getRtcpMux());
		attr(sb, md.getRtcpRsize());
		attr(sb, md.getXGoogleFlag() == null ? null : "x-google-flag:" + md.getXGoogleFlag());
		if (md.getRids() != null) {
			for (MediaAttributes.Rid r : md.getRids()) {
				attr(sb, "rid:" + r.getId() + " " + r.getDirection() + (r.getParams() == null ? "" : " " + r.getParams()));
			}
		}
		MediaAttributes.Simulcast sim = md.getSimulcast();
		if (sim != null) {
			attr(sb, "simulcast:" + sim.getDir1() + " " + sim.getList1()
					+ (sim.getDir2() == null ? "" : " " + sim.getDir2() + " " + sim.getList2()));
		}
		attr(sb, md.getSimulcast_03() == null ? null : "simulcast: " + md.getSimulcast_03().getValue());
		raw(sb, md.getInvalid());
	}

	/**
	 * "a=1;b=x" into {a: 1, b: "x"}: whole numbers become Integer (Long when too big), decimals Double.
	 */
	public Map<String, Object> parseParams(String str) {
		Map<String, Object> params = new LinkedHashMap<>();
		if (str == null) {
			return params;
		}
		for (String part : str.split(";")) {
			int eq = part.indexOf('=');
			if (part.trim().isEmpty() || eq < 0) {
				continue;
			}
			String value = part.substring(eq + 1).trim();
			Object typed = value;
			if (value.matches("^-?\\d+$")) {
				long l = Long.parseLong(value);
				typed = l == (int) l ? (Object) (int) l : (Object) l;
			} else if (value.matches("^-?\\d*\\.\\d+$")) {
				typed = Double.parseDouble(value);
			}
			params.put(part.substring(0, eq).trim(), typed);
		}
		return params;
	}

	private static SharedDescriptionFields.Connection connection(String value) {
		Matcher m = CONNECTION.matcher(value);
		return m.find() ? new SharedDescriptionFields.Connection(Integer.parseInt(m.group(1)), m.group(2)) : null;
	}

	private static void writeConnection(StringBuilder sb, SharedDescriptionFields.Connection c) {
		if (c != null) {
			line(sb, "c", "IN IP" + c.getVersion() + " " + c.getIp());
		}
	}

	private static void writeFingerprint(StringBuilder sb, SharedAttributes.Fingerprint f) {
		if (f != null) {
			attr(sb, "fingerprint:" + f.getType() + " " + f.getHash());
		}
	}

	private static void line(StringBuilder sb, String type, String value) {
		sb.append(type).append('=').append(value).append("\r\n");
	}

	private static void attr(StringBuilder sb, String value) {
		if (value != null) {
			line(sb, "a", value);
		}
	}

	private static void raw(StringBuilder sb, List<String> lines) {
		if (lines != null) {
			for (String l : lines) {
				sb.append(l).append("\r\n");
			}
		}
	}

	private static Integer integer(String s) {
		return s == null ? null : Integer.valueOf(s);
	}

	private static <T> List<T> add(List<T> list, T item) {
		List<T> l = list == null ? new ArrayList<>() : list;
		l.add(item);
		return l;
	}
}
