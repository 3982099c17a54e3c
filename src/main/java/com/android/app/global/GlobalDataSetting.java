/*
 * Holds app-wide temporary values on an instance: a clock offset, a login flag and a free
 * key/value store.
 */
package com.android.app.global;

import java.util.HashMap;
import java.util.Map;

/**
 * 主要用于记录应用程序全局临时变量
 *
 */
public class GlobalDataSetting {
    /**
     * 本地时间和服务器时间之差。
     */
    public long CSTimeDiff = 0;
    /**
     * 账号是否登录
     */
    public volatile boolean accountLogin = false;

    /**
     * This HashMap is unsynchronised, unlike the volatile login flag; putData returns the value it
     * replaced, or null.
     */
    private Map<String, Object> mData = new HashMap<String, Object>();

    public Object getData(String key) {
        return mData.get(key);
    }

    public Object putData(String key, Object value) {
        return mData.put(key, value);
    }
}
