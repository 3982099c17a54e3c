/* Stand-in for BaseRecyclerViewAdapterHelper 2.x BaseViewHolder: caches child views by id, chains
 * setText/setGone, and routes clicks on the ids given to addOnClickListener/setNestView to the
 * adapter's OnItemChildClickListener with the row's position. */
package com.chad.library.adapter.base;

import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public class BaseViewHolder extends RecyclerView.ViewHolder {
	private final SparseArray<View> views = new SparseArray<>();
	BaseQuickAdapter adapter;

	public BaseViewHolder(View view) {
		super(view);
	}

	@SuppressWarnings("unchecked")
	public <T extends View> T getView(int viewId) {
		View view = views.get(viewId);
		if (view == null) {
			view = itemView.findViewById(viewId);
			views.put(viewId, view);
		}
		return (T) view;
	}

	public BaseViewHolder setText(int viewId, CharSequence value) {
		TextView view = getView(viewId);
		view.setText(value);
		return this;
	}

	/** visible: true shows the view, false hides it (GONE). */
	public BaseViewHolder setGone(int viewId, boolean visible) {
		getView(viewId).setVisibility(visible ? View.VISIBLE : View.GONE);
		return this;
	}

	public BaseViewHolder addOnClickListener(int... viewIds) {
		for (int id : viewIds) {
			View view = getView(id);
			if (view == null) {
				continue;
			}
			view.setClickable(true);
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int position = getLayoutPosition() - (adapter == null ? 0 : adapter.getHeaderLayoutCount());
					if (adapter != null && adapter.getOnItemChildClickListener() != null && position != RecyclerView.NO_POSITION) {
						adapter.getOnItemChildClickListener().onItemChildClick(adapter, v, position);
					}
				}
			});
		}
		return this;
	}

	/** Child views that take their own clicks inside the row; reported like addOnClickListener. */
	public BaseViewHolder setNestView(int... viewIds) {
		return addOnClickListener(viewIds);
	}
}
