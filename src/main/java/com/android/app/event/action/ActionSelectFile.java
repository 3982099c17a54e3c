/*
 * Opens SendFileActivity for a result under MyBaseActivity.REQUEST_JS_SELECT_FILE and passes
 * "fileType" when the page gave one. The chosen file comes back through the activity's result
 * handling, not through this action.
 */
package com.android.app.event.action;

import android.app.Activity;
import android.content.Context;

import com.android.app.event.BasicProtocol;
import com.android.app.ui.activity.MyBaseActivity;
import com.android.framework.util.IntentUtil;
import com.android.jmessage.activity.SendFileActivity;
import com.android.util.MapUtil;

import java.util.HashMap;
import java.util.Map;

//选取 的 文件
public class ActionSelectFile extends BaseAction {
    public ActionSelectFile(String actionString, Context mContext) {
        super(actionString, mContext);
    }

    @Override
    public void render() {
        BasicProtocol protocol = new BasicProtocol(actionString);
        Map<String,String>protocolParam = protocol.getParams();
        String fileType = MapUtil.getString(protocolParam,"fileType");//获取文件类型

        Map<String,String>fileTypeData = new HashMap<>();
        // An empty fileType leaves the key out, so the picker gets an empty map. mContext must be
        // an Activity because of the cast below.
        if (!"".equals(fileType)){
            fileTypeData.put("fileType",fileType);
        }
        IntentUtil.startActivityForResult((Activity) mContext, SendFileActivity.class, fileTypeData, MyBaseActivity.REQUEST_JS_SELECT_FILE);//打开选择文件页面
    }
}
