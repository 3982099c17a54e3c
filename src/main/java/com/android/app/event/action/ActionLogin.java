/*
 * Logs a user in with the mobile and password carried in the action string, then decides where to
 * send them based on the companies listed in the login response. render stores account and
 * password in fields and calls userLogin, which shows a wait dialog and posts them asynchronously;
 * the reply arrives in userLoginHandler. On success that handler resumes push, sets the push
 * alias, saves the access token and merged user info, then either reports no company, enters the
 * single company, or stores the company list and opens the list view or re-enters the previous
 * company. The handlers read the fields, so render must run before any reply is handled.
 */
package com.android.app.event.action;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.app.event.BasicProtocol;
import com.android.app.event.EventProcessor;
import com.android.app.global.UrlData;
import com.android.app.manager.CorpManager;
import com.android.app.manager.UserInfoManager;
import com.android.app.ui.activity.HomeActivity;
import com.android.common.http.HttpConfig;
import com.android.common.http.HttpController;
import com.android.common.http.TaskFactory;
import com.android.common.http.task.HttpAsyncTask;
import com.android.custom.MyManager;
import com.android.custom.http.BaseHttpHandler;
import com.android.custom.util.StringUtil;
import com.android.framework.util.IntentUtil;
import com.android.util.MapUtil;
import com.android.util.MyLog;
import com.android.recommend.RecommendSDK;
import com.android.util.ObjectFactory;
import com.android.util.UIUtils;
import com.android.util.Utils;
import com.android.util.net.NetworkUtil;
import com.jalravel.umsapp.aphone.appid98.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 用户登录
 */
public class ActionLogin extends BaseAction {
	private String account; // 手机号
	private String password; // 密码
	/**
	 * Reassigned by the login handler: first the stored user info merged with this login, then, on
	 * the single-company path, a fresh map holding only memberId, corpId and check.
	 */
	private Map<String, String> userInfo; // 用户信息的Map
	
