/*
 * Sends a POST for the web side and can answer twice: first with a cached response, then with one
 * from the network. render builds the post map from "postData", adds memberId, spId and
 * businessType, and replays any cached response for this url and user before starting the POST.
 * postDataHandler stores each successful response as the new cache entry. It delivers that
 * response only when no cached copy was already sent or caching is off. The fields carry request
 * state from render to the later handler call.
 */
package com.android.app.event.action;

import android.content.Context;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.app.db.MyDataBase;
import com.android.app.event.BasicProtocol;
import com.android.app.event.EventProcessor;
import com.android.app.global.Protocol;
import com.android.app.manager.UserInfoManager;
import com.android.common.http.okhttp.OkHttpAnsy;
import com.android.custom.BaseApp;
import com.android.custom.http.BaseHttpHandler;
import com.android.custom.util.AssetsConfigHelper;
import com.android.util.MapUtil;
import com.android.util.ObjectFactory;

import java.util.Map;

/**
 * <p>Description: post请求类 </p>
 */
public class ActionHttpPost extends BaseAction {

    private String requestUrl;
    /**
     * Reset to an empty map at the start of each render, so with caching off the handler's isEmpty
     * test is true.
     */
    private Map<String, String> cacheData;
    private String isCache;
    private Map<String, String> postMap;

    public ActionHttpPost(String actionStr, Context mContext) {
        super(actionStr, mContext);
    }

    @Override
    public void render() {
        cacheData = ObjectFactory.newHashMap();
        Protocol.setGlobalContext(mContext);
        BasicProtocol protocol = new BasicProtocol(actionString);
        Map<String, String> protocolParam = protocol.getParams();
        String postData = MapUtil.getString(protocolParam, "postData");
        requestUrl = MapUtil.getString(protocolParam, "url");
        // Any value other than exactly "false", including a missing one, turns caching on.
        isCache = MapUtil.getString(protocolParam, "isCache");
        postMap = JSONObject.parseObject(postData, Map.class);
        if (postMap == null) {
            // Missing postData still yields a body, which then holds only the user fields added
            // below.
            postMap = ObjectFactory.newHashMap();
        }
        Map<String, String> userInfo = UserInfoManager.getInstance().getUserInfo();
        String memberId = MapUtil.getString(userInfo, "memberId");
        String spId = MapUtil.getString(userInfo, "spId");
        // These puts replace any memberId, spId or businessType that postData supplied.
        postMap.put("memberId", memberId);
        postMap.put("spId", spId);
        String isolationId = AssetsConfigHelper.getInstance(BaseApp.getApp()).getIsolationId();
        postMap.put("businessType", isolationId);
        //true缓存 ; false不缓存
        if (!"false".equals(isCache)) {
            // 上次缓存数据
            cacheData = MyDataBase.getInstance(mContext).getHttpCache(requestUrl, memberId, spId);
            // Example: with caching on and a stored entry, the web side receives the stored data
            // at once. The network response later replaces that entry but is not sent.
            if (!cacheData.isEmpty()) {
                String strWorkbench = MapUtil.getString(cacheData, "httpCacheData");
                Map<String, Object> mData = JSON.parseObject(strWorkbench, Map.class);
                mData.put("url", requestUrl);
                //结果回调
                EventProcessor.getInstance().addAction("umsapp://data/http-post", mData, mContext);
            }
        }
        OkHttpAnsy.getInstance(mContext).doPost(requestUrl, postMap, postDataHandler);
    }

    /**
     * 请求结果处理：按需缓存并回调
     */
    private BaseHttpHandler postDataHandler = new BaseHttpHandler() {
        @Override
        protected void onMessageHandle(Message msg) {
            Map<String, Object> httpCacheMap = (Map<String, Object>) msg.obj;
            String returnCode = MapUtil.getString(httpCacheMap, "errcode");
            // Only errcode "0" or "200" counts as success. Any other code is neither cached nor
            // delivered.
            if ("0".equals(returnCode) || "200".equals(returnCode)) {
                Map<String, String> userInfo = UserInfoManager.getInstance().getUserInfo();
                String memberId = MapUtil.getString(userInfo, "memberId");
                String spId = MapUtil.getString(userInfo, "spId");
                //true缓存 ; false不缓存
                if (!"false".equals(isCache)) {
                    // 缓存数据
                    MyDataBase.getInstance(mContext).setHttpCache(requestUrl, memberId, spId, JSON.toJSONString(httpCacheMap));
                }
                // 无缓存时，或本次操作设置了不缓存数据，需要触发结果回调
                if (cacheData.isEmpty() || "false".equals(isCache)) {
                    // "url" is added after the map was serialised into the cache, so the stored
                    // copy lacks it. render adds it again on replay.
                    httpCacheMap.put("url", requestUrl);
                    //结果回调
                    EventProcessor.getInstance().addAction("umsapp://data/http-post", httpCacheMap, mContext);
                }
            }

        }

        @Override
        protected void onExceptionHandle(Message msg) {
            // Adds nothing beyond BaseHttpHandler's own exception handling.
            super.onExceptionHandle(msg);
        }
    };
}
