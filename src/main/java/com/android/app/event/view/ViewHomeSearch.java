/*
 * Opens the search web page in a new web view screen, carrying this view's own parameters along to
 * the page.
 */
package com.android.app.event.view;

import android.content.Context;

import com.android.app.ui.activity.webview.MyWebViewActivity;
import com.android.framework.util.IntentUtil;

import java.util.HashMap;
import java.util.Map;

public class ViewHomeSearch extends BaseView {
    public ViewHomeSearch(String viewStr, Context mContext) {
        super(viewStr, mContext);
    }

    @Override
    public void render() {
        String structureUrl = "url=" + getThemeUrlPath("search.html");

        // The "url" extra gets this merged string; the map is typed to Object values here.
        String eventStr = addParms(viewString, structureUrl);

        Map<String, Object> structureData = new HashMap();
        structureData.put("url", eventStr);
        IntentUtil.startActivity(mContext, MyWebViewActivity.class, structureData);
    }
}
