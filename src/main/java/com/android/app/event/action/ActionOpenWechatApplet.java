/*
 * Opens a WeChat mini program. The constructor reads "openId", sent as the request's userName, and
 * an optional "pagePath" from the action string's query. render registers with the WeChat SDK and
 * sends a launch request. Nothing happens when openId is empty, and a toast is shown instead when
 * WeChat is not installed.
 */
package com.android.app.event.action;

import android.content.Context;
import android.text.TextUtils;

import com.android.app.event.BasicProtocol;
import com.android.jmessage.pickerimage.utils.StringUtil;
import com.android.util.MapUtil;
import com.android.util.UIUtils;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.Map;

public class ActionOpenWechatApplet extends BaseAction {

    private final String openId;
    private final String pagePath;

    public ActionOpenWechatApplet(String actionString, Context mContext) {
        super(actionString, mContext);
        BasicProtocol basicProtocol = new BasicProtocol(actionString);
        Map<String, String> paramsMap = basicProtocol.getParams();
        openId = MapUtil.getString(paramsMap, "openId");
        pagePath = MapUtil.getString(paramsMap, "pagePath");
    }

    @Override
    public void render() {
        if (TextUtils.isEmpty(openId)) {
            return;
        }
        String appId = "YOUR_WECHAT_APP_ID";
        // The API object is created and registered on every render. The third argument turns on
        // the SDK's signature check.
        IWXAPI api = WXAPIFactory.createWXAPI(mContext, appId, true);
        api.registerApp(appId);
        // Checking for the client before building the request means no request is sent when WeChat
        // is absent.
        if (!api.isWXAppInstalled()) {
            UIUtils.showToast(mContext, "未安装微信客户端");
            return;
        }
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = openId;
        // Without a pagePath the request leaves the path unset.
        if (!StringUtil.isEmpty(pagePath)) {
            req.path = pagePath;
        }
        // release version of the mini program
        req.miniprogramType = 0;
        api.sendReq(req);
    }
}
