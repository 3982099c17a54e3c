package com.android.recommend.base;

/**
 * The view side of a presenter: BaseObserver shows and hides its loading state around each request.
 */
public interface IView {

    void showLoading();

    void hideLoading();
}
