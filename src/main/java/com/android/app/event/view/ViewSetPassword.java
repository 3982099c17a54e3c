/*
 * Opens the set-password page in MyWebViewActivity, passing the themed set-password.html path
 * merged with the view string as the single url extra.
 */
package com.android.app.event.view;

import android.content.Context;

import com.android.app.ui.activity.webview.MyWebViewActivity;
import com.android.framework.util.IntentUtil;

import java.util.HashMap;
import java.util.Map;

public class ViewSetPassword extends BaseView {

    public ViewSetPassword(String viewStr, Object data, Context mContext) {
        super(viewStr, data, mContext);
    }

    @Override
    public void render() {
        String changePwdUrl = "url=" + getThemeUrlPath("set-password.html");
        String eventStr = addParms(viewString, changePwdUrl);
        Map<String, String> structureData = new HashMap<String, String>();
        structureData.put("url", eventStr);
        // The page opens in a new activity rather than replacing a fragment in the current screen.
        IntentUtil.startActivity(mContext, MyWebViewActivity.class,
                structureData);
    }
}
