/*
 * Lets the page store its own data in the same HTTP cache that request actions read from. The
 * entry is keyed by "cacheKey" together with the current memberId and spId, so a later request for
 * that url by the same user replays this data.
 */
package com.android.app.event.action;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.app.db.MyDataBase;
import com.android.app.event.BasicProtocol;
import com.android.app.manager.UserInfoManager;
import com.android.util.MapUtil;

import java.util.Map;

//扩展 保存网页数据到本地缓存
public class ActionSaveDataCache extends BaseAction {

    public ActionSaveDataCache(String actionString, Context mContext) {
        super(actionString, mContext);
    }

    @Override
    public void render() {
        BasicProtocol protocol = new BasicProtocol(actionString);
        Map<String,String> protocolParam = protocol.getParams();
        String cacheData = MapUtil.getString(protocolParam,"cacheData");//网页返回的数据
        try {
            // Any failure here, unparseable cacheData included, is only printed; nothing is stored
            // and nothing is sent back.
            JSONObject jsonObject = JSON.parseObject(cacheData);
            String cacheKey = MapUtil.getString(protocolParam,"cacheKey");//接口地址
            //用户公参
            Map<String,String> map = UserInfoManager.getInstance().getUserInfo();
            String memberId = MapUtil.getString(map,"memberId");
            String spId = MapUtil.getString(map,"spId");
            // What gets stored is fastjson's re-serialization of the parsed object, not the
            // original text.
            MyDataBase.getInstance(mContext).setHttpCache(cacheKey, memberId, spId, jsonObject.toJSONString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
