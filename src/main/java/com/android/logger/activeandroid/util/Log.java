package com.android.logger.activeandroid.util;

/**
 * 带标签的调试日志
 */
public final class Log {
    private Log() {
    }

    public static int d(String tag, String msg) {
        return android.util.Log.d(tag, msg);
    }
}
