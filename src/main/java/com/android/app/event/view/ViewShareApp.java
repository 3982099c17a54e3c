package com.android.app.event.view;

import android.content.Context;

import com.android.app.event.BasicProtocol;
import com.android.app.global.UrlData;
import com.android.app.ui.activity.webview.MyWebViewActivity;
import com.android.framework.util.IntentUtil;
import com.android.util.MapUtil;
import com.android.util.ObjectFactory;

import java.util.HashMap;
import java.util.Map;

public class ViewShareApp extends BaseView {

    public ViewShareApp(String viewStr, Context mContext) {
        super(viewStr, mContext);
    }

    @Override
    public void render() {
        Map<String, String> shareQrcode = new HashMap<String, String>();
        shareQrcode.put("url", MapUtil.getString(UrlData.getUrlData(), "api_0036"));

        Map<String, String> webviewData = ObjectFactory.newHashMap();
        // Neither the view string nor protocolParam is used here; only the configured address
        // reaches the page.
        webviewData.put("url","umsapp://view/webview" + BasicProtocol.mapToProtocol(shareQrcode));
        IntentUtil.startActivity(mContext, MyWebViewActivity.class, webviewData);
    }
}
