package com.android.recommend.base;

import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Activity base of the MVP screens: sets the layout, creates the presenter and attaches this
 * activity (which implements the presenter's view) before initView and initData run.
 */
public abstract class BaseMVPActivity<P extends BasePresenter> extends AppCompatActivity {

    protected Context mContext;
    protected P presenter;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(getLayoutResId());
        presenter = createPresenter();
        presenter.attachView((IView) this);
        initView();
        initData();
    }

    protected abstract int getLayoutResId();

    protected abstract P createPresenter();

    protected abstract void initView();

    protected void initData() {
    }

    @Override
    protected void onDestroy() {
        if (presenter != null) {
            presenter.detachView();
        }
        super.onDestroy();
    }
}
