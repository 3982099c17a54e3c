/*
 * Holds the recommendation module's global settings in static fields. init must run first: it
 * stores the context and app id, picks the image loader strategy, falling back to the Glide-based
 * one when none is given, and sets the flag that setUserInfo, getAppId, setToken and getToken
 * check before doing anything. The token is kept both in memory and in a private SharedPreferences
 * file, so getToken can restore it in a later process. getBaseUrl reads the news search address
 * from UrlData and does not check the init flag.
 */
package com.android.recommend;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.app.global.UrlData;
import com.android.recommend.imageloader.GlideLoaderStrategy;
import com.android.recommend.imageloader.ImageLoader;
import com.android.recommend.imageloader.ImageLoaderStrategy;
import com.android.recommend.manager.UserInfoManager;
import com.android.util.MapUtil;

/**
 * Recommend SDK
 */
public class RecommendSDK {
    /**
     * File name and key under which setToken saves the token and getToken reads it back.
     */
    private static final String SP_RECOMMEND = "sp_recommend";
    private static final String SP_RECOMMEND_KEY = "sp_recommend_key";

    public static Context mContext;
    /**
     * 应用id
     */
    private static String appId;


    private static String mToken;

    /**
     * Set only at the end of init; every method that checks it throws
     * UnsupportedOperationException until then.
     */
    private static boolean isInited = false;

    public static void init(Context context, String appId,
                            ImageLoaderStrategy imageLoaderStrategy) {
        if (context == null) {
            throw new IllegalArgumentException("the context can't be null");
        }
        mContext = context;
        RecommendSDK.appId = appId;
        // A null strategy selects the default Glide-based loader.
        if (imageLoaderStrategy == null) {
            ImageLoader.getInstance().setImageLoaderStrategy(new GlideLoaderStrategy());
        } else {
            ImageLoader.getInstance().setImageLoaderStrategy(imageLoaderStrategy);
        }
        isInited = true;
    }

    public static void setUserInfo(String phone, String userId) {
        if (!isInited) {
            throw new UnsupportedOperationException("the sdk should be init at first");
        }
        UserInfoManager.getInstance(mContext).setUserInfo(phone, userId);
    }

    public static String getAppId() {
        if (!isInited) {
            throw new UnsupportedOperationException("the sdk should be init at first");
        }

        return appId;
    }


    public static void setToken(String token) {
        if (!isInited) {
            throw new UnsupportedOperationException("the sdk should be init at first");
        }
        mToken = token;
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(SP_RECOMMEND,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(SP_RECOMMEND_KEY, token);
        // commit writes synchronously, so the token is already stored when setToken returns.
        editor.commit();
    }

    public static String getToken() {
        if (!isInited) {
            throw new UnsupportedOperationException("the sdk should be init at first");
        }
        // The in-memory copy wins; the preferences file is read only when no token is held yet,
        // and its result, null if nothing was ever saved, is cached.
        if (mToken != null) {
            return mToken;
        }
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(SP_RECOMMEND,
                Context.MODE_PRIVATE);
        mToken = sharedPreferences.getString(SP_RECOMMEND_KEY, null);
        return mToken;
    }

    /**
     * Not guarded by the init flag, so it returns null before init.
     */
    public static Context getContext() {
        return mContext;
    }

    /**
     * Base URL of the news API: the folder of the news search endpoint (api NEWS_SEARCH) in the
     * config document fetched from the app's config server, so the module follows that setting.
     */
    public static String getBaseUrl() {
        String searchUrl = MapUtil.getString(UrlData.getUrlData(), "NEWS_SEARCH");
        // Keeps everything up to and including the last slash, e.g. a/b/search gives a/b/; a value
        // with no slash gives an empty string because lastIndexOf returns -1.
        return searchUrl.substring(0, searchUrl.lastIndexOf('/') + 1);
    }

}
