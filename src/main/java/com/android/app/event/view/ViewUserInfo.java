/*
 * Opens the user info page in a new web view screen, carrying this view's own parameters along to
 * the page.
 */
package com.android.app.event.view;

import android.content.Context;

import com.android.app.ui.activity.webview.MyWebViewActivity;
import com.android.framework.util.IntentUtil;

import java.util.HashMap;
import java.util.Map;

public class ViewUserInfo extends BaseView {
    public ViewUserInfo(String viewStr, Context context) {
        super(viewStr, context);
    }

    @Override
    public void render() {
        String userInfoUrl = "url=" + getThemeUrlPath("user-info.html");

        // The "url" extra gets this merged string, not the bare theme path.
        String eventStr = addParms(viewString, userInfoUrl);

        Map<String, String> userInfoMap = new HashMap();
        userInfoMap.put("url", eventStr);
        IntentUtil.startActivity(mContext, MyWebViewActivity.class, userInfoMap);
    }
}
