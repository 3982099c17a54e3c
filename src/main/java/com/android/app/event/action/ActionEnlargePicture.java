package com.android.app.event.action;

import android.content.Context;

import com.android.app.event.BasicProtocol;
import com.android.app.ui.activity.webview.MyWebViewActivity;
import com.android.framework.util.IntentUtil;
import com.android.util.ObjectFactory;

import java.util.Map;

/**
 * Description:查看原图
 */
public class ActionEnlargePicture extends BaseAction {

    public ActionEnlargePicture(String actionStr, Context mContext) {
        super(actionStr, mContext);
    }

    @Override
    public void render() {
        Map<String, String> webviewData = ObjectFactory.newHashMap();
        // The parameters, serialized by mapToProtocol, are appended to the view URL, which the
        // activity receives as its "url" extra.
        webviewData.put("url", "umsapp://view/webview" + BasicProtocol.mapToProtocol(protocolParam));
        IntentUtil.startActivity(mContext, MyWebViewActivity.class, webviewData);
    }
}
