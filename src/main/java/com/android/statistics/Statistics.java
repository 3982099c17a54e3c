/*
 * Posts an activity report to the URL stored under the active-collect key, but only when an access
 * token is saved. The report has no body content, and the reply goes to a handler that does
 * nothing with it.
 */
package com.android.statistics;

import android.content.Context;
import android.os.Message;
import android.text.TextUtils;

import com.android.app.global.UrlData;
import com.android.common.http.okhttp.OkHttpAnsy;
import com.android.custom.MyManager;
import com.android.custom.http.BaseHttpHandler;
import com.android.util.MapUtil;

public class Statistics {
    private static BaseHttpHandler upStatisticsInfoHandler = new BaseHttpHandler() {

        @Override
        protected void onMessageHandle(Message msg) {
        }
    };

    public static void upStatisticsInfo(Context context) {
        String accessToken = MyManager.getMyPreference().read("Access-Token", "");

        if (TextUtils.isEmpty(accessToken)) {
            return;
        }

        String url = MapUtil.getString(UrlData.getUrlData(), "active-collect");
        // The request carries no payload, only the empty string as its body.
        OkHttpAnsy.getInstance(context).doPostJson(url, "", upStatisticsInfoHandler);
    }
}
