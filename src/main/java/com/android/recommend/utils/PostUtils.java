/*
 * Serializes a parameter map to JSON with Gson and wraps it as an OkHttp request body with a UTF-8
 * JSON media type.
 */
package com.android.recommend.utils;

import com.google.gson.Gson;

import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class PostUtils {
    private PostUtils() {
        throw new RuntimeException("can't be instance");
    }

    public static RequestBody toRequestBody(Map<String, Object> params) {
        // A null or empty map yields no body at all, so callers must handle a null return.
        if (params == null || params.size() == 0) {
            return null;
        }
        String json = new Gson().toJson(params);
        RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=utf-8"), json);
        return body;
    }
}
