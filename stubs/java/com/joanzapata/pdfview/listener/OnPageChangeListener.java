/* Stand-in for android-pdfview's OnPageChangeListener: page (1-based) and page count. */
package com.joanzapata.pdfview.listener;

public interface OnPageChangeListener {
	void onPageChanged(int page, int pageCount);
}
