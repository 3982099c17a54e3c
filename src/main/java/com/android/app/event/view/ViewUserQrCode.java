/*
 * Opens the user QR code page in a new web view screen, carrying this view's own parameters along
 * to the page.
 */
package com.android.app.event.view;

import android.content.Context;

import com.android.app.ui.activity.webview.MyWebViewActivity;
import com.android.framework.util.IntentUtil;

import java.util.HashMap;
import java.util.Map;

public class ViewUserQrCode extends BaseView {

    public ViewUserQrCode(String viewStr, Context mContext) {
        super(viewStr, mContext);
    }

    @Override
    public void render() {
        String changePwdUrl = "url=" + getThemeUrlPath("user-qrcode.html");

        // The "url" extra gets this merged string, not the bare theme path.
        String eventStr = addParms(viewString, changePwdUrl);

        Map<String, String> structureData = new HashMap();
        structureData.put("url", eventStr);
        IntentUtil.startActivity(mContext, MyWebViewActivity.class, structureData);
    }
}
