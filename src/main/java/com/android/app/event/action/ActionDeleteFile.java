package com.android.app.event.action;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.android.app.manager.UserInfoManager;
import com.android.app.ui.activity.MyBaseActivity;
import com.android.custom.util.FileUtil;
import com.android.util.MapUtil;
import com.android.util.ObjectFactory;
import com.jalravel.umsapp.aphone.appid98.R;

import java.io.File;
import java.io.IOException;
import java.util.Map;

public class ActionDeleteFile extends BaseAction {

    private String fileName;
    private String folderPath;
    private Map<String, String> fileDetail = ObjectFactory.newHashMap();

    @SuppressWarnings("unchecked")
    public ActionDeleteFile(String actionStr, Context mContext, Object data) {
        super(actionStr, mContext);
        // The data's string form must be a JSON object holding "name"; the file is looked up in
        // LOCAL_PATH/<userId>/Roc/, the folder file-down writes to and file-list reads.
        fileDetail = JSON.parseObject(data.toString(), Map.class);
        fileName = MapUtil.getString(fileDetail, "name");

        String userId = MapUtil.getString(UserInfoManager.getInstance().getUserInfo(), "userId");
        folderPath = FileUtil.LOCAL_PATH + "/" + userId + "/Roc/";
    }

    @Override
    public void render() {

        File deleteFile = new File(folderPath, fileName);
        // Both paths are resolved canonically first, so a name such as "../x", or a link that
        // points out of the folder, is refused before delete runs.
        if (isInsideFolder(new File(folderPath), deleteFile) && deleteFile.exists()) {
            deleteFile.delete();
            ((MyBaseActivity) mContext).requestTOJs("umsapp://data/file-delete", errMsg);
        } else {
            errMsgFail.put("errmsg", mContext.getResources().getString(
                    R.string.file_delete_fail));
            ((MyBaseActivity) mContext).requestTOJs("umsapp://data/file-delete", errMsgFail);
        }
    }

    static boolean isInsideFolder(File folder, File file) {
        try {
            String base = folder.getCanonicalPath();
            String target = file.getCanonicalPath();
            // getCanonicalPath drops any trailing separator, so one is added back before the
            // prefix test; a target such as ".../Roc2/a" then fails against ".../Roc/".
            return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            // A path that cannot be resolved counts as outside the folder.
            return false;
        }
    }
}
