/*
 * Describes one page of a pager by its root view, and builds that page's view either itself or
 * through a pluggable instantiate listener.
 */
package com.android.jmessage.utils.keyboard.data;

import android.view.View;
import android.view.ViewGroup;

import com.android.jmessage.utils.keyboard.interfaces.PageViewInstantiateListener;

public class PageEntity<T extends PageEntity> implements PageViewInstantiateListener<T> {

    protected View mRootView;//root layout
    protected PageViewInstantiateListener mPageViewInstantiateListener;

    public void setIPageViewInstantiateItem(PageViewInstantiateListener pageViewInstantiateListener) {
        this.mPageViewInstantiateListener = pageViewInstantiateListener;
    }

    public View getRootView() {
        return mRootView;
    }

    public void setRootView(View rootView) {
        this.mRootView = rootView;
    }

    public PageEntity() { }

    public PageEntity(View rootView) {
        mRootView = rootView;
    }

    /**
     * With a listener set, view creation is delegated and this entity is passed as the page,
     * ignoring the pageEntity argument; with none, the stored root view, possibly null, is
     * returned.
     */
    @Override
    public View instantiateItem(ViewGroup container, int positon, T pageEntity) {
        return mPageViewInstantiateListener != null ? mPageViewInstantiateListener.instantiateItem(container, positon, this) : getRootView();
    }
}
