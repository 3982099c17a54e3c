package com.android.recommend.http;

import android.content.Context;
import android.text.TextUtils;

import com.android.recommend.utils.ToastUtils;
import com.android.util.MyLog;
import com.jalravel.umsapp.aphone.appid213.R;

import java.io.IOException;

/**
 * Tells the user why a request failed: the server's errmsg, or a network or reply error.
 */
public class ExceptionHandler {

    private ExceptionHandler() {
    }

    public static void handleException(Context context, Throwable e) {
        MyLog.e(e);
        if (e instanceof ApiException && !TextUtils.isEmpty(e.getMessage())) {
            ToastUtils.show(e.getMessage());
        } else if (e instanceof IOException) {
            ToastUtils.show(context.getString(R.string.http_exception));
        } else {
            ToastUtils.show(context.getString(R.string.api_error));
        }
    }
}
