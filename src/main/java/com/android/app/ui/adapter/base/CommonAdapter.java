package com.android.app.ui.adapter.base;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 通用适配器：每一行用构造时给定的布局，由子类在 convert 中填充
 */
public abstract class CommonAdapter<T> extends BaseAdapter {

	protected Context mContext;

	protected List<T> mDataList;

	protected int mLayoutId;

	public CommonAdapter(Context context, List<T> dataList, int layoutId) {
		this.mContext = context;
		this.mDataList = dataList;
		this.mLayoutId = layoutId;
	}

	/**
	 * 替换数据并刷新列表
	 */
	public void setDataList(List<T> dataList) {
		this.mDataList = dataList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mDataList == null ? 0 : mDataList.size();
	}

	@Override
	public T getItem(int position) {
		return mDataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = ViewHolder.get(mContext, convertView, parent, mLayoutId);
		convert(position, holder, getItem(position));
		return holder.getConvertView();
	}

	public abstract void convert(int position, ViewHolder holder, T item);
}
