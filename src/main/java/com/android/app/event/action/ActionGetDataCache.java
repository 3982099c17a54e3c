package com.android.app.event.action;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.android.app.db.MyDataBase;
import com.android.app.event.BasicProtocol;
import com.android.app.event.EventProcessor;
import com.android.app.manager.UserInfoManager;
import com.android.util.MapUtil;
import com.android.util.ObjectFactory;

import java.util.Map;

/**
 * <p>Description: 获取http缓存数据 </p>
 */
public class ActionGetDataCache extends BaseAction {

    public ActionGetDataCache(String actionStr, Context mContext) {
        super(actionStr, mContext);
    }

    @Override
    public void render() {
        BasicProtocol protocol = new BasicProtocol(actionString);
        String cacheKey = MapUtil.getString(protocol.getParams(), "cacheKey");
        // memberId and spId scope the lookup, so the same cacheKey can hold a separate entry for
        // each user.
        Map<String, String> userInfo = UserInfoManager.getInstance().getUserInfo();
        String memberId = MapUtil.getString(userInfo, "memberId");
        String spId = MapUtil.getString(userInfo, "spId");
        // 如有缓存 获取缓存数据
        Map<String, String> cacheData = MyDataBase.getInstance(mContext).getHttpCache(cacheKey, memberId, spId);
        // Either branch replies exactly once on the same scheme. A miss sends an empty map, so an
        // empty payload means nothing was cached.
        if (!cacheData.isEmpty()) {
            String strCacheData = MapUtil.getString(cacheData, "httpCacheData");
            // The stored text is JSON. "cacheKey" is added so the receiver can tell which key the
            // data belongs to.
            Map<String, Object> mData = JSON.parseObject(strCacheData, Map.class);
            mData.put("cacheKey", cacheKey);
            EventProcessor.getInstance().addAction("umsapp://data/get-data-cache", mData, mContext);
        } else {
            // 从数据库获取缓存失败，无缓存的回调数据
            EventProcessor.getInstance().addAction("umsapp://data/get-data-cache", ObjectFactory.newHashMap(), mContext);
        }

    }

}
