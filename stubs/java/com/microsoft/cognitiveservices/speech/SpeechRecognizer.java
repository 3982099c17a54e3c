/*
 * Stand-in for the Azure Speech SDK's SpeechRecognizer. The device side is real: continuous
 * recognition pulls the audio stream on its own thread. The speech cloud is not reachable here, so
 * recognition answers only audio that carries text: bytes that decode as UTF-8 text are reported
 * as "recognizing" while a line grows and as "recognized" when it ends (line break); other audio
 * (PCM samples, silence) is heard but gives no result.
 */
package com.microsoft.cognitiveservices.speech;

import com.microsoft.cognitiveservices.speech.audio.AudioConfig;
import com.microsoft.cognitiveservices.speech.audio.PullAudioInputStreamCallback;
import com.microsoft.cognitiveservices.speech.util.EventHandlerImpl;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Future;

public class SpeechRecognizer {
	public final EventHandlerImpl<SpeechRecognitionEventArgs> recognizing = new EventHandlerImpl<>();
	public final EventHandlerImpl<SpeechRecognitionEventArgs> recognized = new EventHandlerImpl<>();

	private final SpeechConfig speechConfig;
	private final PullAudioInputStreamCallback stream;
	private Thread worker;

	public SpeechRecognizer(SpeechConfig speechConfig, AudioConfig audioConfig) {
		this.speechConfig = speechConfig;
		this.stream = audioConfig == null ? null : audioConfig.getStreamCallback();
	}

	public SpeechConfig getSpeechConfig() {
		return speechConfig;
	}

	public synchronized Future<Void> startContinuousRecognitionAsync() {
		if (worker == null && stream != null) {
			worker = new Thread(this::pull, "speech-recognizer");
			worker.setDaemon(true);
			worker.start();
		}
		return CompletableFuture.completedFuture(null);
	}

	public synchronized Future<Void> stopContinuousRecognitionAsync() {
		if (worker != null) {
			worker.interrupt();
			worker = null;
		}
		return CompletableFuture.completedFuture(null);
	}

	public void close() {
		stopContinuousRecognitionAsync();
	}

	private void pull() {
		byte[] buffer = new byte[3200];
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		try {
			while (!Thread.currentThread().isInterrupted()) {
				int n = stream.read(buffer);
				if (n <= 0) {
					break;
				}
				String text = decodeText(buffer, n);
				if (text == null) {
					continue;
				}
				for (int i = 0; i < n; i++) {
					if (buffer[i] == '\n') {
						finish(line);
					} else if (buffer[i] != '\r') {
						line.write(buffer[i]);
					}
				}
				if (line.size() > 0) {
					recognizing.fireEvent(this, new SpeechRecognitionEventArgs(new SpeechRecognitionResult(line.toString(StandardCharsets.UTF_8.name()))));
				}
			}
			finish(line);
		} catch (Exception e) {
			// stopped: the stream's blocking read was interrupted
		}
	}

	private void finish(ByteArrayOutputStream line) throws java.io.UnsupportedEncodingException {
		String text = line.toString(StandardCharsets.UTF_8.name()).trim();
		line.reset();
		if (!text.isEmpty()) {
			recognized.fireEvent(this, new SpeechRecognitionEventArgs(new SpeechRecognitionResult(text)));
		}
	}

	/** the chunk as text, or null when it is not text (binary audio) */
	private static String decodeText(byte[] data, int length) {
		try {
			String s = StandardCharsets.UTF_8.newDecoder()
					.onMalformedInput(CodingErrorAction.REPORT)
					.onUnmappableCharacter(CodingErrorAction.REPORT)
					.decode(ByteBuffer.wrap(data, 0, length)).toString();
			for (int i = 0; i < s.length(); i++) {
				char c = s.charAt(i);
				if (Character.isISOControl(c) && c != '\n' && c != '\r' && c != '\t') {
					return null;
				}
			}
			return s;
		} catch (CharacterCodingException e) {
			return null;
		}
	}
}
