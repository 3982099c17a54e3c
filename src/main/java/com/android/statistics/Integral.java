/*
 * Sends a points request for the current user. When an access token is stored, it reads the target
 * URL from the URL map and the user's ids from the user info. It then builds a JSON body with
 * fixed event, app and type values and posts it asynchronously. The reply goes to a shared handler
 * that ignores every message.
 */
package com.android.statistics;

import android.content.Context;
import android.os.Message;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.android.app.global.UrlData;
import com.android.app.manager.UserInfoManager;
import com.android.common.http.okhttp.OkHttpAnsy;
import com.android.custom.MyManager;
import com.android.custom.http.BaseHttpHandler;
import com.android.util.MapUtil;

import java.util.Map;

/**
 * 积分
 */
public class Integral {
    /**
     * Shared by every call; its empty handler means replies and errors are dropped.
     */
    private static BaseHttpHandler integralHandler = new BaseHttpHandler() {

        @Override
        protected void onMessageHandle(Message msg) {
        }
    };

    public static void start(Context context) {
        String accessToken = MyManager.getMyPreference().read("Access-Token", "");

        // Without a stored token the request is skipped entirely.
        if (TextUtils.isEmpty(accessToken)) {
            return;
        }

        String integralUrl = MapUtil.getString(UrlData.getUrlData(), "integral");

        Map<String, String> userInfoMap = UserInfoManager.getInstance().getUserInfo();
        String spId = MapUtil.getString(userInfoMap, "spId");
        String userID = MapUtil.getString(userInfoMap, "conditionId");
        String orgID = MapUtil.getString(userInfoMap, "corpId");

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("eventCode", "2211011033190008");
        jsonObject.put("appId", "1148");
        jsonObject.put("spId", spId);
        jsonObject.put("type", "0");
        jsonObject.put("orgId", orgID);
        jsonObject.put("userId", userID);
        jsonObject.put("activity", "登录获得积分");

        OkHttpAnsy.getInstance(context).doPostJson(integralUrl, jsonObject.toJSONString(), integralHandler);
    }
}
