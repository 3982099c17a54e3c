/*
 * Adapts RxJava subscriptions to the server's BaseResponse envelope. On subscribe it shows the
 * view's loading indicator. In onNext it checks the response codes and unwraps the data for the
 * subclass's onSuccess. Failure codes and stream errors both go to ExceptionHandler. Loading is
 * hidden on success, error or completion, and only when a view was passed in.
 */
package com.android.recommend.http;

import android.content.Context;

import com.android.recommend.base.IView;

import io.reactivex.observers.DisposableObserver;

public abstract class BaseObserver<T> extends DisposableObserver<BaseResponse<T>> {
    private Context mContext;
    private IView baseView;

    /**
     * Without a view, no loading indicator is ever shown or hidden for this subscription.
     */
    public BaseObserver(Context context) {
        this.mContext = context;
    }

    public BaseObserver(Context context, IView baseView) {
        this.mContext = context;
        this.baseView = baseView;
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (baseView != null) {
            baseView.showLoading();
        }
    }

    @Override
    public void onNext(BaseResponse<T> tBaseResponse) {
        int errcode = tBaseResponse.getErrcode();
        int code = tBaseResponse.getCode();
        String errmsg = tBaseResponse.getErrmsg();
        // Any of errcode 0, errcode 200 or code 200 counts as success. For example, errcode 500
        // with code 0 fails all three tests and goes to onError.
        if (errcode == 0 || errcode == 200 || code == 200) {
            if (baseView != null) {
                baseView.hideLoading();
            }

            T data = tBaseResponse.getData();
            onSuccess(data);
        } else {
            // Failure codes travel the same path as stream errors, so ExceptionHandler sees the
            // server's errcode and errmsg inside an ApiException.
            Throwable throwable = new ApiException(errcode, errmsg);
            onError(throwable);
        }
    }

    @Override
    public void onError(Throwable e) {
        if (baseView != null) {
            baseView.hideLoading();
        }
        ExceptionHandler.handleException(mContext, e);
    }

    @Override
    public void onComplete() {
        if (baseView != null) {
            baseView.hideLoading();
        }
    }

    /**
     * 成功后的回调方法
     */
    protected abstract void onSuccess(T data);

}
