package com.android.app.event.action;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.android.app.db.ContactsDB;
import com.android.app.event.EventProcessor;
import com.android.app.manager.UserInfoManager;
import com.android.custom.BaseApp;
import com.android.custom.MyManager;
import com.android.custom.util.AssetsConfigHelper;
import com.android.util.LogUtil;
import com.android.util.MapUtil;
import com.android.util.ObjectFactory;

import java.util.Map;

//扩展 返回当前登录用户信息
public class ActionSession extends BaseAction {

	public ActionSession(String actionString, Context mContext) {
		super(actionString, mContext);
	}

	@Override
	public void render() {
		Map<String, String> map = UserInfoManager.getInstance().getUserInfo();
		String avatar = MapUtil.getString(map, "avatar");
		String name = MapUtil.getString(map, "name");
		String memberId = MapUtil.getString(map, "memberId");
		String spId = MapUtil.getString(map, "spId");
		String userId = MapUtil.getString(map,"userId");
		MapUtil.getString(map,"name");
		// The value sent as "mobile" is read from the "user_count" key.
		String userPhone = MapUtil.getString(map,"user_count");
		String conditionId = MapUtil.getString(map,"conditionId");

		//优先使用通讯录中的头像和名称
		Map<String,String> myDetailMap = ContactsDB.getInstance(mContext).getContactDetail(memberId);
		String contactDetailInfo = MapUtil.getString(myDetailMap,"contactDetail");
		// An empty detail string means no contact entry, and the stored user info is left as it
		// is.
		if (!"".equals(contactDetailInfo)){
			Map<String,String> myDetailData = JSON.parseObject(contactDetailInfo,Map.class);
			avatar = MapUtil.getString(myDetailData,"avatar");
			name = MapUtil.getString(myDetailData,"name");
			map.put("name",name);//记录当前用户到内存 切换身份时使用
			map.put("avatar",avatar);
			// The same map is saved back, so later reads from UserInfoManager return the contact's
			// name and avatar.
			UserInfoManager.getInstance().resetUserInfo(mContext,map);
		}

		//获取token
		String accessToken = MyManager.getMyPreference().read("Access-Token", "");
		// Only whether a token exists is logged, not its value.
		LogUtil.d("ActionSession", "render: accessToken present = " + !"".equals(accessToken));
		Map<String, Object> userSession = ObjectFactory.newHashMap();
		//一次性返回 动态身份证
		userSession.put("avatar", avatar);//头像
		userSession.put("name", name);//用户名
		// Milliseconds since the epoch, as a string, taken fresh on each call.
		userSession.put("timestamp", String.valueOf(System.currentTimeMillis()));//时间戳
		userSession.put("token", accessToken);//公参
		userSession.put("memberId", memberId);//公参
		userSession.put("spId", spId);//公参
		boolean isLogin = MyManager.getMyPreference().read("loginFlag",false);//当前用户登录状态
		userSession.put("isLogin", isLogin);

		String isolationId = AssetsConfigHelper.getInstance(BaseApp.getApp()).getIsolationId();
		// The key is spelled "isSoloctionId" and carries the isolation id, the same value other
		// actions send as businessType.
		userSession.put("isSoloctionId", isolationId);

		userSession.put("userId", userId);//此处注意 还有命名以及类型的变化
		// Always empty here; the display name travels under "name".
		userSession.put("userName", "");//此处注意 还有命名以及类型的变化
		userSession.put("mobile", userPhone);//此处注意 还有命名以及类型的变化

		userSession.put("conditionId",conditionId);

		LogUtil.d("ActionSession","render: userssion keys = " + userSession.keySet());
		EventProcessor.getInstance().addAction("umsapp://data/msession", userSession, mContext);//执行
	}

}
