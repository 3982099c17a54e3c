package com.android.app.event.view;

import android.content.Context;

import com.android.app.event.BasicProtocol;
import com.android.app.ui.activity.webview.MyWebViewActivity;
import com.android.framework.util.IntentUtil;
import com.android.util.MyLog;
import com.android.util.ObjectFactory;

import java.util.Map;

public class ViewWebView extends BaseView {

    public ViewWebView(String viewStr, Context mContext) {
        super(viewStr, mContext);
    }

    public ViewWebView(String viewStr, Object data, Context mContext) {
        super(viewStr, data, mContext);
    }

    @Override
    public void render() {
        MyLog.d("WWW==跳转到webview:");
        // This put writes into the shared protocolParam map before it is serialised, so the marker
        // is part of the protocol string and stays in the map afterwards.
        protocolParam.put("from","fromWebview");

        Map<String, String> webviewData = ObjectFactory.newHashMap();
        webviewData.put("url", "umsapp://view/webview" + BasicProtocol.mapToProtocol(protocolParam));
        IntentUtil.startActivity(mContext, MyWebViewActivity.class, webviewData);
    }
}
