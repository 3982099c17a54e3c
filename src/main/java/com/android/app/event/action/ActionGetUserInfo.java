package com.android.app.event.action;

import android.content.Context;

import com.android.app.event.EventProcessor;
import com.android.app.manager.UserInfoManager;
import com.android.custom.MyManager;
import com.android.util.MapUtil;
import com.android.util.ObjectFactory;

import java.util.Map;

/**
 * <p>Description: 获取用户信息 </p>
 */
public class ActionGetUserInfo extends BaseAction {

    public ActionGetUserInfo(String actionStr, Context mContext) {
        super(actionStr, mContext);
    }

    @Override
    public void render() {
        Map<String, String> userInfo = UserInfoManager.getInstance().getUserInfo();
        String memberId = MapUtil.getString(userInfo, "memberId");
        String spId = MapUtil.getString(userInfo, "spId");
        // The token comes from preferences under "Access-Token", not from the user info map. It
        // defaults to an empty string and is sent under the key "token".
        String accessToken = MyManager.getMyPreference().read("Access-Token","");
        String userName = MapUtil.getString(userInfo, "name");
        String avatar = MapUtil.getString(userInfo, "avatar");
        Map<String, String> userInfoMap = ObjectFactory.newHashMap();
        userInfoMap.put("memberId", memberId);
        userInfoMap.put("spId",spId);
        userInfoMap.put("token", accessToken);
        userInfoMap.put("name", userName);
        userInfoMap.put("avatar", avatar);
        EventProcessor.getInstance().addAction("umsapp://data/get-user-info", userInfoMap, mContext);
    }

}
