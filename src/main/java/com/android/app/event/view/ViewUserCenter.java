/*
 * Opens the themed user-center.html page in MyWebViewActivity; addParms merges the page path into
 * the view string, and the result is sent as the url extra.
 */
package com.android.app.event.view;

import android.content.Context;

import com.android.app.ui.activity.webview.MyWebViewActivity;
import com.android.framework.util.IntentUtil;

import java.util.HashMap;
import java.util.Map;

public class ViewUserCenter extends BaseView {

    public ViewUserCenter(String viewStr, Context mContext) {
        super(viewStr, mContext);
    }

    @Override
    public void render() {
        // The "url=" prefix gives addParms a key/value pair to join with viewString.
        String structureUrl = "url=" + getThemeUrlPath("user-center.html");
        String eventStr = addParms(viewString, structureUrl);
        Map<String, String> structureData = new HashMap<String, String>();
        structureData.put("url", eventStr);
        IntentUtil.startActivity(mContext, MyWebViewActivity.class,
                structureData);
    }
}
