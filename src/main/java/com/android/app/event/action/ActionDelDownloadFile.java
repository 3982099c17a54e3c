/*
 * Deletes a local file whose path arrives as the "url" parameter.
 */
package com.android.app.event.action;

import android.content.Context;

import com.android.custom.util.FileUtil;
import com.android.util.MapUtil;

import java.io.File;

public class ActionDelDownloadFile extends BaseAction {

    private String filePath;


    public ActionDelDownloadFile(String actionStr, Context mContext) {
        super(actionStr, mContext);
        // Read in the constructor right after super, so it takes whatever protocolParam holds once
        // BaseAction's constructor has run. render does not read it again.
        filePath = MapUtil.getString(protocolParam, "url");
    }

    @Override
    public void render() {
        super.render();
        File file = new File(filePath);
        FileUtil.deleteFile(file);
    }

}
