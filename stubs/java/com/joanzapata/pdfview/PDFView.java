/* Stand-in for android-pdfview's PDFView (a native PDF renderer on a device). Here a plain View:
 * load() reads the file, counts its pages (the "/Type /Page" objects), shows "page / count" and
 * reports the page to the OnPageChangeListener. */
package com.joanzapata.pdfview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.joanzapata.pdfview.listener.OnPageChangeListener;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PDFView extends View {
	private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![A-Za-z])");
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int pageCount;
	private int currentPage;

	public PDFView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.DKGRAY);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(16 * context.getResources().getDisplayMetrics().density);
	}

	public Configurator fromFile(File file) {
		return new Configurator(file);
	}

	public int getPageCount() {
		return pageCount;
	}

	public int getCurrentPage() {
		return currentPage;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (pageCount > 0) {
			canvas.drawText(currentPage + " / " + pageCount, getWidth() / 2f, getHeight() / 2f, paint);
		}
	}

	public class Configurator {
		private final File file;
		private int defaultPage = 1;
		private OnPageChangeListener onPageChangeListener;

		Configurator(File file) {
			this.file = file;
		}

		public Configurator defaultPage(int page) {
			defaultPage = page;
			return this;
		}

		public Configurator onPageChange(OnPageChangeListener listener) {
			onPageChangeListener = listener;
			return this;
		}

		public void load() {
			int count = 0;
			try {
				// ISO-8859-1 keeps every byte, so the PDF's ASCII keywords survive binary streams.
				Matcher matcher = PAGE.matcher(new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1));
				while (matcher.find()) {
					count++;
				}
			} catch (IOException e) {
				count = 0;
			}
			pageCount = count;
			currentPage = count == 0 ? 0 : Math.max(1, Math.min(defaultPage, count));
			invalidate();
			if (onPageChangeListener != null && count > 0) {
				onPageChangeListener.onPageChanged(currentPage, pageCount);
			}
		}
	}
}
