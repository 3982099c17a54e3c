// Stand-in for WebRTC for Android (org.webrtc), which cannot load its native library on the JVM.
// The microphone: once recording starts, 10 ms blocks of 16-bit mono PCM read from
// android.media.AudioRecord go to the SamplesReadyCallback until release().
package org.webrtc.audio;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

public class JavaAudioDeviceModule implements AudioDeviceModule {
	private static final int SAMPLE_RATE = 48000;

	public interface SamplesReadyCallback {
		void onWebRtcAudioRecordSamplesReady(AudioSamples samples);
	}

	public static class AudioSamples {
		private final int audioFormat;
		private final int channelCount;
		private final int sampleRate;
		private final byte[] data;

		public AudioSamples(int audioFormat, int channelCount, int sampleRate, byte[] data) {
			this.audioFormat = audioFormat;
			this.channelCount = channelCount;
			this.sampleRate = sampleRate;
			this.data = data;
		}

		public int getAudioFormat() { return audioFormat; }

		public int getChannelCount() { return channelCount; }

		public int getSampleRate() { return sampleRate; }

		public byte[] getData() { return data; }
	}

	public static class Builder {
		private SamplesReadyCallback samplesReadyCallback;

		Builder(Context context) {
		}

		public Builder setSamplesReadyCallback(SamplesReadyCallback samplesReadyCallback) {
			this.samplesReadyCallback = samplesReadyCallback;
			return this;
		}

		public JavaAudioDeviceModule createAudioDeviceModule() { return new JavaAudioDeviceModule(samplesReadyCallback); }
	}

	public static Builder builder(Context context) { return new Builder(context); }

	private final SamplesReadyCallback samplesReadyCallback;
	private volatile Thread recordThread;

	private JavaAudioDeviceModule(SamplesReadyCallback samplesReadyCallback) {
		this.samplesReadyCallback = samplesReadyCallback;
	}

	/** Called by the factory when the first audio track is made. */
	public synchronized void startRecording() {
		if (recordThread != null || samplesReadyCallback == null) return;
		recordThread = new Thread(this::record, "AudioRecordJavaThread");
		recordThread.setDaemon(true);
		recordThread.start();
	}

	private void record() {
		int bytesPer10Ms = SAMPLE_RATE / 100 * 2;
		AudioRecord audioRecord = null;
		try {
			audioRecord = new AudioRecord(MediaRecorder.AudioSource.VOICE_COMMUNICATION, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
					AudioFormat.ENCODING_PCM_16BIT, Math.max(bytesPer10Ms * 2,
							AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT)));
			audioRecord.startRecording();
			byte[] buffer = new byte[bytesPer10Ms];
			while (recordThread == Thread.currentThread()) {
				int read = audioRecord.read(buffer, 0, buffer.length);
				if (read > 0) {
					samplesReadyCallback.onWebRtcAudioRecordSamplesReady(new AudioSamples(AudioFormat.ENCODING_PCM_16BIT, 1, SAMPLE_RATE,
							java.util.Arrays.copyOf(buffer, read)));
				} else {
					Thread.sleep(10);
				}
			}
		} catch (Exception e) {
			// the microphone is gone or the thread was stopped
		} finally {
			if (audioRecord != null) {
				audioRecord.release();
			}
		}
	}

	@Override
	public synchronized void release() {
		Thread t = recordThread;
		recordThread = null;
		if (t != null) t.interrupt();
	}
}
