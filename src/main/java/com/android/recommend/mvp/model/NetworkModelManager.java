/*
 * Holds one lazily created shared instance. The Context from the first getInstance call is kept,
 * and later calls return that same instance while ignoring their own context argument.
 */
package com.android.recommend.mvp.model;

import android.content.Context;

public class NetworkModelManager {

    private Context mContext;
    private static NetworkModelManager instance;

    private NetworkModelManager(Context context) {
        this.mContext = context;
    }

    public static NetworkModelManager getInstance(Context context) {
        if (instance == null) {
            synchronized (NetworkModelManager.class) {
                if (instance == null) {
                    instance = new NetworkModelManager(context);
                }
            }
        }
        return instance;
    }

    public void addNote(){

    }

    public void getArticle() {

    }
}
