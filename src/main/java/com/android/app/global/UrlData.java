/*
 * Reads the downloaded configuration from UrlDataManager and exposes its "api" sub-map, plus a
 * debug override for where the configuration document is fetched. setUrlData stores the override
 * in preferences under configHost, getHost reads it back, and initConfigUrl prefers it over the
 * caller's default.
 */
package com.android.app.global;

import com.android.app.manager.UrlDataManager;
import com.android.custom.MyManager;
import com.android.util.MapUtil;

import java.util.Map;

public class UrlData {

    // 网络配置URL
    public static final String appUrlConfigURL = "https://ota.vendor.example/api/init-config";

    /**
     * 返回配置文件：urlData
     * Map<String,Object>
     */
    public static Map<String, Object> getConfigData(){
        Map<String, Object> urlData = UrlDataManager.getInstance().getUrlInfo();
        return urlData;
    }

    /**
     * 返回消息体协议:urlData
     * Map<String,String>
     */
    public static Map<String, String> getUrlData(){
        // The api map is looked up again on each call rather than cached.
        Map<String, String> urlData = MapUtil.getMap(UrlDataManager.getInstance().getUrlInfo(), "api");
        return urlData;
    }

    /**
     * 统计数据的上传地址：配置文档 api 中的 api_0035
     */
    public static String getUploadLogURL(){
        return MapUtil.getString(getUrlData(), Tag.uploadLogUrl);
    }

    /**
     * 调试界面设置的配置服务地址（取配置文档的完整地址），保存在设置里；未设置时为 ""
     */
    public static void setUrlData(String host){
        MyManager.getMyPreference().write(CONFIG_HOST, host);
    }

    public static String getHost(){
        return MyManager.getMyPreference().read(CONFIG_HOST, "");
    }

    /**
     * 取配置文档的地址：设置了配置服务地址时用它，否则用调用方给的默认地址
     */
    public static String initConfigUrl(String defaultUrl){
        String host = getHost();
        // Only an exact empty string falls back to defaultUrl; any other stored value, even
        // whitespace, is used as the address.
        return "".equals(host) ? defaultUrl : host;
    }

    private static final String CONFIG_HOST = "configHost";
}
