/*
 * Switches the signed-in user into a chosen company. render looks up the member and spId for the
 * requested corpId in the cached company list, shows loading and sends the enter request to
 * api_0055. On errcode "0", the handler wipes the local databases, records the login in
 * preferences, and stores the new ids and the returned URL data. It then starts periodic locating
 * and downloads the contacts, and the contact callback opens HomeActivity in a fresh task whether
 * that download succeeds or fails. Every failure hides loading and shows a toast, so the user
 * stays on the current screen.
 */
package com.android.app.event.action;

import android.content.Context;
import android.content.Intent;
import android.os.Message;

import com.android.app.db.ContactsDB;
import com.android.app.db.MyDataBase;
import com.android.app.event.BasicProtocol;
import com.android.app.event.EventProcessor;
import com.android.app.global.Protocol;
import com.android.app.global.UrlData;
import com.android.app.manager.ContactDownloadManager;
import com.android.app.manager.CorpManager;
import com.android.app.manager.ThemeDownloadManager;
import com.android.app.manager.UrlDataManager;
import com.android.app.manager.UserInfoManager;
import com.android.app.ui.activity.HomeActivity;
import com.android.common.http.HttpController;
import com.android.common.http.TaskFactory;
import com.android.common.http.task.HttpAsyncTask;
import com.android.custom.MainApp;
import com.android.custom.MyManager;
import com.android.custom.http.BaseHttpHandler;
import com.android.custom.util.StringUtil;
import com.android.util.MapUtil;
import com.android.util.MyLog;
import com.android.util.ObjectFactory;
import com.android.util.UIUtils;
import com.android.util.Utils;
import com.jalravel.umsapp.aphone.appid98.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActionEnterCorp extends BaseAction {
    /**
     * These are filled by render from the matching corp entry and written into the user info after
     * a successful enter.
     */
    private String corpId, memberId;
    private String spId; // 所进公司的 spId，进入后存入用户信息（会议等按 spId 取）
    /**
     * Carries corpId and memberId from render to requestEnterCorp.
     */
    private Map<String, String> downUser = ObjectFactory.newHashMap();
    private BaseHttpHandler enterCorpHandler = new BaseHttpHandler() {

        @SuppressWarnings("unchecked")
        @Override
        protected void onMessageHandle(Message msg) {
            Map<String, Object> enterCorpResult = (Map<String, Object>) msg.obj;
            String returnCode = MapUtil.getString(enterCorpResult, "errcode");
            MyLog.d("WWW==enterCorp:" + enterCorpResult);
            // Only errcode "0" counts as success; any other code, including a missing one, goes to
            // the failure branch.
            if ("0".equals(returnCode)) {
                // Both local stores are cleared before the contact download starts, so the new
                // company's data does not mix with what was stored before.
                MyDataBase.getInstance(mContext).clearMyDataBase();
                ContactsDB.getInstance(mContext).clearContactDb();
                //保存当前日期
                String currentDay = StringUtil.getCurrentDate();
                // loginDay and isLogin are written to preferences only after a successful enter.
                MyManager.getMyPreference().write("loginDay", currentDay);
                MyManager.getMyPreference().write("isLogin", true);
                //标记存储公司收的用户信息
                Map<String, String> userInfo = UserInfoManager.getInstance().getUserInfo();
                userInfo.put("check", "true");
                userInfo.put("memberId", memberId);
                userInfo.put("corpId", corpId);
                userInfo.put("spId", spId);
                // The user info must hold the new memberId and corpId before downContact runs,
                // because it reads the user info back from UserInfoManager to build the download.
                UserInfoManager.getInstance().reSetUserInfo(mContext, userInfo);

                //保存当前版本号
                String currentVersionName = Utils.getVersionName(mContext);
                MyManager.getMyPreference().write("versionName", currentVersionName);
                //保存公司信息到preferences中
                UrlDataManager.getInstance().reSetUrlInfo(mContext, enterCorpResult);
                //开始定时定位服务
                EventProcessor.getInstance(MainApp.getApp())
                        .addAction("umsapp://action/start-locate", MainApp.getApp());

                // 下载通讯录，成功或失败都进入主页（downContactCallBack）
                downContact();
            } else {
                //进入公司失败
                showLoadingHandler.sendEmptyMessage(4);
                UIUtils.showToast(mContext, mContext.getResources().getString(R.string.down_urldata_fail));
            }
        }

        @Override
        protected void onExceptionHandle(Message msg) {
            super.onExceptionHandle(msg);
            String obj = (String) msg.obj;
            // A network exception ends the same way as a non-zero errcode, with loading message 4
            // and the same toast.
            showLoadingHandler.sendEmptyMessage(4);
            UIUtils.showToast(mContext, mContext.getResources().getString(R.string.down_urldata_fail));
        }
    };
    /**
     * Both outcomes do the same thing: they finish loading, clear the fragment tags and start
     * HomeActivity, so a failed contact download does not block entry.
     */
    private ContactDownloadManager.DownContactCallBack downContactCallBack = new ContactDownloadManager.DownContactCallBack() {

        @Override
        public void downSuccess() {
            showLoadingHandler.sendEmptyMessage(4);
            Protocol.clearFragmentTag();
            Intent intent = new Intent(mContext, HomeActivity.class);
            // NEW_TASK combined with CLEAR_TASK removes every activity in the existing task, so
            // Back from the home screen does not return to the screens left behind.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            mContext.startActivity(intent);
        }

        @Override
        public void downException(String exceptionInfo) {
            showLoadingHandler.sendEmptyMessage(4);
            Protocol.clearFragmentTag();
            Intent intent = new Intent(mContext, HomeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            mContext.startActivity(intent);
        }
    };
    private ThemeDownloadManager.DownThemeCallBack downCallBack = new ThemeDownloadManager.DownThemeCallBack() {

        @Override
        public void downSuccess() {
            dismissThemeDialog();
            Protocol.clearFragmentTag();
            Intent intent = new Intent(mContext, HomeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            mContext.startActivity(intent);
        }

        @Override
        public void downException(String exceptionInfo) {
            dismissThemeDialog();
            Protocol.clearFragmentTag();
            Intent intent = new Intent(mContext, HomeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            mContext.startActivity(intent);
        }
    };

    public ActionEnterCorp(String actionStr, Context mContext) {
        super(actionStr, mContext);
        System.out.println("======actionStr========" + actionStr);
    }

    @SuppressWarnings("unchecked")
    public void render() {
        Protocol.setGlobalContext(mContext);
        BasicProtocol protocol = new BasicProtocol(actionString);
        corpId = MapUtil.getString(protocol.getParams(), "corpId");
        List<Map<String, String>> corpsList = MapUtil.getList(CorpManager.getInstance().getCorpInfo(), "corps");
        for (Map<String, String> corpItem : corpsList) {
            // corpId must be present in the parameters because equals is called on it. If no entry
            // matches, memberId and spId stay null; if several match, the last one wins.
            if (corpId.equals(MapUtil.getString(corpItem, "corpId"))) {
                memberId = MapUtil.getString(corpItem, "memberId");
                spId = MapUtil.getString(corpItem, "spId");
            }
        }

        // Loading is shown before the request is sent. Every finishing path, and the delayed
        // timeout message, sends 4.
        showLoadingHandler.sendEmptyMessage(3);
        downUser.put("corpId", corpId);
        downUser.put("memberId", memberId);
        requestEnterCorp(downUser);
    }

    /**
     * 进入工作圈
     */
    private void requestEnterCorp(Map<String, String> userInfo) {
        //设置进入公司的请求超时时间
        showLoadingHandler.sendEmptyMessageDelayed(4, 20000);
        // The enter URL is taken from the cached URL table under api_0055, and only corpId is sent
        // as a parameter.
        String loginUrl = MapUtil.getString(UrlData.getUrlData(), "api_0055");
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("corpId", MapUtil.getString(userInfo, "corpId"));
        HttpAsyncTask task = TaskFactory.createTask(enterCorpHandler, loginUrl, paramsMap);
        HttpController.getInstance().execute(task);
    }

    /**
     * 下载通讯录
     */
    private void downContact() {
        // This reads the user info that onMessageHandle has just updated, so the download manager
        // is built from the entered company's ids.
        Map<String, String> userInfo = UserInfoManager.getInstance().getUserInfo();
        ContactDownloadManager downManager = new ContactDownloadManager(userInfo, downContactCallBack);
        downManager.downloadContact();
    }
}
