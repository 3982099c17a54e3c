package com.android.app.ui.view.emoji;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

import java.util.Arrays;
import java.util.Comparator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Converts between message text, where a face is its code ("[微笑]"), and the text shown, where
 * each known code is covered by an ImageSpan of the face picture (the span's source is the code).
 */
public class ParseEmojiMsgUtil {

	private static final Pattern FACE_CODE = Pattern.compile("\\[[^\\[\\]]+\\]");
	private static final int FACE_SIZE_DP = 20;

	/** The message text with every known face code shown as its picture. */
	public static SpannableString getExpressionString(Context context, String str) {
		SpannableString spannableString = new SpannableString(str == null ? "" : str);
		Matcher matcher = FACE_CODE.matcher(spannableString);
		int size = (int) (FACE_SIZE_DP * context.getResources().getDisplayMetrics().density);
		while (matcher.find()) {
			int index = MsgFaceUtils.indexOf(matcher.group());
			if (index < 0) {
				continue;
			}
			Drawable drawable = context.getResources().getDrawable(MsgFaceUtils.faceImgs[index]);
			drawable.setBounds(0, 0, size, size);
			spannableString.setSpan(new ImageSpan(drawable, matcher.group()), matcher.start(), matcher.end(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return spannableString;
	}

	/** The text to send or store: each face picture is replaced by its code. */
	public static String convertToMsg(CharSequence cs, Context mContext) {
		if (!(cs instanceof Spanned)) {
			return cs == null ? "" : cs.toString();
		}
		final Spanned spanned = (Spanned) cs;
		ImageSpan[] spans = spanned.getSpans(0, spanned.length(), ImageSpan.class);
		Arrays.sort(spans, new Comparator<ImageSpan>() {
			@Override
			public int compare(ImageSpan a, ImageSpan b) {
				return spanned.getSpanStart(a) - spanned.getSpanStart(b);
			}
		});
		StringBuilder msg = new StringBuilder();
		int last = 0;
		for (ImageSpan span : spans) {
			int start = spanned.getSpanStart(span);
			if (span.getSource() == null || start < last) {
				continue;
			}
			msg.append(spanned, last, start).append(span.getSource());
			last = spanned.getSpanEnd(span);
		}
		msg.append(spanned, last, spanned.length());
		return msg.toString();
	}
}
