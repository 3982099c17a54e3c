package com.android.app.manager.audio;

import android.media.MediaRecorder;
import android.os.Environment;

import java.io.File;
import java.io.IOException;

/**
 * 语音消息录音：录到外部存储 /Government/voice/&lt;name&gt;.amr（与聊天页发送的 voicePath 相同）。
 */
public class AudioRecorder {

	private final String path;
	private MediaRecorder recorder;

	public AudioRecorder(String name) {
		path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Government/voice/" + name + ".amr";
	}

	public void start() throws IOException {
		File dir = new File(path).getParentFile();
		if (!dir.exists() && !dir.mkdirs()) {
			throw new IOException("Path to file could not be created.");
		}
		recorder = new MediaRecorder();
		recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
		recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		recorder.setOutputFile(path);
		recorder.prepare();
		recorder.start();
	}

	public void stop() throws IOException {
		if (recorder == null) {
			return;
		}
		try {
			recorder.stop();
		} catch (RuntimeException e) {
			// 录音过短时 MediaRecorder.stop 没有有效数据会抛异常
			throw new IOException(e);
		} finally {
			recorder.release();
			recorder = null;
		}
	}

	/**
	 * 自上次调用以来的最大振幅（0~32767），未在录音时为 0。
	 */
	public double getAmplitude() {
		MediaRecorder current = recorder;
		try {
			return current != null ? current.getMaxAmplitude() : 0;
		} catch (IllegalStateException e) {
			// 轮询线程与 stop() 交错时录音机可能已释放
			return 0;
		}
	}
}
