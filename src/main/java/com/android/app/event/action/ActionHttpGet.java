package com.android.app.event.action;

import android.content.Context;
import android.os.Message;

import com.android.app.event.BasicProtocol;
import com.android.app.event.EventProcessor;
import com.android.app.global.Protocol;
import com.android.common.http.HttpHandler;
import com.android.common.http.okhttp.OkHttpAnsy;
import com.android.util.MapUtil;
import com.android.util.ObjectFactory;

import java.util.Map;

public class ActionHttpGet extends BaseAction {
    /**
     * Kept as a field so the handler, which runs later, can add it to the reply. A second render
     * before the response arrives replaces it.
     */
    private String requestUrl;

    public ActionHttpGet(String actionStr, Context mContext) {
        super(actionStr, mContext);
    }

    @Override
    public void render() {
        Protocol.setGlobalContext(mContext);
        BasicProtocol protocol = new BasicProtocol(actionString);
        Map<String, String> protocolParam = protocol.getParams();
        requestUrl = MapUtil.getString(protocolParam, "url");
        OkHttpAnsy.getInstance(mContext);
        OkHttpAnsy.doGet(requestUrl, requestDataHandler);
    }

    private HttpHandler requestDataHandler = new HttpHandler() {
        @Override
        public void handleMessage(Message msg) {
            Map<String, Object> httpCacheMap = (Map<String, Object>) msg.obj;
            // A null response still produces a callback, an empty map holding only "url", so the
            // web side always gets an answer.
            if (httpCacheMap == null) {
                httpCacheMap = ObjectFactory.newHashMap();
            }
            httpCacheMap.put("url", requestUrl);
            //结果回调
            EventProcessor.getInstance().addAction("umsapp://data/http-get", httpCacheMap, mContext);
        }
    };
}
