package com.android.recommend.base;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

/**
 * Fragment base of the MVP pages: the context is set on attach, so createPresenter can use it; the
 * presenter is created once and detached when the fragment is destroyed.
 */
public abstract class BaseMVPFragment<P extends BasePresenter> extends Fragment {

    protected Context mContext;
    protected P presenter;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    @SuppressWarnings("unchecked")
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(getLayoutResId(), container, false);
        if (presenter == null) {
            presenter = createPresenter();
            presenter.attachView((IView) this);
        }
        initView(rootView);
        initData();
        return rootView;
    }

    protected abstract P createPresenter();

    protected abstract int getLayoutResId();

    protected abstract void initView(View rootView);

    protected abstract void initData();

    @Override
    public void onDestroy() {
        if (presenter != null) {
            presenter.detachView();
        }
        super.onDestroy();
    }
}
