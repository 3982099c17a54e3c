package com.android.app.global;

import com.android.app.manager.UrlDataManager;
import com.android.util.MapUtil;

import java.util.Map;

/**
 * Access to the url configuration kept by UrlDataManager.
 */
public class UrlData {

    // 网络配置URL
    public static final String appUrlConfigURL = "https://ota.vendor.example/api/init-config";

    /**
     * 返回配置文件：urlData
     * Map<String,Object>
     */
    public static Map<String, Object> getConfigData(){
        // Returns the whole configuration map.
        Map<String, Object> urlData = UrlDataManager.getInstance().getUrlInfo();
        return urlData;
    }

    /**
     * 返回消息体协议:urlData
     * Map<String,Object>
     */
    public static Map<String, Object> getUrlData(){
        // Returns only the "api" sub-map, where ids such as "api_0036" are looked up.
        Map<String, Object> urlData = MapUtil.getMap(UrlDataManager.getInstance().getUrlInfo(), "api");
        return urlData;
    }

}
