/*
 * Shows messages through a single shared Toast built on the application context. Because the Toast
 * is reused, a new message replaces the text of the visible one instead of queuing another toast.
 */
package com.android.recommend.utils;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.custom.MainApp;

public class ToastUtils {
    private static Context context = MainApp.getContext();
    private static Toast toast;

    public static void show(int resId) {
        show(context.getResources().getText(resId), Toast.LENGTH_SHORT);
    }

    public static void show(int resId, int duration) {
        show(context.getResources().getText(resId), duration);
    }

    public static void show(CharSequence text) {
        show(text, Toast.LENGTH_SHORT);
    }

    /**
     * Null or empty text is ignored. The duration only takes effect when the toast is first
     * created, since later calls change only its text.
     */
    public static void show(CharSequence text, int duration) {
        if (!TextUtils.isEmpty(text)) {
            if (toast == null) {
                toast = Toast.makeText(context, text, duration);
            } else {
                toast.setText(text);
            }
            toast.show();
        }
    }
}