	private BaseHttpHandler userLoginHandler = new BaseHttpHandler() {
		
		@SuppressWarnings("unchecked")
		@Override
		protected void onMessageHandle(Message msg) {
			Map<String, Object> loginResult = (Map<String, Object>) msg.obj;
			MyLog.d("WWW==解封后数据格式:"+loginResult);
			// An errcode of "0" is the only success value; any other value, including an absent
			// one, takes the failure branch at the bottom.
			String returnCode = MapUtil.getString(loginResult, "errcode");
			List<Map<String, String>> corpsList = MapUtil.getList(loginResult, "corps");
			
			if ("0".equals(returnCode)) { // 登录成功
				JPushInterface.resumePush(mContext);
				String userId = MapUtil.getString(loginResult, "userId");
				// 调用JPush API设置Alias
				JPushInterface.setAlias(mContext,userId.replaceAll("-", "_"), new TagAliasCallback() {
	 				@Override
	 				public void gotResult(int arg0, String arg1, Set<String> arg2) {
	 				}
	 			});
				// 存本地 登陆成功后存取口令AccessToken ;
				saveAccessToken();
				
				userInfo = ObjectFactory.newHashMap();
				userInfo = UserInfoManager.getInstance().getUserInfo();
				// The previous user id is read before it is overwritten, so the multi-company
				// branch can tell whether a different user has just logged in.
				String lastUserId = MapUtil.getString(userInfo, "userId");
				userInfo.put("userId", userId);
				userInfo.put("user_count", account);
				userInfo.put("name", MapUtil.getString(loginResult, "name"));
				userInfo.put("password", password);
				// The merged map is written back here, before any company routing, so the new user
				// id, account, name and password are stored even when no company follows.
				UserInfoManager.getInstance().reSetUserInfo(mContext, userInfo);
				
				// With no company the user stays on the login screen: a toast, then message 4 to
				// showLoadingHandler, the same message every terminal path sends.
				if (corpsList.size() == 0) {		
					String haveNoCorp = mContext.getResources().getString(
							R.string.have_no_corp);
					UIUtils.showToast(mContext, haveNoCorp);
					
					showLoadingHandler.sendEmptyMessage(4);
				} else if (corpsList.size() == 1) {		// 一个公司用户直接进入公司;
					
					// The single company's memberId and corpId, with check set to "true", become
					// the parameters of the enter-company action.
					userInfo = ObjectFactory.newHashMap();
					userInfo.put("memberId", MapUtil.getString(corpsList.get(0), "memberId"));
					userInfo.put("corpId", MapUtil.getString(corpsList.get(0), "corpId"));
					userInfo.put("check", "true");
					
					JSONArray coprArr = new JSONArray();
					JSONObject coprObj = new JSONObject();
					coprObj.putAll(corpsList.get(0));
					coprArr.add(coprObj);
					
					JSONObject jobj = new JSONObject();
					jobj.put("corps", coprArr);

					// The stored company info always has the shape {"corps":[...]}; here the array
					// holds just the one company.
					CorpManager.getInstance().resetCorpInfo(mContext, jobj.toJSONString());
					requestContactVersion(userInfo);
				} else if (corpsList.size() > 1) {	// 多个公司用户跳至公司列表页面；
					userInfo = ObjectFactory.newHashMap();
					userInfo = UserInfoManager.getInstance().getUserInfo();
					// The corpId saved from an earlier session is read before the company list is
					// rewritten, so it can be compared with the new list.
					String lastCorpId = MapUtil.getString(userInfo, "corpId"); 
					boolean stillInCorp = false;

					JSONArray coprArr = new JSONArray();
					JSONObject coprObj = null;
					// Each company is copied with the login account added as user_count, and
					// stillInCorp becomes true if any corpId equals the previous one.
					for (Map<String, String> itemMap : corpsList) {
						coprObj = new JSONObject();
						if(MapUtil.getString(itemMap, "corpId").equals(lastCorpId)){
							stillInCorp = true;
						}
						coprObj.putAll(itemMap);
						coprObj.put("user_count", account);
						userInfo.put("password", password);
						coprArr.add(coprObj);
					}
					JSONObject jobj = new JSONObject();
					jobj.put("corps", coprArr);
					CorpManager.getInstance().resetCorpInfo(mContext, jobj.toJSONString());
					showLoadingHandler.sendEmptyMessage(4);
					
					// The company list is shown unless all three hold: the previous company is
					// still listed, a previous corpId exists, and the same user logged in.
					// Example: the same user, previously in corp "A", with "A" in the list,
					// re-enters "A" directly using the stored user info.
					if(!stillInCorp || "".equals(lastCorpId) || !lastUserId.equals(userId)){
						// enterdetail is set to "LoginActivity" before the list view opens.
						MyManager.getMyPreference().write("enterdetail", "LoginActivity");
						EventProcessor.getInstance(mContext).addAction("umsapp://view/corp-list", mContext);
					}else{
						requestContactVersion(userInfo);
					}
					
				}
			} else {
				// On failure the server's errmsg is shown, or the http_exception string if errmsg
				// is empty.
				showLoadingHandler.sendEmptyMessage(4);
				String loginFalse = MapUtil.getString(loginResult, "errmsg");
				if (Utils.isEmpty(loginFalse)) {
					loginFalse = mContext.getString(R.string.http_exception);
				}
				UIUtils.showToast(mContext, loginFalse);
			}
		}
	};
	
	/**
	 * Handles the contact-download reply. Success records the login day, app version and isLogin,
	 * sets check to "true", opens HomeActivity and finishes the current activity, so mContext must
	 * be an Activity. Failure sets check to "false" and shows down_contact_fail.
	 */
	private BaseHttpHandler contactHandler = new BaseHttpHandler() {
		
		@SuppressWarnings("unchecked")
		@Override
		protected void onMessageHandle(Message msg) {
			Map<String, String> contactResult = (Map<String, String>) msg.obj;
			String returnCode = MapUtil.getString(contactResult, "errcode");
			
			if ("0".equals(returnCode)) {
				showLoadingHandler.sendEmptyMessage(4);
				// 存本地 每次登陆成功后存入当前的日期;
				String currentDay = StringUtil.getCurrentDate();
				MyManager.getMyPreference().write("loginDay", currentDay);
				
				String currentVersionName = Utils.getVersionName(mContext);
				MyManager.getMyPreference().write("versionName", currentVersionName);
				
				MyManager.getMyPreference().write("isLogin", true);
				Map<String, String> userInfo = UserInfoManager.getInstance().getUserInfo();
				userInfo.put("check", "true");
				UserInfoManager.getInstance().reSetUserInfo(mContext, userInfo);
				
				IntentUtil.startActivity(mContext, HomeActivity.class, null);
				((Activity) mContext).finish();
			} else {
				showLoadingHandler.sendEmptyMessage(4);
				// The failure message goes through exceptionHandler, which also sends message 4
				// and shows the text as a toast.
				Message errorMsg = exceptionHandler.obtainMessage();
				errorMsg.obj = mContext.getResources().getString(R.string.down_contact_fail);
				exceptionHandler.sendMessage(errorMsg);
				Map<String, String> userInfo = UserInfoManager.getInstance().getUserInfo();
				userInfo.put("check", "false");
				UserInfoManager.getInstance().reSetUserInfo(mContext, userInfo);
			}
		}
		
		// Expects msg.obj to be a String and shows it as a toast after the base handling runs.
		@Override
		protected void onExceptionHandle(Message msg) {
			super.onExceptionHandle(msg);
			String exceptionInfo = (String) msg.obj;
			UIUtils.showToast(mContext, exceptionInfo);
		}
	};
	
