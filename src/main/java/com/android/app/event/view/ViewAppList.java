/*
 * Opens the business app list page in a new web view screen, carrying this view's own parameters
 * along to the page.
 */
package com.android.app.event.view;

import android.content.Context;

import com.android.app.ui.activity.webview.MyWebViewActivity;
import com.android.framework.util.IntentUtil;

import java.util.HashMap;
import java.util.Map;

public class ViewAppList extends BaseView
{

    public ViewAppList(String viewStr, Context mContext) {
        super(viewStr, mContext);
    }

    @Override
    public void render() {
        String corpListUrl = "url=" + getThemeUrlPath("biz-app-list.html");

        // The "url" extra gets this merged string, not the bare theme path.
        String eventStr = addParms(viewString, corpListUrl);

        Map<String, String> corpListData = new HashMap();
        corpListData.put("url", eventStr);
        IntentUtil.startActivity(mContext, MyWebViewActivity.class, corpListData);
    }
}
