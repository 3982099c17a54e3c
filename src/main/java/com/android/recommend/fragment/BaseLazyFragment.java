package com.android.recommend.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;

import com.android.recommend.base.BaseMVPFragment;
import com.android.recommend.base.BasePresenter;

/**
 * Page of a ViewPager that loads its data once, when it is first shown (view created and visible
 * to the user).
 */
public abstract class BaseLazyFragment<P extends BasePresenter> extends BaseMVPFragment<P> {

    private boolean isViewCreated;
    private boolean isDataLoaded;

    protected abstract void loadData();

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        isViewCreated = true;
        lazyLoad();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        lazyLoad();
    }

    @Override
    public void onDestroyView() {
        isViewCreated = false;
        super.onDestroyView();
    }

    private void lazyLoad() {
        if (isViewCreated && getUserVisibleHint() && !isDataLoaded) {
            isDataLoaded = true;
            loadData();
        }
    }
}