	/**
	 * Created with the no-argument Handler constructor, so it is bound to the looper of the thread
	 * that builds this action; messages must carry a String in obj.
	 */
	private Handler exceptionHandler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			showLoadingHandler.sendEmptyMessage(4);
			String exceptionInfo = (String) msg.obj;
			UIUtils.showToast(mContext, exceptionInfo);
		}
	};

	public ActionLogin(String actionStr, Context mContext) {
		super(actionStr, mContext);
	}

	@Override
	public void render() {
		BasicProtocol protocol = new BasicProtocol(actionString);
		Map<String, String> protocolParam = protocol.getParams();
		account = MapUtil.getString(protocolParam, "mobile");
		password = MapUtil.getString(protocolParam, "password");

		// The login request is sent only when both values are non-empty and the network is
		// connected; otherwise render returns without any message.
		if (!"".equals(account) && !"".equals(password) && NetworkUtil.isConnected(mContext)) { // 手机号码和密码不为空且有网络时;
			userLogin(account, password);
		}
	}

	/**
	 * 用户登录
	 * 
	 * @param account
	 * @param password
	 */
	private void userLogin(String account, String password) {
		String loginNow = mContext.getResources().getString(R.string.login_now);
		showWaitDialog(loginNow);

		// The login URL comes from the URL table under "api_0002"; if it is empty, the dialog is
		// dismissed and down_api_fail is shown instead of sending a request.
		String loginUrl = MapUtil.getString(UrlData.getUrlData(), "api_0002");
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("loginId", account);
		paramsMap.put("password", password);

		if (!"".equals(loginUrl)) {
			HttpAsyncTask task = TaskFactory.createTask(userLoginHandler,
					loginUrl, paramsMap);
			HttpController.getInstance().execute(task);
		} else {
			dismissLoadingDialog();
			String apiGetFail = mContext.getResources().getString(
					R.string.down_api_fail);
			UIUtils.showToast(mContext, apiGetFail);
		}
	}
	
	/**
	 * 登陆成功后存取口令AccessToken
	 */
	private void saveAccessToken() {
		// The mobile is always written; the token is stored only if the response headers held a
		// key exactly equal to "ACCESSTOKEN", and in that case it goes to both preference keys and
		// to RecommendSDK.
		MyManager.getMyPreference().write("mobile", account);
		Map<String, String> heads = HttpConfig.getHeaderMap();
		Set<String> mKeys = heads.keySet();
		for (String key :mKeys){
			if ("ACCESSTOKEN" .equals(key)){
				MyManager.getMyPreference().write("ACCESSTOKEN", MapUtil.getString(heads, key));
				RecommendSDK.setToken(MapUtil.getString(heads, key));
				MyManager.getMyPreference().write("Access-Token", MapUtil.getString(heads, key)); // 统计、积分、会话读的是这个名字
			}
		}
	}

	/**
	 * 进入公司
	 * 
	 * @param userInfo
	 */
	private void requestContactVersion(Map<String, String> userInfo) {
	  	 // Dispatches the enter-company action, with the given userInfo serialized by
	  	 // BasicProtocol.mapToProtocol and appended to the action URL.
	  	 Map userMap = ObjectFactory.newHashMap();
		userMap.put("memberId", MapUtil.getString(userInfo, "memberId"));
		userMap.put("corpId", MapUtil.getString(userInfo, "corpId"));
		EventProcessor.getInstance(mContext).addAction("umsapp://action/enter-corp" + BasicProtocol.mapToProtocol(userInfo), mContext);

	}


}
