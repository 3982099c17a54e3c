/*
 * Sends a POST, either as a JSON body or as a form, with an optional local cache keyed by URL,
 * memberId and spId. render first replays any cached response to the activity and then starts the
 * request. When the reply arrives with errcode "0" or "200", the handler writes it to the cache.
 * It forwards the reply only if nothing was replayed from the cache or caching is off. cacheData
 * is shared between render and the handler, so the handler depends on render having run first.
 */
package com.android.app.event.action;

import android.content.Context;
import android.os.Message;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.android.app.db.MyDataBase;
import com.android.app.global.Protocol;
import com.android.app.manager.UserInfoManager;
import com.android.app.ui.activity.MyBaseActivity;
import com.android.common.http.okhttp.OkHttpAnsy;
import com.android.custom.BaseApp;
import com.android.custom.http.BaseHttpHandler;
import com.android.custom.util.AssetsConfigHelper;
import com.android.util.MapUtil;
import com.android.util.ObjectFactory;

import java.util.Map;

public class ActionHttpPostJsonV2 extends BaseAction {

    private Map<String, String> params;
    private Map<String, String> headers;
    private String tag;
    private String requestUrl;
    Map<String, Object> responseMap;
    /**
     * Caching is on for any value other than the exact string "false", including null.
     */
    private String isCache;
    private String POST_WAY_JSON = "json";
    private String POST_WAY_FORM = "form";
    /**
     * Must be "json" or "form". Any other value makes render send no request at all.
     */
    private String postWay;

    private BaseHttpHandler postDataHandler = new BaseHttpHandler() {

        @Override
        protected void onMessageHandle(Message msg) {
            Map<String, Object> httpCacheMap = (Map<String, Object>) msg.obj;
            // Replies whose errcode is missing or not "0"/"200" are dropped, and the activity is
            // not told.
            String returnCode = MapUtil.getString(httpCacheMap, "errcode");
            if (!"0".equals(returnCode) && !"200".equals(returnCode)) {
                return;
            }
            Map<String, String> userInfo = UserInfoManager.getInstance().getUserInfo();
            String memberId = MapUtil.getString(userInfo, "memberId");
            String spId = MapUtil.getString(userInfo, "spId");
            // The fresh reply overwrites the cache even when an older cached copy was just shown,
            // so the new data appears on the next render.
            if (!"false".equals(isCache)) {
                MyDataBase.getInstance(mContext).setHttpCache(requestUrl, memberId, spId, JSON.toJSONString(httpCacheMap));
            }
            // Example: on the first call with caching on, cacheData is empty and the reply is
            // forwarded. On a later call, the cached copy is replayed in render, and the fresh
            // reply only refreshes the cache.
            if (cacheData.isEmpty() || "false".equals(isCache)) {
                // Here "url" carries the tag, whereas the cached replay in render puts requestUrl
                // under "url".
                httpCacheMap.put("url", tag);
                Log.i("TAG", "onMessageHandle: ======>" + mContext);
                if (mContext instanceof MyBaseActivity) {
                    ((MyBaseActivity) mContext).requestTOJs(tag, httpCacheMap);
                }
            }
        }

        @Override
        protected void onExceptionHandle(Message msg) {
            // On failure the error map is still forwarded with the tag, even when it is null.
            super.onExceptionHandle(msg);
            if (mContext instanceof MyBaseActivity) {
                Map<String, String> map = (Map<String, String>) msg.obj;
                if (map != null) {
                    map.put("url", tag);
                }
                ((MyBaseActivity) mContext).requestTOJs(tag, map);
            }
        }

    };
    private Map<String, String> cacheData;

    public ActionHttpPostJsonV2(String actionString, Context context) {
        super(actionString, context);
    }

    public ActionHttpPostJsonV2(String tag, String requestUrl, Map headers, Map data,
                                Context context, String isCache, String postWay) {
        super("", context);
        this.tag = tag;
        this.requestUrl = requestUrl;
        this.headers = headers;
        this.params = data;
        this.isCache = isCache;
        this.postWay = postWay;
    }

    @Override
    public void render() {
        // Reset to empty on every render, so with caching off the handler's isEmpty check still
        // has a map to test.
        cacheData = ObjectFactory.newHashMap();
        Protocol.setGlobalContext(mContext);
        Map<String, String> map = UserInfoManager.getInstance().getUserInfo();
        String memberId = MapUtil.getString(map, "memberId");
        String spId = MapUtil.getString(map, "spId");
        AssetsConfigHelper.getInstance(BaseApp.getApp()).getIsolationId();
        if (!"false".equals(isCache)) {
            cacheData = MyDataBase.getInstance(mContext).getHttpCache(requestUrl, memberId, spId);
            if (!cacheData.isEmpty()) {
                String strWorkbench = MapUtil.getString(cacheData, "httpCacheData");
                // The cached text is the JSON the handler stored, parsed back into a map before it
                // is replayed.
                Map<String, Object> mData = JSON.parseObject(strWorkbench, Map.class);
                mData.put("url", requestUrl);
                if (mContext instanceof MyBaseActivity) {
                    ((MyBaseActivity) mContext).requestTOJs(tag, mData);
                }
            }
        }

        if (POST_WAY_JSON.equals(postWay)) {
            // In JSON mode the whole params map is serialized as the body. In form mode the map is
            // passed as fields.
            OkHttpAnsy.getInstance(mContext).doPostJson(requestUrl, JSON.toJSONString(params), postDataHandler, headers);
        } else if (POST_WAY_FORM.equals(postWay)) {
            OkHttpAnsy.getInstance(mContext).doPost(requestUrl, params, postDataHandler, headers);

        }
    }

}
