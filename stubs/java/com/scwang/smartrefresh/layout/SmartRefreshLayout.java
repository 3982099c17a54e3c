/* Stand-in for SmartRefreshLayout 1.1's SmartRefreshLayout: a vertical container of one content
 * view (a list) with a header row above and a footer row below. Dragging down while the content is
 * at its top starts a refresh; dragging up or scrolling a RecyclerView to its end starts a load
 * more (not while the content fits the screen unless setEnableLoadMoreWhenContentNotFull(true)).
 * Each start shows the header/footer and calls the listener; finishRefresh/finishLoadMore end it. */
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public class SmartRefreshLayout extends LinearLayout implements RefreshLayout {
	private View header;
	private View footer;
	private View content;
	private OnRefreshListener refreshListener;
	private OnLoadMoreListener loadMoreListener;
	private boolean enableRefresh = true;
	private boolean enableLoadMoreWhenContentNotFull = true;
	private boolean refreshing;
	private boolean loading;
	private float downY;
	private final int touchSlop;

	public SmartRefreshLayout(Context context) {
		this(context, null);
	}

	public SmartRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		header = new ClassicsHeader(context);
		footer = new ClassicsFooter(context);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		addBar(header, 0);
		addBar(footer, -1);
	}

	@Override
	public void onViewAdded(View child) {
		super.onViewAdded(child);
		if (content == null && child != header && child != footer) {
			setContent(child);
		}
	}

	private void setContent(View view) {
		content = view;
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f);
		view.setLayoutParams(lp);
		if (view instanceof RecyclerView) {
			((RecyclerView) view).addOnScrollListener(new RecyclerView.OnScrollListener() {
				@Override
				public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
					if (dy > 0 && !recyclerView.canScrollVertically(1)) {
						startLoadMore();
					}
				}
			});
		}
	}

	private void addBar(View bar, int index) {
		bar.setVisibility(GONE);
		if (bar.getParent() == null) {
			addView(bar, index, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				downY = ev.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				float dy = ev.getY() - downY;
				if (content != null && dy > touchSlop && !content.canScrollVertically(-1)) {
					startRefresh();
				} else if (content != null && dy < -touchSlop && !content.canScrollVertically(1)) {
					startLoadMore();
				}
				break;
			default:
				break;
		}
		return super.dispatchTouchEvent(ev);
	}

	private void startRefresh() {
		if (!enableRefresh || refreshing || loading || refreshListener == null) {
			return;
		}
		refreshing = true;
		header.setVisibility(VISIBLE);
		refreshListener.onRefresh(this);
	}

	private void startLoadMore() {
		if (refreshing || loading || loadMoreListener == null) {
			return;
		}
		boolean full = content != null && (content.canScrollVertically(-1) || content.canScrollVertically(1));
		if (!full && !enableLoadMoreWhenContentNotFull) {
			return;
		}
		loading = true;
		footer.setVisibility(VISIBLE);
		loadMoreListener.onLoadMore(this);
	}

	@Override
	public RefreshLayout setEnableRefresh(boolean enabled) {
		enableRefresh = enabled;
		return this;
	}

	@Override
	public RefreshLayout setEnableLoadMoreWhenContentNotFull(boolean enabled) {
		enableLoadMoreWhenContentNotFull = enabled;
		return this;
	}

	@Override
	public RefreshLayout setRefreshHeader(ClassicsHeader newHeader) {
		removeView(header);
		header = newHeader;
		addBar(header, 0);
		return this;
	}

	@Override
	public RefreshLayout setRefreshFooter(ClassicsFooter newFooter) {
		removeView(footer);
		footer = newFooter;
		addBar(footer, -1);
		return this;
	}

	@Override
	public RefreshLayout setOnRefreshListener(OnRefreshListener listener) {
		refreshListener = listener;
		return this;
	}

	@Override
	public RefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener) {
		loadMoreListener = listener;
		return this;
	}

	@Override
	public RefreshLayout finishRefresh() {
		refreshing = false;
		header.setVisibility(GONE);
		return this;
	}

	@Override
	public RefreshLayout finishLoadMore() {
		return finishLoadMore(true);
	}

	@Override
	public RefreshLayout finishLoadMore(boolean success) {
		loading = false;
		footer.setVisibility(GONE);
		return this;
	}
}
