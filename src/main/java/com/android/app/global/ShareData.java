/*
 * Holds a static map that is filled once when the class loads, before any static method runs;
 * getWeChatAppId returns an empty string.
 */
package com.android.app.global;

import java.util.HashMap;
import java.util.Map;

public class ShareData {
    private static Map<String, Object> shareMap;

    public static String getWeChatAppId() {
        if (shareMap != null && shareMap.size() > 0) {
        }
        return "";
    }

    static {
        shareMap = new HashMap<>();
        shareMap.put("com.jalravel.umsapp.aphone.appid111", "YOUR_WECHAT_APP_ID");
    }
}
