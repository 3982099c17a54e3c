/* Stand-in for RichText (zzhoujay): renders HTML, or Markdown turned into HTML, into a TextView
 * through Html.fromHtml. Images are fetched on a background thread; the text is set and the
 * Callback told on the main thread. clear(tag) drops the renders bound to that tag. */
package com.zzhoujay.richtext;

import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import com.zzhoujay.richtext.callback.Callback;
import com.zzhoujay.richtext.ig.DefaultImageDownloader;
import com.zzhoujay.richtext.ig.DefaultImageGetter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RichText {
	private static final Map<Object, List<RichText>> BOUND = new HashMap<>();

	private final String source;
	private RichType type = RichType.html;
	private ImageHolder.ScaleType scaleType = ImageHolder.ScaleType.none;
	private DefaultImageGetter imageGetter = new DefaultImageGetter();
	private DefaultImageDownloader imageDownloader = new DefaultImageDownloader();
	private Callback callback;
	private volatile boolean cleared;

	private RichText(String source) {
		this.source = source == null ? "" : source;
	}

	public static RichText from(String source) {
		return new RichText(source);
	}

	public RichText type(RichType type) {
		this.type = type;
		return this;
	}

	public RichText bind(Object tag) {
		synchronized (BOUND) {
			List<RichText> list = BOUND.get(tag);
			if (list == null) {
				list = new ArrayList<>();
				BOUND.put(tag, list);
			}
			list.add(this);
		}
		return this;
	}

	public RichText scaleType(ImageHolder.ScaleType scaleType) {
		this.scaleType = scaleType;
		return this;
	}

	public RichText imageGetter(DefaultImageGetter imageGetter) {
		this.imageGetter = imageGetter;
		return this;
	}

	public RichText imageDownloader(DefaultImageDownloader imageDownloader) {
		this.imageDownloader = imageDownloader;
		return this;
	}

	public RichText done(Callback callback) {
		this.callback = callback;
		return this;
	}

	public RichText into(final TextView textView) {
		final String html = type == RichType.markdown ? markdownToHtml(source) : source;
		final int maxWidth = textView.getWidth() - textView.getPaddingLeft() - textView.getPaddingRight();
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				final Spanned text = Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY, new Html.ImageGetter() {
					@Override
					public android.graphics.drawable.Drawable getDrawable(String src) {
						return cleared ? null : imageGetter.getDrawable(src, imageDownloader, textView.getResources(), maxWidth, scaleType);
					}
				}, null);
				main.post(new Runnable() {
					@Override
					public void run() {
						if (cleared) {
							return;
						}
						textView.setText(text);
						textView.setMovementMethod(LinkMovementMethod.getInstance());
						if (callback != null) {
							callback.done(true);
						}
					}
				});
			}
		}, "RichText").start();
		return this;
	}

	public static void clear(Object tag) {
		List<RichText> list;
		synchronized (BOUND) {
			list = BOUND.remove(tag);
		}
		if (list != null) {
			for (RichText richText : list) {
				richText.cleared = true;
			}
		}
	}

	/** Markdown headings, bold, italic, images, links and lines to HTML; inline HTML passes through. */
	static String markdownToHtml(String markdown) {
		StringBuilder html = new StringBuilder();
		for (String line : markdown.split("\r?\n")) {
			String text = line
					.replaceAll("!\\[([^\\]]*)\\]\\(([^)\\s]+)[^)]*\\)", "<img src=\"$2\" alt=\"$1\"/>")
					.replaceAll("\\[([^\\]]*)\\]\\(([^)\\s]+)[^)]*\\)", "<a href=\"$2\">$1</a>")
					.replaceAll("\\*\\*(.+?)\\*\\*", "<b>$1</b>")
					.replaceAll("\\*(.+?)\\*", "<i>$1</i>");
			int level = 0;
			while (level < text.length() && level < 6 && text.charAt(level) == '#') {
				level++;
			}
			if (level > 0 && text.length() > level && text.charAt(level) == ' ') {
				html.append("<h").append(level).append('>').append(text.substring(level + 1)).append("</h").append(level).append('>');
			} else if (text.trim().isEmpty()) {
				html.append("<br/>");
			} else {
				html.append(text).append("<br/>");
			}
		}
		return html.toString();
	}
}
