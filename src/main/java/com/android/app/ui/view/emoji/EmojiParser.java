package com.android.app.ui.view.emoji;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Turns the Unicode emoji that other clients put into messages into the app's face codes, so
 * that ParseEmojiMsgUtil shows them with the app's face pictures.
 */
public class EmojiParser {

	private static EmojiParser instance;

	/** Unicode emoji of each face, in the order of MsgFaceUtils.faceImgNames. */
	private static final String[] FACE_UNICODES = { "\uD83D\uDE42", "\uD83D\uDE15", "\uD83D\uDE0D",
			"\uD83D\uDE33", "\uD83D\uDE0E", "\uD83D\uDE22", "\uD83D\uDE0A", "\uD83E\uDD10", "\uD83D\uDE34",
			"\uD83D\uDE2D", "\uD83D\uDE05", "\uD83D\uDE21", "\uD83D\uDE1C", "\uD83D\uDE01", "\uD83D\uDE2E",
			"\uD83D\uDE41", "\uD83D\uDE2B", "\uD83E\uDD2E", "\uD83E\uDD2D", "\uD83D\uDE04" };

	private final Map<String, String> mUnicodeToCode = new LinkedHashMap<String, String>();

	private EmojiParser() {
		for (int i = 0; i < FACE_UNICODES.length && i < MsgFaceUtils.faceImgNames.length; i++) {
			mUnicodeToCode.put(FACE_UNICODES[i], MsgFaceUtils.faceImgNames[i]);
		}
	}

	public static synchronized EmojiParser getInstance(Context context) {
		if (instance == null) {
			instance = new EmojiParser();
		}
		return instance;
	}

	public String parseEmoji(String content) {
		if (content == null || content.isEmpty()) {
			return content;
		}
		StringBuilder result = new StringBuilder(content.length());
		int i = 0;
		while (i < content.length()) {
			int codePoint = content.codePointAt(i);
			String character = new String(Character.toChars(codePoint));
			String code = mUnicodeToCode.get(character);
			result.append(code != null ? code : character);
			i += Character.charCount(codePoint);
		}
		return result.toString();
	}
}
