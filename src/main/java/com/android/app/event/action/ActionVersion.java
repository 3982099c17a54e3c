/*
 * Opens the version page in the app's web view. render picks a local version.html, appends it as a
 * "url=" parameter to the action string and passes the result under "url" to MyWebViewActivity.
 * Theme files under the app's files directory take priority. The bundled asset copy is used only
 * when that directory is missing.
 */
package com.android.app.event.action;

import android.content.Context;

import com.android.app.event.BasicProtocol;
import com.android.app.ui.activity.webview.MyWebViewActivity;
import com.android.framework.util.IntentUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class ActionVersion extends BaseAction {

    private String viewString;

    public ActionVersion(String viewStr, Context context) {
        super(viewStr, context);
        viewString = viewStr;
    }

    @Override
    public void render() {
        String versionUrl = "url=" + getThemeUrlPath("version.html");
        String eventStr = addParms(viewString, versionUrl);
        Map<String, String> structureData = new HashMap<>();
        structureData.put("url", eventStr);
        IntentUtil.startActivity(mContext, MyWebViewActivity.class, structureData);
    }


    private String getThemeUrlPath(String name) {
        // Only the theme directory's existence is checked, not whether version.html itself is
        // present there.
        String path = mContext.getFilesDir().getAbsolutePath() + "/theme/app/html/";
        String themePath = "file:" + path;
        File themeFile = new File(path);
        if (!themeFile.exists()) {
            return "file:///android_asset/theme/html/" + name;
        } else {
            return themePath + name;
        }
    }

    private String addParms(String viewStr, String parms) {
        String eventString;
        BasicProtocol protocol = new BasicProtocol(viewStr);
        Map<String, String> protocolParam = protocol.getParams();
        if (protocolParam.size() > 0) {
            eventString = viewStr + "&" + parms;
        } else {
            eventString = viewStr + "?" + parms;
        }
        return eventString;
    }

}
