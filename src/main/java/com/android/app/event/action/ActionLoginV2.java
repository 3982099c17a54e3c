/*
 * Completes a login from a JSON login response. The constructor pulls out the user, token and
 * enterprise fields and registers the token as both the "token" and "Access-Token" HTTP headers.
 * render marks the user as logged in, registers the user with JPush, reports push status to the
 * server, stores the token and the corp list, and picks a corporation to enter. Entering a
 * corporation is dispatched as a new "enter-corp" action through EventProcessor, or as the
 * corp-list view when the user must choose. The updated user info is saved last.
 */
package com.android.app.event.action;

import android.content.Context;
import android.os.Message;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.app.beans.DataBean;
import com.android.app.event.BasicProtocol;
import com.android.app.event.EventProcessor;
import com.android.app.global.UrlData;
import com.android.app.manager.CorpManager;
import com.android.app.manager.EnterCorpManager;
import com.android.app.manager.UserInfoManager;
import com.android.common.http.HttpConfig;
import com.android.common.http.okhttp.OkHttpAnsy;
import com.android.custom.MainApp;
import com.android.custom.MyManager;
import com.android.custom.http.BaseHttpHandler;
import com.android.custom.util.AssetsConfigHelper;
import com.android.recommend.RecommendSDK;
import com.android.util.MapUtil;
import com.android.util.UIUtils;
import com.jalravel.umsapp.aphone.appid213.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ActionLoginV2 extends BaseAction {
	
	/**
	 * Hides the inherited mContext. It is set only by the constructor and used by every method
	 * here.
	 */
	private Context mContext;
	private String name;
	private String userId;
	private String phoneNumber;
	private String token;
	private String corpId;
	private String spId;
	private String spName;
	private String account;
	private String password;
	private String enterPrisevo;
	private Map<String, String> userInfo;
    /**
     * Filled only in the constructor, with exactly one entry built from the response's
     * enterpriseVO.
     */
    private List<Map<String, String>> corpsList = new ArrayList<Map<String, String>>();

	public ActionLoginV2(String actionString, Context context, Object data) {
		mContext = context;
		DataBean json = JSONObject.parseObject(actionString,DataBean.class);
		DataBean.DatasBean datas = json.getDatas();
		name = datas.getName();
		token = datas.getToken();
		// Dashes become underscores, so "12-34" becomes "12_34". This form is used as the JPush
		// tag and alias and is stored in user info.
		userId = String.valueOf(datas.getUserId()).replaceAll("-", "_");
		phoneNumber = datas.getUserName();
		DataBean.DatasBean.EnterpriseVOBean enterpriseVO = datas.getEnterpriseVO();
		corpId = enterpriseVO.getCorpId();
		spId = enterpriseVO.getSpId();
		spName = enterpriseVO.getSpName();
		account = datas.getMobile();

		HashMap<String, String> map = new HashMap<String, String>();
		map.put("corpId",corpId);
		map.put("spId",spId);
		map.put("spName",spName);
		corpsList.add(map);

		// Set at construction, before render, so saveAccessToken can later find "Access-Token" in
		// HttpConfig's header map.
		HttpConfig.addHeader("token", token);
		HttpConfig.addHeader("Access-Token", token);
	}

	@Override
	public void render() {
		userLogin();
	}
	
	private void userLogin() {
		BasicProtocol basicProtocol = new BasicProtocol(actionString);
		basicProtocol.getParams();
		saveLoginFlag();
		JPushInterface.resumePush(mContext);
		Set<String> sets = new HashSet<String>();
		sets.add(userId);
		Log.d(TAG, "onMessageHandle: userId = " + userId);
		// The same sequence number 1 is passed to both JPush calls, and the user id is both the
		// only tag and the alias.
		JPushInterface.setTags(mContext, 1, sets);
		JPushInterface.setAlias(mContext, 1, userId);
		updateJpushStatus(userId);
		saveAccessToken();
		updateLocalCorpList(corpsList);
		userInfo = UserInfoManager.getInstance().getUserInfo();
		userInfo.put("userId", userId);
		userInfo.put("user_count", account);
		userInfo.put("password", password);
		userInfo.put("token", token);
		
		// With a configured corporation, only a list entry whose corpId matches it is entered. If
		// none matches, a toast is shown and no action is dispatched.
		if (EnterCorpManager.getInstance().isConfigCorporation() ) {
			boolean flag = false;
			Iterator<Map<String, String>> it = corpsList.iterator();
			while (it.hasNext()) {
				Map<String, String> map = it.next();
				String thisCorpId = MapUtil.getString(map, "corpId");
				if (EnterCorpManager.getInstance().configCorpId().equals(thisCorpId)) {
					flag = true;
					userInfo.put("memberId", MapUtil.getString(map, "memberId"));
					userInfo.put("corpId", MapUtil.getString(map, "corpId"));
					userInfo.put("spId", MapUtil.getString(map, "spId"));
					// mapToProtocol turns the whole user info map into the query of the enter-corp
					// action, so the new action receives every field set above.
					EventProcessor.getInstance().addAction("umsapp://action/enter-corp" + BasicProtocol.mapToProtocol(userInfo), mContext);
				}
			}
			if (!flag) {
				UIUtils.showToast(mContext, mContext.getResources().getString(R.string.account_not_write_system));
			}
		} else {

			if (corpsList.size() == 0) {
				String word = mContext.getResources().getString(R.string.have_no_corp);
				UIUtils.showToast(mContext, word);
			} else if (corpsList.size() == 1) {
				userInfo.put("corpId", MapUtil.getString(corpsList.get(0), "corpId"));
				userInfo.put("spId", MapUtil.getString(corpsList.get(0), "spId"));
				userInfo.put("spName", MapUtil.getString(corpsList.get(0), "spName"));
				EventProcessor.getInstance().addAction("umsapp://action/enter-corp" + BasicProtocol.mapToProtocol(userInfo), mContext);
			} else if (corpsList.size() > 1) {
				// With several corps, the corpId already saved in user info selects the entry, and
				// its spId replaces the stored one. If none matches, "enterdetail" is set to
				// "LoginActivity" and the corp-list view is opened instead.
				String lastCorpId = MapUtil.getString(userInfo, "corpId");
				boolean flag = false;
				for (Map<String, String> map : corpsList) {
					String corpId = MapUtil.getString(map, "corpId");
					String spId = MapUtil.getString(map, "spId");
					if (lastCorpId.equals(corpId)) {
						userInfo.put("spId", spId);
						flag = true;
						break;
					}
				}
				if (flag) {
					EventProcessor.getInstance().addAction("umsapp://action/enter-corp" + BasicProtocol.mapToProtocol(userInfo), mContext);
				} else {
					MyManager.getMyPreference().write("enterdetail", "LoginActivity");
					EventProcessor.getInstance().addAction("umsapp://view/corp-list", mContext);
				}
			}
		} 
		// Runs after every branch, so user info with the new token is saved even when only a toast
		// was shown.
		UserInfoManager.getInstance().resetUserInfo(mContext, userInfo);
	}


	/**
	 * The handler is empty, so the result of the push-status report is ignored.
	 */
	private BaseHttpHandler updateJpushHandler = new BaseHttpHandler() {
		
		@Override
		protected void onMessageHandle(Message msg) {
		}
	};

	/**
	 * Form-posts status "Y", the product id from assets config and the user id to the URL
	 * configured under CHAT_MESSAGE_JPUSH_STATUS.
	 */
	private void updateJpushStatus(String userId) {
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("status", "Y");
		String productId = AssetsConfigHelper.getInstance(MainApp.getApp()).getProductId();
		paramsMap.put("productId", productId);
		paramsMap.put("userId", userId);
		String url = MapUtil.getString(UrlData.getUrlData(), "CHAT_MESSAGE_JPUSH_STATUS");
		OkHttpAnsy.getInstance(mContext).doPost(url, paramsMap, updateJpushHandler);
	}
    private static final String TAG = "ActionLogin";
	private void updateLocalCorpList(List<Map<String, String>> corpsList) {
		// The list is wrapped as {"corps":[...]} before being passed to CorpManager. An empty list
		// leaves the stored corp info unchanged, and exceptions from resetCorpInfo are swallowed.
		if (corpsList.size() > 0) {
			JSONArray corpJSONArray = new JSONArray();
			for (Map<String, String> corpMap : corpsList) {
				JSONObject corpJSON = new JSONObject();
				corpJSON.putAll(corpMap);
				corpJSONArray.add(corpJSON);
			}
			JSONObject corpJSON = new JSONObject();
			corpJSON.put("corps", corpJSONArray);
			try {
                Log.d(TAG, "updateLocalCorpList: corpJsonString  = " + corpJSON.toJSONString());
				CorpManager.getInstance().resetCorpInfo(mContext, corpJSON.toJSONString());
			} catch (Exception e) {
			}
		} 
	}
	
	private void saveLoginFlag() {
		MyManager.getMyPreference().write("loginFlag", true);
	}

	/**
	 * Stores the mobile number, then scans the global header map for "Access-Token". It saves that
	 * token to preferences and passes it to RecommendSDK. The header added in the constructor is
	 * what this scan finds.
	 */
	private void saveAccessToken() {
		MyManager.getMyPreference().write("mobile", account);
		Log.i(TAG, "saveAccessToken: ====>"+ MyManager.getMyPreference().read("mobile","account"));
		Map<String, String> map = HttpConfig.getHeaderMap();
		Log.d(TAG, "heads + " + map.keySet());
		Set<String> mSet = map.keySet();
		Iterator<String> it = mSet.iterator();
		while (it.hasNext()) {
			String key = it.next();
			if ("Access-Token".equals(key)) {
				Log.d(TAG, "key = " + key);
				MyManager.getMyPreference().write("Access-Token", MapUtil.getString(map, key));
                RecommendSDK.setToken(MapUtil.getString(map, key));
				break;
			}
		}
		
	}
}
