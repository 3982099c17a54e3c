/*
 * Handles a generic HTTP request action. Its query carries a tag under "url" and a JSON object
 * under "params". render reads method, url, header, data, isCache and postWay from that JSON. It
 * then builds an ActionHttpPostJsonV2 for POST or an ActionHttpGetV2 for GET and renders it at
 * once. The constructor's data argument is not used.
 */
package com.android.app.event.action;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.android.app.event.BasicProtocolV2;
import com.android.app.global.Protocol;
import com.android.util.MapUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Map;

public class ActionHttpRequest extends BaseAction {

    private String tag;
    private String data;
    private String header;
    private String params;

    private final String GET = "GET";
    private final String POST = "POST";
    private String method;
    private String isCache;
    private String postWay;

    public ActionHttpRequest(String actionString, Context context, Object data) {
        super(actionString, context);
        Protocol.setGlobalContext(context);
        BasicProtocolV2 basicProtocol = new BasicProtocolV2(actionString);
        Map<String, String> paramsMap = basicProtocol.getParams();
        // The "url" query parameter becomes the tag used to route the response back. The address
        // actually requested comes from the params JSON.
        tag = MapUtil.getString(paramsMap, "url");
        params = MapUtil.getString(paramsMap, "params");
        Log.i("TAG", "ActionHttpRequest: " + params);
    }

    @Override
    public void render() {
        try {
            BaseAction baseAction = null;
            Map<String, String> map = JSONObject.parseObject(params, Map.class);
            data = MapUtil.getString(map, "data");
            header = MapUtil.getString(map, "header");
            method = MapUtil.getString(map, "method");
            isCache = MapUtil.getString(map, "isCache");
            postWay = MapUtil.getString(map, "postWay");
            String url = URLDecoder.decode(map.get("url"), "UTF-8");
            // The match is case-sensitive, and only "POST" and "GET" create a delegate. Any other
            // method does nothing.
            if (!TextUtils.isEmpty(method)) {
                switch (method) {
                    case POST: {
                        Map headerMap = JSONObject.parseObject(header, Map.class);
                        Map dataMap = JSONObject.parseObject(data, Map.class);
                        baseAction = new ActionHttpPostJsonV2(tag, url, headerMap, dataMap, mContext, isCache, postWay);
                        break;
                    }
                    case GET: {
                        // For GET, each data entry is appended as a query parameter, which
                        // Uri.Builder encodes, with values turned into text by String.valueOf.
                        // Example: data {"a":1} adds "?a=1", or "&a=1" if the URL already has a
                        // query.
                        if (!TextUtils.isEmpty(data)) {
                            Map<String, String> mData = JSON.parseObject(data, Map.class);
                            if (mData != null && mData.size() > 0) {
                                Uri.Builder uriBuilder = Uri.parse(url).buildUpon();
                                String key;
                                for (Object o : mData.keySet()) {
                                    key = (String) o;
                                    uriBuilder.appendQueryParameter(key, String.valueOf(mData.get(key)));
                                }
                                Uri uri = uriBuilder.build();
                                url = uri.toString();
                            }
                        }
                        Map headerMap = JSONObject.parseObject(header, Map.class);
                        baseAction = new ActionHttpGetV2(tag, url, headerMap, mContext);
                        break;
                    }
                    default:
                        break;
                }
            }
            if (baseAction != null) {
                baseAction.render();
            }
        } catch (JSONException | UnsupportedEncodingException | IllegalArgumentException e) {
            e.printStackTrace();
        }
    }
}
