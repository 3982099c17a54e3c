/*
 * Builds OkHttp interceptors for the SDK's client. One stamps every outgoing request with device,
 * app and SDK identity headers read from RecommendSDK and the device utilities, and adds token
 * headers when a token exists. The other logs full request and response bodies. Header values are
 * read again on each request, so a token set later is picked up by the next call.
 */
package com.android.recommend.http;

import android.text.TextUtils;

import com.android.recommend.RecommendSDK;
import com.android.custom.util.DeviceUtil;
import com.android.custom.util.PackageUtils;
import com.android.util.Utils;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

public class InterceptorUtils {

    public static Interceptor headerInterceptor() {
        return new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request originalRequest = chain.request();

                Request.Builder requestBuilder = originalRequest.newBuilder();
                // Headers are added rather than set, so a header of the same name already on the
                // request is kept alongside these. The app id is sent under two header names.
                requestBuilder.addHeader("X-OS-VERSION", DeviceUtil.getOSVersion())
                        .addHeader("X-DEVICE-ID", DeviceUtil.getDeviceId())
                        .addHeader("X-APP-VERSION", Utils.getVersionName(RecommendSDK.getContext()))
                        .addHeader("X-DEVICE-NAME", DeviceUtil.getBrand() + DeviceUtil.getModel())
                        .addHeader("X-APP-Agent", "corp_zx_app")
                        .addHeader("X-OS", "Android")
                        .addHeader("X-APP-ID", RecommendSDK.getAppId())
                        .addHeader("X-DEVICE-TYPE", "PHONE")
                        .addHeader("appId", RecommendSDK.getAppId());
                String token = RecommendSDK.getToken();
                // Both token headers carry the same value. With a null or empty token, neither
                // header is added.
                if (!TextUtils.isEmpty(token)) {
                    requestBuilder.addHeader("Access-Token", token);
                    requestBuilder.addHeader("token", token);
                }
                Request request = requestBuilder.build();
                return chain.proceed(request);
            }
        };
    }

    public static Interceptor logInterceptor() {
        HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor();

        // BODY level logs the headers and full bodies of both requests and responses.
        httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        return httpLoggingInterceptor;
    }

    private static String getAppIdValue() {
        String s = PackageUtils.getApplicationStringMetadata(RecommendSDK.getContext(), "flag-appId");
        if (s != null && s.length() > 5) {
            return s.substring(5);
        } else {
            return s;
        }
    }
}
