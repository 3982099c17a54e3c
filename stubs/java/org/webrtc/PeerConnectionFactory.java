// Stand-in for WebRTC for Android (org.webrtc), which cannot load its native library on the JVM.
// Makes tracks, sources and peer connections; the video codecs a peer connection offers are the
// ones its video encoder factory supports.
package org.webrtc;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import org.webrtc.audio.AudioDeviceModule;
import org.webrtc.audio.JavaAudioDeviceModule;

public class PeerConnectionFactory {
	public static class Builder {
		private AudioDeviceModule audioDeviceModule;
		private VideoEncoderFactory videoEncoderFactory;

		public Builder setAudioDeviceModule(AudioDeviceModule audioDeviceModule) {
			this.audioDeviceModule = audioDeviceModule;
			return this;
		}

		public Builder setVideoEncoderFactory(VideoEncoderFactory videoEncoderFactory) {
			this.videoEncoderFactory = videoEncoderFactory;
			return this;
		}

		public PeerConnectionFactory createPeerConnectionFactory() {
			return new PeerConnectionFactory(audioDeviceModule,
					videoEncoderFactory != null ? videoEncoderFactory : new SoftwareVideoEncoderFactory());
		}
	}

	public static Builder builder() { return new Builder(); }

	private final AudioDeviceModule audioDeviceModule;
	private final VideoEncoderFactory videoEncoderFactory;

	private PeerConnectionFactory(AudioDeviceModule audioDeviceModule, VideoEncoderFactory videoEncoderFactory) {
		this.audioDeviceModule = audioDeviceModule;
		this.videoEncoderFactory = videoEncoderFactory;
	}

	public PeerConnection createPeerConnection(PeerConnection.RTCConfiguration rtcConfig, PeerConnection.Observer observer) {
		return new PeerConnection(this, rtcConfig, observer);
	}

	public MediaStream createLocalMediaStream(String label) { return new MediaStream(label); }

	public AudioSource createAudioSource(MediaConstraints constraints) { return new AudioSource(); }

	public AudioTrack createAudioTrack(String id, AudioSource source) {
		if (audioDeviceModule instanceof JavaAudioDeviceModule) {
			((JavaAudioDeviceModule) audioDeviceModule).startRecording();
		}
		return new AudioTrack(id);
	}

	public VideoSource createVideoSource(boolean isScreencast) { return new VideoSource(isScreencast); }

	public VideoTrack createVideoTrack(String id, VideoSource source) {
		VideoTrack track = new VideoTrack(id, source);
		source.addTrack(track);
		return track;
	}

	public void dispose() {
		if (audioDeviceModule != null) audioDeviceModule.release();
	}

	/** names of the video codecs in the encoder factory's order, without repeats */
	List<String> videoCodecNames() {
		List<String> names = new ArrayList<>();
		for (VideoCodecInfo info : videoEncoderFactory.getSupportedCodecs()) {
			if (info != null && !names.contains(info.name.toUpperCase())) names.add(info.name.toUpperCase());
		}
		return names;
	}

	MediaStreamTrack createRemoteTrack(String kind, String id) {
		String trackId = id != null ? id : UUID.randomUUID().toString();
		return "audio".equals(kind) ? new AudioTrack(trackId) : new VideoTrack(trackId, null);
	}
}
