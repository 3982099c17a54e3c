package com.android.app.ui.view;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;

/**
 * Letter index bar along the right edge of a list whose adapter is a SectionIndexer: it draws the
 * sections top to bottom, and a touch on it scrolls the list to the touched section, showing the
 * letter large in the middle while the finger is down.
 */
public class IndexScroller {

	private final ListView mListView;
	private final float mDensity;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private boolean mIndexing;
	private int mCurrentSection = -1;

	public IndexScroller(ListView listView) {
		mListView = listView;
		mDensity = listView.getResources().getDisplayMetrics().density;
		mPaint.setTextAlign(Paint.Align.CENTER);
	}

	private SectionIndexer getIndexer() {
		Adapter adapter = mListView.getAdapter();
		if (adapter instanceof HeaderViewListAdapter) {
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		}
		return adapter instanceof SectionIndexer ? (SectionIndexer) adapter : null;
	}

	private Object[] getSections() {
		SectionIndexer indexer = getIndexer();
		Object[] sections = indexer == null ? null : indexer.getSections();
		return sections == null ? new Object[0] : sections;
	}

	private float barLeft() {
		return mListView.getWidth() - 24 * mDensity;
	}

	public void draw(Canvas canvas) {
		Object[] sections = getSections();
		if (sections.length == 0) {
			return;
		}
		float sectionHeight = (float) mListView.getHeight() / sections.length;
		float centerX = (barLeft() + mListView.getWidth()) / 2f;
		mPaint.setTextSize(Math.min(sectionHeight * 0.8f, 12 * mDensity));
		for (int i = 0; i < sections.length; i++) {
			mPaint.setColor(i == mCurrentSection && mIndexing ? Color.parseColor("#3E8EF7") : Color.GRAY);
			canvas.drawText(String.valueOf(sections[i]), centerX, sectionHeight * (i + 0.5f) - (mPaint.ascent() + mPaint.descent()) / 2, mPaint);
		}
		if (mIndexing && mCurrentSection >= 0 && mCurrentSection < sections.length) {
			float size = 64 * mDensity;
			float cx = mListView.getWidth() / 2f;
			float cy = mListView.getHeight() / 2f;
			mPaint.setColor(Color.parseColor("#99000000"));
			canvas.drawRoundRect(cx - size / 2, cy - size / 2, cx + size / 2, cy + size / 2, size / 8, size / 8, mPaint);
			mPaint.setColor(Color.WHITE);
			mPaint.setTextSize(size / 2);
			canvas.drawText(String.valueOf(sections[mCurrentSection]), cx, cy - (mPaint.ascent() + mPaint.descent()) / 2, mPaint);
		}
	}

	/** True when the touch lands on (or started on) the bar; the list then must not handle it. */
	public boolean contains(float x) {
		return getSections().length > 0 && x >= barLeft();
	}

	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (!contains(event.getX())) {
				return false;
			}
			mIndexing = true;
			scrollToSection(event.getY());
			return true;
		case MotionEvent.ACTION_MOVE:
			if (mIndexing) {
				scrollToSection(event.getY());
				return true;
			}
			return false;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mIndexing) {
				mIndexing = false;
				mCurrentSection = -1;
				mListView.invalidate();
				return true;
			}
			return false;
		default:
			return mIndexing;
		}
	}

	private void scrollToSection(float y) {
		Object[] sections = getSections();
		int section = (int) (y * sections.length / Math.max(1, mListView.getHeight()));
		section = Math.max(0, Math.min(sections.length - 1, section));
		if (section != mCurrentSection) {
			mCurrentSection = section;
			mListView.setSelection(getIndexer().getPositionForSection(section) + mListView.getHeaderViewsCount());
		}
		mListView.invalidate();
	}
}
