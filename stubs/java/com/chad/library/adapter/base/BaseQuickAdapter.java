/* Stand-in for BaseRecyclerViewAdapterHelper 2.x BaseQuickAdapter: a RecyclerView adapter over a
 * list that inflates the item layout, hands each row to convert(), reports item and child clicks,
 * shows an empty view while the list is empty, and asks for the next page (load more) when its
 * footer row is bound; header views stand in one row above the items. Listener parameters are raw types on purpose (Kotlin overrides use
 * several generic forms). */
package com.chad.library.adapter.base;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseQuickAdapter<T, K extends BaseViewHolder> extends RecyclerView.Adapter<K> {
	static final int EMPTY_VIEW = 0x10000555;
	static final int LOADING_VIEW = 0x10000222;
	static final int HEADER_VIEW = 0x10000111;

	protected Context mContext;
	protected int mLayoutResId;
	protected List<T> mData;

	private OnItemClickListener mOnItemClickListener;
	private OnItemChildClickListener mOnItemChildClickListener;
	private RequestLoadMoreListener mRequestLoadMoreListener;
	private RecyclerView mRecyclerView;
	private View mEmptyView;
	private android.widget.LinearLayout mHeaderLayout;
	private boolean mLoadMoreEnable;
	private boolean mLoading;
	private boolean mLoadFailed;
	private boolean mLoadEnd;
	private boolean mLoadEndGone;

	public BaseQuickAdapter(int layoutResId, List<T> data) {
		mLayoutResId = layoutResId;
		mData = data == null ? new ArrayList<T>() : data;
	}

	public BaseQuickAdapter(int layoutResId) {
		this(layoutResId, null);
	}

	public BaseQuickAdapter(List<T> data) {
		this(0, data);
	}

	protected abstract void convert(K helper, T item);

	public List<T> getData() {
		return mData;
	}

	public T getItem(int position) {
		return position >= 0 && position < mData.size() ? mData.get(position) : null;
	}

	/** Index of the item in the data list, -1 if it is not there. */
	public int getParentPosition(T item) {
		return mData.indexOf(item);
	}

	public void setNewData(List<T> data) {
		mData = data == null ? new ArrayList<T>() : data;
		mLoading = false;
		mLoadFailed = false;
		mLoadEnd = false;
		notifyDataSetChanged();
	}

	public void setEmptyView(View emptyView) {
		mEmptyView = emptyView;
		notifyDataSetChanged();
	}

	public void addHeaderView(View header) {
		if (mHeaderLayout == null) {
			mHeaderLayout = new android.widget.LinearLayout(header.getContext());
			mHeaderLayout.setOrientation(android.widget.LinearLayout.VERTICAL);
			mHeaderLayout.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		mHeaderLayout.addView(header);
		notifyDataSetChanged();
	}

	public int getHeaderLayoutCount() {
		return mHeaderLayout == null || mHeaderLayout.getChildCount() == 0 ? 0 : 1;
	}

	public void bindToRecyclerView(RecyclerView recyclerView) {
		mRecyclerView = recyclerView;
		if (recyclerView.getAdapter() != this) {
			recyclerView.setAdapter(this);
		}
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		mOnItemClickListener = listener;
	}

	public OnItemClickListener getOnItemClickListener() {
		return mOnItemClickListener;
	}

	public void setOnItemChildClickListener(OnItemChildClickListener listener) {
		mOnItemChildClickListener = listener;
	}

	public OnItemChildClickListener getOnItemChildClickListener() {
		return mOnItemChildClickListener;
	}

	public void setOnLoadMoreListener(RequestLoadMoreListener listener, RecyclerView recyclerView) {
		mRequestLoadMoreListener = listener;
		mRecyclerView = recyclerView;
		mLoadMoreEnable = true;
	}

	public void setEnableLoadMore(boolean enable) {
		mLoadMoreEnable = enable;
		mLoading = false;
		mLoadFailed = false;
		mLoadEnd = false;
		notifyDataSetChanged();
	}

	/** No more pages; gone hides the footer instead of showing "no more". */
	public void loadMoreEnd(boolean gone) {
		mLoading = false;
		mLoadEnd = true;
		mLoadEndGone = gone;
		notifyDataSetChanged();
	}

	public void loadMoreComplete() {
		mLoading = false;
		notifyDataSetChanged();
	}

	/** The page failed; the footer offers a retry on tap. */
	public void loadMoreFail() {
		mLoading = false;
		mLoadFailed = true;
		notifyDataSetChanged();
	}

	private boolean isEmptyShown() {
		return mEmptyView != null && mData.isEmpty();
	}

	private int getLoadMoreViewCount() {
		if (mRequestLoadMoreListener == null || !mLoadMoreEnable || mData.isEmpty() || (mLoadEnd && mLoadEndGone)) {
			return 0;
		}
		return 1;
	}

	@Override
	public int getItemCount() {
		return getHeaderLayoutCount() + (isEmptyShown() ? 1 : mData.size() + getLoadMoreViewCount());
	}

	@Override
	public int getItemViewType(int position) {
		if (position < getHeaderLayoutCount()) {
			return HEADER_VIEW;
		}
		position -= getHeaderLayoutCount();
		if (isEmptyShown()) {
			return EMPTY_VIEW;
		}
		return position < mData.size() ? getDefItemViewType(position) : LOADING_VIEW;
	}

	protected int getDefItemViewType(int position) {
		return 0;
	}

	protected int getLayoutId(int viewType) {
		return mLayoutResId;
	}

	@SuppressWarnings("unchecked")
	@Override
	public K onCreateViewHolder(ViewGroup parent, int viewType) {
		mContext = parent.getContext();
		if (viewType == HEADER_VIEW) {
			if (mHeaderLayout.getParent() instanceof ViewGroup) {
				((ViewGroup) mHeaderLayout.getParent()).removeView(mHeaderLayout);
			}
			return (K) new BaseViewHolder(mHeaderLayout);
		}
		if (viewType == EMPTY_VIEW) {
			FrameLayout box = new FrameLayout(mContext);
			box.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			if (mEmptyView.getParent() instanceof ViewGroup) {
				((ViewGroup) mEmptyView.getParent()).removeView(mEmptyView);
			}
			box.addView(mEmptyView);
			return (K) new BaseViewHolder(box);
		}
		if (viewType == LOADING_VIEW) {
			TextView footer = new TextView(mContext);
			footer.setGravity(Gravity.CENTER);
			int padding = (int) (12 * mContext.getResources().getDisplayMetrics().density);
			footer.setPadding(padding, padding, padding, padding);
			footer.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			footer.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mLoadFailed) {
						mLoadFailed = false;
						notifyDataSetChanged();
					}
				}
			});
			return (K) new BaseViewHolder(footer);
		}
		View view = LayoutInflater.from(mContext).inflate(getLayoutId(viewType), parent, false);
		final K holder = (K) new BaseViewHolder(view);
		holder.adapter = this;
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int position = holder.getLayoutPosition() - getHeaderLayoutCount();
				if (mOnItemClickListener != null && position != RecyclerView.NO_POSITION) {
					mOnItemClickListener.onItemClick(BaseQuickAdapter.this, v, position);
				}
			}
		});
		return holder;
	}

	@Override
	public void onBindViewHolder(K holder, int position) {
		switch (holder.getItemViewType()) {
			case EMPTY_VIEW:
			case HEADER_VIEW:
				break;
			case LOADING_VIEW:
				bindLoadMore((TextView) holder.itemView);
				break;
			default:
				holder.adapter = this;
				convert(holder, getItem(position - getHeaderLayoutCount()));
		}
	}

	private void bindLoadMore(TextView footer) {
		if (mLoadEnd) {
			footer.setText("没有更多数据了");
		} else if (mLoadFailed) {
			footer.setText("加载失败，点击重试");
		} else {
			footer.setText("正在加载...");
			if (!mLoading) {
				mLoading = true;
				// Asked after this layout pass: the listener usually changes the data.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						if (mRequestLoadMoreListener != null) {
							mRequestLoadMoreListener.onLoadMoreRequested();
						}
					}
				});
			}
		}
	}

	public interface OnItemClickListener {
		void onItemClick(BaseQuickAdapter adapter, View view, int position);
	}

	public interface OnItemChildClickListener {
		void onItemChildClick(BaseQuickAdapter adapter, View view, int position);
	}

	public interface RequestLoadMoreListener {
		void onLoadMoreRequested();
	}
}
