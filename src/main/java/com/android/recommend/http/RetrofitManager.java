package com.android.recommend.http;

import com.android.recommend.RecommendSDK;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the news API over OkHttp with the module's header and log interceptors; built again when
 * the base URL has changed (another config server).
 */
public class RetrofitManager {

    private static ApiService apiService;
    private static String apiBaseUrl;

    private RetrofitManager() {
    }

    public static synchronized ApiService getApiService() {
        String baseUrl = RecommendSDK.getBaseUrl();
        if (apiService == null || !baseUrl.equals(apiBaseUrl)) {
            OkHttpClient client = new OkHttpClient.Builder()
                    .addInterceptor(InterceptorUtils.headerInterceptor())
                    .addInterceptor(InterceptorUtils.logInterceptor())
                    .build();
            apiService = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build()
                    .create(ApiService.class);
            apiBaseUrl = baseUrl;
        }
        return apiService;
    }
}
