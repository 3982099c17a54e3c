package com.android.recommend.utils;

/**
 * Reads query parameters out of a URL string.
 */
public class DisposeUrl {

    private DisposeUrl() {
    }

    /**
     * The value of the first query parameter named paramName (text up to the next '&', not
     * decoded), or null when the URL has no such parameter.
     */
    public static String readValueFromUrlStrByParamName(String url, String paramName) {
        if (url == null || paramName == null) {
            return null;
        }
        int start = url.indexOf('?');
        if (start < 0) {
            return null;
        }
        for (String pair : url.substring(start + 1).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && pair.substring(0, eq).equals(paramName)) {
                return pair.substring(eq + 1);
            }
        }
        return null;
    }
}
