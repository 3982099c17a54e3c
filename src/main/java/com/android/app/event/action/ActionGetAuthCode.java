/*
 * Asks the server to send an SMS verification code. render takes the "account" parameter from the
 * action string and posts it as "mobile" to the api_0006 endpoint. The reply handler stays silent
 * on errcode "0" and otherwise shows the server's errmsg as a toast, while network exceptions get
 * only the base handler's treatment.
 */
package com.android.app.event.action;

import android.content.Context;
import android.os.Message;

import com.android.app.event.BasicProtocol;
import com.android.app.global.Protocol;
import com.android.app.global.UrlData;
import com.android.common.http.HttpController;
import com.android.common.http.TaskFactory;
import com.android.common.http.task.HttpAsyncTask;
import com.android.custom.http.BaseHttpHandler;
import com.android.util.MapUtil;
import com.android.util.UIUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 获取验证码
 */
public class ActionGetAuthCode extends BaseAction {
    private String phoneNum;

    public ActionGetAuthCode(String actionStr, Context mContext) {
        super(actionStr, mContext);
    }

    private BaseHttpHandler getCodeHandler = new BaseHttpHandler() {

        @SuppressWarnings("unchecked")
        @Override
        protected void onMessageHandle(Message msg) {
            Map<String, String> getCodeResult = (Map<String, String>) msg.obj;
            String returnCode = MapUtil.getString(getCodeResult, "errcode");
            String message = MapUtil.getString(getCodeResult, "errmsg");

            // Any code other than "0", including a missing one, is treated as failure, and the
            // server's own message is shown.
            if (!"0".equals(returnCode)) {
                UIUtils.showToast(mContext, message);
            }
        }

        @Override
        protected void onExceptionHandle(Message msg) {
            super.onExceptionHandle(msg);

        }
    };

    @Override
    public void render() {
        Protocol.setGlobalContext(mContext);
        BasicProtocol protocol = new BasicProtocol(actionString);
        phoneNum = MapUtil.getString(protocol.getParams(), "account");
        getSmsCode(phoneNum);
    }

    /**
     * 获取验证码
     */
    private void getSmsCode(String phoneNum) {
        // The endpoint is looked up in the cached URL table on every call, so it follows whatever
        // URL data was last stored.
        String getCodeURL = (String) UrlData.getUrlData().get("api_0006");
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("mobile", phoneNum);
        HttpAsyncTask task = TaskFactory.createTask(getCodeHandler, getCodeURL, paramsMap);
        HttpController.getInstance().execute(task);
    }

}
