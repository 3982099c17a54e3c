/*
 * Logs the current user out. render first does all local cleanup: it marks the user as unchecked,
 * sets softUpgrade, clears both local databases, stops the alert, location and XMPP services,
 * clears the push alias and stops push. It then sends the logout request, opens the login view and
 * finishes the hosting activity. mContext must be a MyBaseActivity, because it is cast to one for
 * stopService, stopPush and finish. The server's reply to the logout request is not acted on.
 */
package com.android.app.event.action;

import android.content.Context;
import android.content.Intent;
import android.os.Message;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.android.app.db.ContactsDB;
import com.android.app.db.MyDataBase;
import com.android.app.event.EventProcessor;
import com.android.app.global.UrlData;
import com.android.app.manager.UserInfoManager;
import com.android.app.service.AlertService;
import com.android.app.service.MyLocationService;
import com.android.app.ui.activity.MyBaseActivity;
import com.android.common.http.HttpController;
import com.android.common.http.TaskFactory;
import com.android.common.http.task.HttpAsyncTask;
import com.android.custom.MyManager;
import com.android.custom.http.BaseHttpHandler;
import com.android.util.MapUtil;
import com.jalravel.umsapp.aphone.appid98.R;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * 注销（退出登录）
 */
public class ActionLogout extends BaseAction {

	public ActionLogout(String viewStr, Context mContext) {
		super(viewStr, mContext);
	}

	@Override
	public void render() {
		String isLogout = mContext.getResources().getString(R.string.user_logout);
		showWaitDialog(isLogout);
		Map<String, String> userMap = UserInfoManager.getInstance().getUserInfo();
		// Only check is changed to "false"; the rest of the user info, including memberId, stays
		// in place for logoutAuth to read.
		userMap.put("check", "false");
		UserInfoManager.getInstance().reSetUserInfo(mContext, userMap);
		
		MyManager.getMyPreference().write("softUpgrade", true); 

		MyDataBase.getInstance(mContext).clearMyDataBase(); // 清空mydatabase中的数据
		ContactsDB.getInstance(mContext).clearContactDb();// 清空contactDB中的数据
		
		Intent alertIntent = new Intent(mContext, AlertService.class);
		((MyBaseActivity) mContext).stopService(alertIntent); // 停止 AlertService 服务
		
		Intent getLocateIntent = new Intent(mContext, MyLocationService.class);
		((MyBaseActivity) mContext).stopService(getLocateIntent); // 停止 MyLocationService 服务
		((MyBaseActivity) mContext).stopService(new Intent(mContext, com.android.app.service.XmppConnectService.class));
		
		// 调用JPush API清除别名并停止push服务
		JPushInterface.setAlias(mContext, "", new TagAliasCallback() {
			@Override
			public void gotResult(int arg0, String arg1, Set<String> arg2) {

			}
		});
		JPushInterface.stopPush((MyBaseActivity) mContext);
		
		// The logout request is only queued here, so the login view opens and the activity
		// finishes without waiting for the reply.
		logoutAuth();

		// 直接进登陆界面
		MapUtil.getString(UrlData.getConfigData(), "loginType");
		EventProcessor.getInstance(mContext).addAction("umsapp://view/login", mContext);
		
		((MyBaseActivity) mContext).finish();
	}
	
	private BaseHttpHandler logoutHandler = new BaseHttpHandler() {
		
		@SuppressWarnings("unchecked")
		@Override
		public void onMessageHandle(Message msg) {
			MapUtil.getString((Map<String, Object>) msg.obj, "errcode");
		}
	};
	
    /**
     * Sends the stored memberId to the URL found under "api_0004" in the URL table.
     */
    private void logoutAuth() {
		Map<String, String> userInfo = UserInfoManager.getInstance().getUserInfo();
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("memberId", MapUtil.getString(userInfo, "memberId"));
    	String logoutAuthURL = (String) UrlData.getUrlData().get("api_0004");
    	HttpAsyncTask task = TaskFactory.createTask(logoutHandler, logoutAuthURL, paramsMap);
    	HttpController.getInstance().execute(task);
    }

}
