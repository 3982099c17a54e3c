package com.android.app.event.action;

import android.content.Context;

import com.android.app.manager.UserInfoManager;
import com.android.app.ui.activity.MyBaseActivity;
import com.android.custom.util.FileUtil;
import com.android.util.MapUtil;
import com.android.util.MyLog;
import com.android.util.ObjectFactory;

import java.util.List;
import java.util.Map;

/**
 * 文件列表路径
 */
public class ActionFileList extends BaseAction {

    private String folderPath;
    Map<String, Object> fileListData = ObjectFactory.newHashMap();
    List<String> fileList = ObjectFactory.newArrayList();

    /**
     * The data argument is not read; the folder depends only on the userId in the stored user
     * info.
     */
    public ActionFileList(String actionStr, Context mContext, Object data) {
        super(actionStr, mContext);
        String userId = MapUtil.getString(UserInfoManager.getInstance().getUserInfo(), "userId");
        folderPath = FileUtil.CURRENT_PATH + "/" + userId + "/Roc/";
        MyLog.d("WWW==folderPath:" + folderPath);
    }

    @Override
    public void render() {
        // getFiles is given fileList to fill, and that same list is then placed in the reply map.
        FileUtil.getFiles(folderPath, fileList);
        fileListData.put("file-list", fileList);
        MyLog.d("WWW==folderPath list:" + fileListData);
        ((MyBaseActivity) mContext).requestTOJs("umsapp://data/file-list", fileListData);
    }
}
