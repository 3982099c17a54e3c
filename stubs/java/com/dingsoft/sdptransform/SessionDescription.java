// Stand-in for the sdptransform library (com.dingsoft.sdptransform): the parsed form of one SDP.
// Java, because its callers use both explicit setters and property syntax.
package com.dingsoft.sdptransform;

import java.util.ArrayList;
import java.util.List;

public class SessionDescription {
	private String version;
	private Origin origin;
	private String name;
	private Timing timing;
	private SharedDescriptionFields.Connection connection;
	private String icelite;
	private SharedAttributes.Fingerprint fingerprint;
	private SessionAttributes.MsidSemantic msidSemantic;
	private List<SessionAttributes.Group> groups;
	private List<String> invalid;
	private List<Media> media = new ArrayList<>();

	public String getVersion() { return version; }
	public void setVersion(String version) { this.version = version; }
	public Origin getOrigin() { return origin; }
	public void setOrigin(Origin origin) { this.origin = origin; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public Timing getTiming() { return timing; }
	public void setTiming(Timing timing) { this.timing = timing; }
	public SharedDescriptionFields.Connection getConnection() { return connection; }
	public void setConnection(SharedDescriptionFields.Connection connection) { this.connection = connection; }
	public String getIcelite() { return icelite; }
	public void setIcelite(String icelite) { this.icelite = icelite; }
	public SharedAttributes.Fingerprint getFingerprint() { return fingerprint; }
	public void setFingerprint(SharedAttributes.Fingerprint fingerprint) { this.fingerprint = fingerprint; }
	public SessionAttributes.MsidSemantic getMsidSemantic() { return msidSemantic; }
	public void setMsidSemantic(SessionAttributes.MsidSemantic msidSemantic) { this.msidSemantic = msidSemantic; }
	public List<SessionAttributes.Group> getGroups() { return groups; }
	public void setGroups(List<SessionAttributes.Group> groups) { this.groups = groups; }
	/** lines no rule knows, kept as written */
	public List<String> getInvalid() { return invalid; }
	public void setInvalid(List<String> invalid) { this.invalid = invalid; }
	public List<Media> getMedia() { return media; }
	public void setMedia(List<Media> media) { this.media = media; }

	public static class Origin {
		private String username;
		private long sessionId;
		private int sessionVersion;
		private String netType;
		private int ipVer;
		private String address;

		public Origin(String username, long sessionId, int sessionVersion, String netType, int ipVer, String address) {
			this.username = username;
			this.sessionId = sessionId;
			this.sessionVersion = sessionVersion;
			this.netType = netType;
			this.ipVer = ipVer;
			this.address = address;
		}
		public String getUsername() { return username; }
		public long getSessionId() { return sessionId; }
		public int getSessionVersion() { return sessionVersion; }
		public void setSessionVersion(int sessionVersion) { this.sessionVersion = sessionVersion; }
		public String getNetType() { return netType; }
		public int getIpVer() { return ipVer; }
		public void setIpVer(int ipVer) { this.ipVer = ipVer; }
		public String getAddress() { return address; }
		public void setAddress(String address) { this.address = address; }
	}

	public static class Timing {
		private long start;
		private long stop;

		public Timing(long start, long stop) { this.start = start; this.stop = stop; }
		public long getStart() { return start; }
		public long getStop() { return stop; }
	}

	public static class Media {
		private String type;
		private int port;
		private Integer numPorts;
		private String protocol;
		private String payloads;
		private SharedDescriptionFields.Connection connection;
		private List<MediaAttributes.Rtp> rtp;
		private List<MediaAttributes.Fmtp> fmtp;
		private List<MediaAttributes.RtcpFb> rtcpFb;
		private List<SharedAttributes.Ext> ext;
		private String setup;
		private String mid;
		private String msid;
		private String direction;
		private String iceUfrag;
		private String icePwd;
		private SharedAttributes.Fingerprint fingerprint;
		private List<MediaAttributes.Candidate> candidates;
		private String endOfCandidates;
		private String iceOptions;
		private List<MediaAttributes.Ssrc> ssrcs;
		private List<MediaAttributes.SsrcGroup> ssrcGroups;
		private String rtcpMux;
		private String rtcpRsize;
		private String xGoogleFlag;
		private List<MediaAttributes.Rid> rids;
		private MediaAttributes.Simulcast simulcast;
		private MediaAttributes.Simulcast_03 simulcast_03;
		private List<String> invalid;

		public String getType() { return type; }
		public void setType(String type) { this.type = type; }
		public int getPort() { return port; }
		public void setPort(int port) { this.port = port; }
		public Integer getNumPorts() { return numPorts; }
		public void setNumPorts(Integer numPorts) { this.numPorts = numPorts; }
		public String getProtocol() { return protocol; }
		public void setProtocol(String protocol) { this.protocol = protocol; }
		public String getPayloads() { return payloads; }
		public void setPayloads(String payloads) { this.payloads = payloads; }
		public SharedDescriptionFields.Connection getConnection() { return connection; }
		public void setConnection(SharedDescriptionFields.Connection connection) { this.connection = connection; }
		public List<MediaAttributes.Rtp> getRtp() { return rtp; }
		public void setRtp(List<MediaAttributes.Rtp> rtp) { this.rtp = rtp; }
		public List<MediaAttributes.Fmtp> getFmtp() { return fmtp; }
		public void setFmtp(List<MediaAttributes.Fmtp> fmtp) { this.fmtp = fmtp; }
		public List<MediaAttributes.RtcpFb> getRtcpFb() { return rtcpFb; }
		public void setRtcpFb(List<MediaAttributes.RtcpFb> rtcpFb) { this.rtcpFb = rtcpFb; }
		public List<SharedAttributes.Ext> getExt() { return ext; }
		public void setExt(List<SharedAttributes.Ext> ext) { this.ext = ext; }
		public String getSetup() { return setup; }
		public void setSetup(String setup) { this.setup = setup; }
		public String getMid() { return mid; }
		public void setMid(String mid) { this.mid = mid; }
		public String getMsid() { return msid; }
		public void setMsid(String msid) { this.msid = msid; }
		public String getDirection() { return direction; }
		public void setDirection(String direction) { this.direction = direction; }
		public String getIceUfrag() { return iceUfrag; }
		public void setIceUfrag(String iceUfrag) { this.iceUfrag = iceUfrag; }
		public String getIcePwd() { return icePwd; }
		public void setIcePwd(String icePwd) { this.icePwd = icePwd; }
		public SharedAttributes.Fingerprint getFingerprint() { return fingerprint; }
		public void setFingerprint(SharedAttributes.Fingerprint fingerprint) { this.fingerprint = fingerprint; }
		public List<MediaAttributes.Candidate> getCandidates() { return candidates; }
		public void setCandidates(List<MediaAttributes.Candidate> candidates) { this.candidates = candidates; }
		public String getEndOfCandidates() { return endOfCandidates; }
		public void setEndOfCandidates(String endOfCandidates) { this.endOfCandidates = endOfCandidates; }
		public String getIceOptions() { return iceOptions; }
		public void setIceOptions(String iceOptions) { this.iceOptions = iceOptions; }
		public List<MediaAttributes.Ssrc> getSsrcs() { return ssrcs; }
		public void setSsrcs(List<MediaAttributes.Ssrc> ssrcs) { this.ssrcs = ssrcs; }
		public List<MediaAttributes.SsrcGroup> getSsrcGroups() { return ssrcGroups; }
		public void setSsrcGroups(List<MediaAttributes.SsrcGroup> ssrcGroups) { this.ssrcGroups = ssrcGroups; }
		public String getRtcpMux() { return rtcpMux; }
		public void setRtcpMux(String rtcpMux) { this.rtcpMux = rtcpMux; }
		public String getRtcpRsize() { return rtcpRsize; }
		public void setRtcpRsize(String rtcpRsize) { this.rtcpRsize = rtcpRsize; }
		public String getXGoogleFlag() { return xGoogleFlag; }
		public void setXGoogleFlag(String xGoogleFlag) { this.xGoogleFlag = xGoogleFlag; }
		public List<MediaAttributes.Rid> getRids() { return rids; }
		public void setRids(List<MediaAttributes.Rid> rids) { this.rids = rids; }
		public MediaAttributes.Simulcast getSimulcast() { return simulcast; }
		public void setSimulcast(MediaAttributes.Simulcast simulcast) { this.simulcast = simulcast; }
		public MediaAttributes.Simulcast_03 getSimulcast_03() { return simulcast_03; }
		public void setSimulcast_03(MediaAttributes.Simulcast_03 simulcast_03) { this.simulcast_03 = simulcast_03; }
		public List<String> getInvalid() { return invalid; }
		public void setInvalid(List<String> invalid) { this.invalid = invalid; }
	}
}
