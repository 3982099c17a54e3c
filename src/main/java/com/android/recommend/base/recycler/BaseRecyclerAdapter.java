package com.android.recommend.base.recycler;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for one item layout with optional header views above the data rows. Positions handed to
 * the listeners, addItem and deleteItem are data indices (headers excluded); getViewByPosition takes
 * an adapter position.
 */
public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<BaseRecyclerViewHolder> {

    private static final int TYPE_ITEM = -1;

    protected Context mContext;
    private List<T> data;
    private final int itemLayoutId;
    private final List<View> headerViews = new ArrayList<>();
    private OnItemClickListener onItemClickListener;
    private OnChildViewClickListener onChildViewClickListener;

    public BaseRecyclerAdapter(Context context, List<T> data, int itemLayoutId) {
        this.mContext = context;
        this.data = data == null ? new ArrayList<T>() : data;
        this.itemLayoutId = itemLayoutId;
    }

    protected abstract void onBind(BaseRecyclerViewHolder holder, T item, int position);

    public void addHeaderView(View view) {
        headerViews.add(view);
        notifyDataSetChanged();
    }

    public int getHeaderCount() {
        return headerViews.size();
    }

    public void setData(List<T> data) {
        this.data = data == null ? new ArrayList<T>() : data;
        notifyDataSetChanged();
    }

    public List<T> getData() {
        return data;
    }

    public void addItem(int position, T item) {
        data.add(position, item);
        notifyItemInserted(position + getHeaderCount());
    }

    public void deleteItem(int position) {
        data.remove(position);
        notifyItemRemoved(position + getHeaderCount());
    }

    public View getViewByPosition(RecyclerView recyclerView, int adapterPosition, int viewId) {
        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(adapterPosition);
        if (!(holder instanceof BaseRecyclerViewHolder)) {
            return null;
        }
        return ((BaseRecyclerViewHolder) holder).getView(viewId);
    }

    @Override
    public int getItemViewType(int position) {
        // Each header is its own view type: its index.
        return position < getHeaderCount() ? position : TYPE_ITEM;
    }

    @NonNull
    @Override
    public BaseRecyclerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType != TYPE_ITEM) {
            return new BaseRecyclerViewHolder(headerViews.get(viewType), this);
        }
        View itemView = LayoutInflater.from(mContext).inflate(itemLayoutId, parent, false);
        final BaseRecyclerViewHolder holder = new BaseRecyclerViewHolder(itemView, this);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onRecyclerItemClick(v, holder.getAdapterPosition() - getHeaderCount());
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull BaseRecyclerViewHolder holder, int position) {
        if (position >= getHeaderCount()) {
            int dataPosition = position - getHeaderCount();
            onBind(holder, data.get(dataPosition), dataPosition);
        }
    }

    @Override
    public int getItemCount() {
        return getHeaderCount() + data.size();
    }

    void onChildViewClick(View view, int position) {
        if (onChildViewClickListener != null) {
            onChildViewClickListener.onRecyclerChildItemClick(view, position);
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    public void setOnChildViewClickListener(OnChildViewClickListener listener) {
        this.onChildViewClickListener = listener;
    }

    public interface OnItemClickListener {
        void onRecyclerItemClick(View view, int position);
    }

    public interface OnChildViewClickListener {
        void onRecyclerChildItemClick(View view, int position);
    }
}
