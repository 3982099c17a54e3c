/*
 * Gathers app-wide constants and static state: preference, database and intent key names, result
 * codes, and values derived from the running app's package. appId and appVersion are computed
 * once, when the class loads, through MainApp.getApp(), so the application object must exist
 * before Protocol is first used. im_head is built from appId, which is already set because it
 * appears earlier in static initialisation. The fragment tags and fragmentList are mutable statics
 * shared by all callers, and clearFragmentTag resets them together.
 */
package com.android.app.global;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import androidx.fragment.app.Fragment;

import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.common.auth.OSSAuthCredentialsProvider;
import com.android.custom.MainApp;
import com.android.util.MapUtil;
import com.android.util.ObjectFactory;

import java.util.Map;

public class Protocol {

    public static final String SHARED_PREFERENCE_NAME = "client_preferences";
    public static final String API_KEY = "API_KEY";
    public static final String VERSION = "VERSION";
    public static final String XMPP_HOST = "xmpp_host";
    public static final String XMPP_PORT = "xmpp_port";
    public static final String XMPP_USERNAME = "xmpp_username";
    public static final String XMPP_PASSWORD = "xmpp_password";
    public static final String DEVICE_ID = "DEVICE_ID";
    public static final String EMULATOR_DEVICE_ID = "EMULATOR_DEVICE_ID";
    public static final String CALLBACK_ACTIVITY_PACKAGE_NAME = "CALLBACK_ACTIVITY_PACKAGE_NAME";
    public static final String CALLBACK_ACTIVITY_CLASS_NAME = "CALLBACK_ACTIVITY_CLASS_NAME";
    public static final String NOTIFICATION_ICON = "NOTIFICATION_ICON";

    public static final String DB_NAME = "guc_cach";

    public static final String SUCCESS_CODE = "0000";
    public static final String FALSE_CODE = "1111";

    public static final String ACCESSTOKEN = "";

    public static final String target_platform = "android";
    // app id，取包名中的数字部分
    public static final String appId = getAppId();

    public static final String deviceName = Build.MANUFACTURER;//厂商

    // App版本
    public static final String appVersion = getAppVersion();


    // 获取IM重要部分
    public static final String im_head = "im_" + appId + "_chat";

    public static final int DIALOG_TYPE_LOGOUT = 300;//注销

    /**
     * Null until setGlobalContext is called; getGlobalContext returns whatever was last stored,
     * without checking it.
     */
    private static Context globalContext = null;

    public static String currentFragment = "";// 地址
    public static String currentTarget = "";

    /**
     * Clears both tag strings and empties the shared fragmentList map in place, so every holder of
     * that map reference sees it empty.
     */
    public static void clearFragmentTag() {
        currentTarget = "";
        currentFragment = "";
        fragmentList.clear();
    }

    /**
     * 当前fragmentUrl对应fragment key
     */
    public static Map<String, Fragment> fragmentList = ObjectFactory.newHashMap();

    /**
     * 暂未登录，设置默认值为-1
     */
    public static final String NOT_LOGIN = "-1";


    public static final int COLLECT_DONE = 0X0002;

    public static final String ACTION_SHOW_NOTIFICATION = "org.androidpn.client.SHOW_NOTIFICATION";
    public static final String ACTION_NOTIFICATION_CLICKED = "org.androidpn.client.NOTIFICATION_CLICKED";
    public static final String ACTION_NOTIFICATION_CLEARED = "org.androidpn.client.NOTIFICATION_CLEARED";

    /**
     * 180 days in milliseconds is 180 × 86,400,000 = 15,552,000,000; the L suffix is needed
     * because this value is beyond int range.
     */
    public static final long OLDER_CHAT_TIME = 15552000000L;// 180天

    public static void setGlobalContext(Context context) {
        globalContext = context;
    }

    public static Context getGlobalContext() {
        return globalContext;
    }

    /**
     * 获得App版本
     */
    public static String getAppVersion() {
        String appVersion = "";
        PackageManager manager = MainApp.getApp().getPackageManager();
        try {
            // Flags of 0 ask for no extra package data and only versionName is read; on
            // NameNotFoundException the stack trace is printed and the initial empty value is
            // returned.
            PackageInfo info = manager.getPackageInfo(MainApp.getApp().getPackageName(), 0);
            appVersion = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return appVersion;
    }

    /**
     * 获得App应用ID
     */
    public static String getAppId() {
        // Splits the package name on "appid" and takes the piece after the first occurrence, so
        // "com.example.appid42" gives "42". The name must contain "appid", or there is no index 1
        // and an ArrayIndexOutOfBoundsException follows; a second "appid" would cut the result at
        // that point.
        return MainApp.getApp().getPackageName().split("appid")[1];
    }


    /**
     * 对象存储客户端：服务地址取配置文档 api 的 OSS_ENDPOINT，临时凭证由 api 的 OSS_STS 地址发放
     */
    public static OSS getOss() {
        // Each call builds a new client and nothing is cached; the credentials provider fetches
        // tokens from the OSS_STS address when the client needs them.
        Map<String, String> api = UrlData.getUrlData();
        return new OSSClient(MainApp.getApp(), MapUtil.getString(api, "OSS_ENDPOINT"),
                new OSSAuthCredentialsProvider(MapUtil.getString(api, "OSS_STS")));
    }
}
