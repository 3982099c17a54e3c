package com.android.app.event.action;

import android.content.Context;
import android.net.Uri;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.app.db.MyDataBase;
import com.android.app.event.BasicProtocol;
import com.android.app.event.EventProcessor;
import com.android.app.global.Protocol;
import com.android.app.manager.UserInfoManager;
import com.android.common.http.HttpConfig;
import com.android.common.http.okhttp.OkHttpAnsy;
import com.android.custom.BaseApp;
import com.android.custom.http.BaseHttpHandler;
import com.android.custom.util.AssetsConfigHelper;
import com.android.util.MapUtil;
import com.android.util.ObjectFactory;

import java.util.Map;

/**
 * @desc: ActionHttpPostJson                              <BR>
 *                                                          <P>
 */
public class ActionHttpPostJson extends BaseAction {
    private Uri.Builder builder;
    /**
     * Raw "isCache" value; only the exact string "false" turns caching off, so an absent or empty
     * value leaves it on.
     */
    private String isCache;
    private String requestUrl;
    /**
     * Filled only on the isJoinQuery path, from the JSON in the "headers" parameter.
     */
    private Map<String, String> headers;//拼接到 url 后面的参数
    /**
     * Set anew in every render: an empty map first, then the stored cache row when caching is on.
     * The handler uses its emptiness to tell whether the caller already got a cached reply.
     */
    private Map<String,String>cacheData;

    private boolean isJoinQuery = false;
    private boolean isDelPublicParam = false;
    private Map<String,String>postMap;

    public ActionHttpPostJson(String actionString, Context mContext) {
        super(actionString, mContext);
    }

    /**
     * Only errcode "0" or "200" counts as success; any other code sends nothing back. Example:
     * isCache absent and a cached row present, so the live reply is stored but not forwarded, and
     * the caller sees it only on the next call's replay.
     */
    private BaseHttpHandler postDataHandler = new BaseHttpHandler() {
        @Override
        protected void onMessageHandle(Message msg) {
            Map<String, Object> httpCacheMap = (Map<String, Object>)msg.obj;
            String returnCode = MapUtil.getString(httpCacheMap,"errcode");

            if ("0".equals(returnCode) || "200".equals(returnCode)) {
                Map<String,String>map = UserInfoManager.getInstance().getUserInfo();
                String memberId = MapUtil.getString(map,"memberId");
                String spId = MapUtil.getString(map,"spId");
                if (!"false".equals(isCache)){
                    // Serialized before "url" is added below, so the stored copy holds only the
                    // server reply; render adds url itself when replaying.
                    MyDataBase.getInstance(mContext).setHttpCache(requestUrl, memberId, spId, JSON.toJSONString(httpCacheMap));
                }
                if (cacheData.isEmpty() || "false".equals(isCache)){
                    httpCacheMap.put("url",requestUrl);
                    EventProcessor.getInstance().addAction("umsapp://data/http-post-json",httpCacheMap,mContext);
                }
            }
        }

        @Override
        protected void onExceptionHandle(Message msg) {
            super.onExceptionHandle(msg);
        }
    };

    @Override
    public void render() {
        //1 解析协议参数
        cacheData = ObjectFactory.newHashMap();
        Protocol.setGlobalContext(mContext);
        BasicProtocol protocol = new BasicProtocol(actionString);
        Map<String, String> protocolParam = protocol.getParams();
        String postData = MapUtil.getString(protocolParam, "postData");
        requestUrl = MapUtil.getString(protocolParam, "url");
        isCache = MapUtil.getString(protocolParam,"isCache");
        isJoinQuery = MapUtil.getBoolean(protocolParam,"isJoinQuery");
        isDelPublicParam = MapUtil.getBoolean(protocolParam,"isDelPublicParam");//是否去掉公参
        // postMap stays null when postData is missing. It is replaced by an empty map only when
        // public parameters are added, so with isDelPublicParam true the body is the serialization
        // of null.
        postMap = JSONObject.parseObject(postData,Map.class);
        //2 获取用户公参
        Map<String,String> map = UserInfoManager.getInstance().getUserInfo();
        String memberId = MapUtil.getString(map,"memberId");
        String spId = MapUtil.getString(map,"spId");
        String isolationId = AssetsConfigHelper.getInstance(BaseApp.getApp()).getIsolationId();
        // Public parameters overwrite any keys of the same name from postData.
        if (!isDelPublicParam){
            if (postMap == null){
                postMap = ObjectFactory.newHashMap();
            }
            postMap.put("memberId",memberId);
            postMap.put("spId",spId);
            postMap.put("businessType",isolationId);
        }
        //3 如果本地有缓存数据,直接返回
        if (!"false".equals(isCache)){
            // Looked up by url, memberId and spId together, the same three values the handler
            // writes with.
            cacheData = MyDataBase.getInstance(mContext).getHttpCache(requestUrl,memberId,spId);
            if (!cacheData.isEmpty()){
                String httpCacheJson = MapUtil.getString(cacheData,"httpCacheData");
                Map<String,Object> mData = JSON.parseObject(httpCacheJson,Map.class);
                // The cached JSON has no url, so it is added here to give the caller the same
                // shape as a live reply.
                mData.put("url",requestUrl);
                EventProcessor.getInstance().addAction("umsapp://data/http-post-json",mData,mContext);
            }
        }
        String header = MapUtil.getString(protocolParam,"headers");
        // Example: url "/p" with headers {"a":"1"} is sent to "/p?a=1&businessType=…&token=…".
        // requestUrl itself stays bare, so the cache key and the reply's url use the unjoined
        // form. Empty headers fall through to the plain POST below.
        if (isJoinQuery){//参数拼到 url 后面去
            this.headers = JSONObject.parseObject(header,Map.class);
            if (headers != null && headers.size() > 0){
                builder = Uri.parse(requestUrl).buildUpon();
                for (String str : headers.keySet()) {
                    builder.appendQueryParameter(str, headers.get(str));
                }
                builder.appendQueryParameter("businessType",isolationId);
                builder.appendQueryParameter("token",(String) HttpConfig.getHeaderMap().get("token"));
                OkHttpAnsy.getInstance(mContext).doPostJson(builder.toString(), JSON.toJSONString(postMap),postDataHandler);
                // Returning here keeps the plain POST below from sending the same request a second
                // time.
                return;
            }
        }
        //4 发送请求
        OkHttpAnsy.getInstance(mContext).doPostJson(requestUrl, JSON.toJSONString(postMap),postDataHandler);
    }
}
