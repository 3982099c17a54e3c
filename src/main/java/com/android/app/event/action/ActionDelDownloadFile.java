/*
 * Deletes a local file, named by the action's "url" parameter, when the action is rendered, but
 * only if that file lies inside the current user's download folder.
 */
package com.android.app.event.action;

import android.content.Context;

import com.android.app.manager.UserInfoManager;
import com.android.custom.util.FileUtil;
import com.android.util.MapUtil;

import java.io.File;

public class ActionDelDownloadFile extends BaseAction {

    private String filePath;


    public ActionDelDownloadFile(String actionStr, Context mContext) {
        super(actionStr, mContext);
        // The path is read once at construction, so render always acts on the value given then.
        filePath = MapUtil.getString(protocolParam, "url");
    }

    @Override
    public void render() {
        super.render();
        // Creating the File only wraps the path; the disk is touched only after the folder check
        // passes.
        File file = new File(filePath);
        // Only a file inside the download folder (CURRENT_PATH/<userId>/Roc/, where file-down
        // writes) is deleted.
        String userId = MapUtil.getString(UserInfoManager.getInstance().getUserInfo(), "userId");
        if (ActionDeleteFile.isInsideFolder(new File(FileUtil.CURRENT_PATH + "/" + userId + "/Roc/"), file)) {
            FileUtil.deleteFile(file);
        }
    }

}
