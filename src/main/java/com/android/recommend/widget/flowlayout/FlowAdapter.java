/*
 * Base adapter that holds a list of items and has subclasses build one child view per position;
 * getCount treats a null list as empty.
 */
package com.android.recommend.widget.flowlayout;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class FlowAdapter<T> {
    private List<T> dataList;

    public FlowAdapter(List<T> dataList) {
        this.dataList = dataList;
    }

    public FlowAdapter(T[] data) {
        // Copies the array into a growable list, so later changes don't write through to the
        // caller's array.
        this.dataList = new ArrayList<>(Arrays.asList(data));
    }

    public abstract View getView(int position, ViewGroup parent);

    public int getCount() {
        return dataList == null ? 0 : dataList.size();
    }
}
