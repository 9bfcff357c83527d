package com.iflytek.cloud;

import android.content.Context;

/**
 * Stand-in for the iFlytek MSC speech recogniser (not served by any registry), which records from the
 * microphone and has the iFlytek cloud recognise it. There is no microphone or cloud here: what was
 * "said" is the system property {@code iflytek.speech.text}, which a run or a test sets. With it, a
 * session reports the start of speech, the voice volume, the end of speech and the text as one
 * result; without it, the start of speech and then error 10118 (nothing was said).
 */
public class SpeechRecognizer {
	public static final String TEXT_PROPERTY = "iflytek.speech.text";

	private volatile Thread session;

	private SpeechRecognizer() {
	}

	public static SpeechRecognizer createRecognizer(Context context, InitListener listener) {
		SpeechRecognizer recognizer = new SpeechRecognizer();
		if (listener != null) {
			listener.onInit(0);
		}
		return recognizer;
	}

	public boolean setParameter(String name, String value) {
		return true;
	}

	/** Reports the session on a thread of its own, as the SDK does. */
	public int startListening(final RecognizerListener listener) {
		final String text = System.getProperty(TEXT_PROPERTY);
		Thread thread = new Thread("SpeechRecognizer") {
			@Override
			public void run() {
				if (!isCurrent(this)) {
					return;
				}
				listener.onBeginOfSpeech();
				if (text == null || text.length() == 0) {
					if (isCurrent(this)) {
						listener.onError(new SpeechError(10118, "您好像没有说话哦"));
					}
					return;
				}
				for (int i = 0; i < text.length() && isCurrent(this); i++) {
					listener.onVolumeChanged(12 + i % 10, new byte[0]);
				}
				if (isCurrent(this)) {
					listener.onEndOfSpeech();
				}
				if (isCurrent(this)) {
					listener.onResult(new RecognizerResult(resultJson(text, false)), false);
				}
				if (isCurrent(this)) {
					listener.onResult(new RecognizerResult(resultJson("", true)), true);
				}
			}
		};
		session = thread;
		thread.start();
		return 0;
	}

	private boolean isCurrent(Thread thread) {
		return session == thread;
	}

	/** The SDK's result form: sentence number, last flag and the words with their scores. */
	private static String resultJson(String text, boolean last) {
		StringBuilder json = new StringBuilder("{\"sn\":").append(last ? 2 : 1)
				.append(",\"ls\":").append(last).append(",\"bg\":0,\"ed\":0,\"ws\":[");
		if (text.length() > 0) {
			json.append("{\"bg\":0,\"cw\":[{\"sc\":100,\"w\":\"")
					.append(text.replace("\\", "\\\\").replace("\"", "\\\"")).append("\"}]}");
		}
		return json.append("]}").toString();
	}

	/** Ends the recording; what was said is still recognised. */
	public void stopListening() {
	}

	/** Drops the session: no more callbacks arrive. */
	public void cancel() {
		session = null;
	}

	public boolean destroy() {
		cancel();
		return true;
	}
}
