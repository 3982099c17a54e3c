package com.android.app.event.data;

import android.content.Context;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.android.app.db.MyDataBase;
import com.android.app.event.EventProcessor;
import com.android.app.global.UrlData;
import com.android.app.manager.UserInfoManager;
import com.android.common.http.okhttp.OkHttpAnsy;
import com.android.custom.MainApp;
import com.android.custom.http.BaseHttpHandler;
import com.android.util.MapUtil;

import java.util.Map;

public class HomeRequestData extends BaseData {
    private String requestHome;
    /**
     * Cache lookup result from render. An empty map means nothing was cached, and the handler uses
     * that to decide whether to dispatch.
     */
    private Map<String, String> homeData;

    private Context mContext;

    private BaseHttpHandler homeItemHandler = new BaseHttpHandler() {
        @Override
        protected void onMessageHandle(Message msg) {
            Map<String, Object> homeMap = (Map<String, Object>) msg.obj;
            String returnCode = MapUtil.getString(homeMap, "errcode");
            if ("0".equals(returnCode)) {
                Map<String, String> userInfo = UserInfoManager.getInstance().getUserInfo();
                String memberId = MapUtil.getString(userInfo, "memberId");
                String spId = MapUtil.getString(userInfo, "spId");
                // The cache key is the URL plus memberId and spId, as read when the response
                // arrives, and the whole response map is stored as JSON.
                MyDataBase.getInstance(mContext).setHttpCache(requestHome, memberId, spId, JSON.toJSONString(homeMap));
                // When a cached copy was already shown, the fresh response is only cached, so it
                // appears on the next render.
                if (homeData.isEmpty()) {
                    EventProcessor.getInstance().addAction("umsapp://data/home", homeMap, mContext);
                }
            }
        }

        @Override
        protected void onExceptionHandle(Message msg) {
            super.onExceptionHandle(msg);
        }
    };

    public HomeRequestData(String name, Object data, Context context) {
        super(name, data, context);
        mContext = context;
    }

    @Override
    public void render() {
        requestHome = MapUtil.getString(UrlData.getUrlData(), "home");
        Map<String, String> userInfo = UserInfoManager.getInstance().getUserInfo();
        String memberId = MapUtil.getString(userInfo, "memberId");
        String spId = MapUtil.getString(userInfo, "spId");
        homeData = MyDataBase.getInstance(mContext).getHttpCache(requestHome, memberId, spId);

        if (!homeData.isEmpty()) {
            String strHome = MapUtil.getString(homeData, "httpCacheData");
            // The cached JSON text is parsed back into a map before dispatch, the same shape the
            // network handler sends.
            Map<String, Object> mData = JSON.parseObject(strHome, Map.class);
            EventProcessor.getInstance().addAction("umsapp://data/home", mData, mContext);
        }

        OkHttpAnsy.getInstance(MainApp.getApp());
        OkHttpAnsy.doGet(requestHome, homeItemHandler);

    }
}
