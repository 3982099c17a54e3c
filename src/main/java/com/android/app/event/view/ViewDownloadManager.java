/*
 * Opens the download manager page in a new web view screen, carrying this view's own parameters
 * along to the page.
 */
package com.android.app.event.view;

import android.content.Context;

import com.android.app.ui.activity.webview.MyWebViewActivity;
import com.android.framework.util.IntentUtil;

import java.util.HashMap;
import java.util.Map;

public class ViewDownloadManager extends BaseView {

    public ViewDownloadManager(String viewStr, Context mContext) {
        super(viewStr, mContext);
    }

    @Override
    public void render() {
        String fileUrl = "url=" + getThemeUrlPath("download-manager.html");

        // The "url" extra gets this merged string, not the bare theme path.
        String eventStr = addParms(viewString, fileUrl);

        Map<String, String> fileData = new HashMap();
        fileData.put("url", eventStr);
        IntentUtil.startActivity(mContext, MyWebViewActivity.class, fileData);
    }
}
