package com.android.app.event.action;

import android.content.Context;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.android.app.db.MyDataBase;
import com.android.app.event.EventProcessor;
import com.android.app.global.UrlData;
import com.android.app.manager.UserInfoManager;
import com.android.common.http.okhttp.OkHttpAnsy;
import com.android.custom.http.BaseHttpHandler;
import com.android.util.MapUtil;
import com.android.util.ObjectFactory;

import java.util.Map;

//操作 -- 分享uni标准落地页（精准引流）
public class ActionShareApp extends BaseAction {

    private String requestUrl;
    /**
     * Set in render and read by the handler, so render must run before the reply arrives.
     */
    private Map<String,String> cacheData;

    public ActionShareApp(String actionString, Context mContext) {
        super(actionString, mContext);
    }

    @Override
    public void render() {
        requestUrl = MapUtil.getString(UrlData.getUrlData(),"INSTALL_QR_PATH");
        Map<String,String> map = UserInfoManager.getInstance().getUserInfo();
        String memberId = MapUtil.getString(map,"memberId");
        String spId = MapUtil.getString(map,"spId");

        //本地数据
        cacheData = MyDataBase.getInstance(mContext).getHttpCache(requestUrl,memberId,spId);
        if (!cacheData.isEmpty()){
            String cacheString = MapUtil.getString(cacheData,"httpCacheData");
            // Only the data object is forwarded from the cache, the same part the live path
            // forwards.
            Map<String,Object> installData = MapUtil.getMap(JSON.parseObject(cacheString,Map.class),"data");
            EventProcessor.getInstance().addAction("umsapp://data/share-app",installData,mContext);
        }

        //网络请求
        Map<String,String>paramsMap = ObjectFactory.newHashMap();
        OkHttpAnsy.getInstance(mContext).doPost(requestUrl,paramsMap,installQrHandler);
    }

    private BaseHttpHandler installQrHandler = new BaseHttpHandler() {
        @Override
        protected void onMessageHandle(Message msg) {
            Map<String,Object> installQrMap = (Map<String, Object>) msg.obj;
            String returnCode = MapUtil.getString(installQrMap,"errcode");
            //取出当前想要的数据
            Map<String,Object> data = MapUtil.getMap(installQrMap,"data");

            if ("0".equals(returnCode)){
                //缓存最新数据,本地没有缓存时才回传
                Map<String,String> map = UserInfoManager.getInstance().getUserInfo();
                String memberId = MapUtil.getString(map,"memberId");
                String spId = MapUtil.getString(map,"spId");

                // The whole reply is stored, not just data, so a later replay can pull data out of
                // it again.
                MyDataBase.getInstance(mContext).setHttpCache(requestUrl, memberId,spId, JSON.toJSONString(installQrMap));
                if (cacheData.isEmpty()){
                    EventProcessor.getInstance().addAction("umsapp://data/share-app",data,mContext);
                }
            }
        }
    };
}
