package com.android.recommend.base;

import com.android.recommend.http.ApiService;
import com.android.recommend.http.RetrofitManager;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

/**
 * Presenter base: holds the attached view and the news API; every request runs on the io scheduler,
 * its result comes back on the main thread, and all requests still running are disposed when the
 * view detaches.
 */
public abstract class BasePresenter<V extends IView> {

    protected ApiService apiService;
    private V view;
    private final CompositeDisposable compositeDisposable = new CompositeDisposable();

    public BasePresenter() {
        apiService = RetrofitManager.getApiService();
    }

    public void attachView(V view) {
        this.view = view;
    }

    public void detachView() {
        view = null;
        compositeDisposable.clear();
    }

    public V getView() {
        return view;
    }

    public boolean isViewAttached() {
        return view != null;
    }

    @SuppressWarnings("unchecked")
    public void addSubscribe(Observable observable, DisposableObserver observer) {
        compositeDisposable.add(observer);
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(observer);
    }
}
