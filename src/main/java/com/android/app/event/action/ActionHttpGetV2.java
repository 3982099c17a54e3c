/*
 * Sends an HTTP GET whose URL and headers were prepared by the caller, and hands the response map
 * to the hosting activity under the caller's tag. render starts the request, and the handler runs
 * later when OkHttpAnsy delivers the result message.
 */
package com.android.app.event.action;

import android.content.Context;
import android.os.Message;

import com.android.app.global.Protocol;
import com.android.app.ui.activity.MyBaseActivity;
import com.android.common.http.HttpHandler;
import com.android.common.http.okhttp.OkHttpAnsy;
import com.android.util.ObjectFactory;

import java.util.Map;

public class ActionHttpGetV2 extends BaseAction {

    private Map<String, String> headers;

    private String tag;
    private String requestUrl;

    private HttpHandler requestDataHandler = new HttpHandler() {

        @Override
        public void handleMessage(Message msg) {
            // A null response is replaced with an empty map, so the activity always receives a
            // map. A context that is not a MyBaseActivity gets nothing.
            Map<String, Object> httpCacheMap = (Map<String, Object>) msg.obj;
            if (httpCacheMap == null) {
                httpCacheMap = ObjectFactory.newHashMap();
            }
            if (mContext instanceof MyBaseActivity) {
                ((MyBaseActivity) mContext).requestTOJs(tag, httpCacheMap);
            }
        }

    };

    public ActionHttpGetV2(String actionString, Context context) {
        super(actionString, context);
    }

    public ActionHttpGetV2(String tag, String requestUrl, Map<String, String> headers,
                           Context context) {
        super("", context);
        this.tag = tag;
        this.requestUrl = requestUrl;
        this.headers = headers;
    }

    @Override
    public void render() {
        // Only the four-argument constructor sets tag, requestUrl and headers. With the
        // action-string constructor they stay null.
        Protocol.setGlobalContext(mContext);
        // getInstance is called here only for its side effect on the instance, before the static
        // doGet is used.
        OkHttpAnsy.getInstance(mContext);
        OkHttpAnsy.doGet(requestUrl, requestDataHandler, headers);
    }
}
