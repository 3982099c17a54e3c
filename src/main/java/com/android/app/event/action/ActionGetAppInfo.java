package com.android.app.event.action;

import android.content.Context;

import com.android.app.event.EventProcessor;
import com.android.custom.util.AppUtils;
import com.android.custom.util.AssetsConfigHelper;
import com.android.util.ObjectFactory;
import com.android.util.Utils;

import java.util.Map;

/**
 * <p>Description: 获取app配置信息，appId等 </p>
 */
public class ActionGetAppInfo extends BaseAction {


    public ActionGetAppInfo(String actionStr, Context mContext) {
        super(actionStr, mContext);
    }

    @Override
    public void render() {
        String appId = AssetsConfigHelper.getInstance(mContext).getAppId();
        String appName = AppUtils.getAppName(mContext);
        String version = Utils.getVersionName(mContext);
        String packageName = mContext.getPackageName();
        // A fixed value that does not depend on the build.
        String environment = "release";
        Map<String, String> appInfoMap = ObjectFactory.newHashMap();
        appInfoMap.put("appId", appId);
        appInfoMap.put("appName", appName);
        appInfoMap.put("version", version);
        // Sent under the key "packageId", not "packageName".
        appInfoMap.put("packageId", packageName);
        appInfoMap.put("environment", environment);
        EventProcessor.getInstance().addAction("umsapp://data/get-app-info", appInfoMap, mContext);
    }

}
